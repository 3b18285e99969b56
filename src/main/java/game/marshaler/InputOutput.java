/*
 * Marks a public field that is read and written directly; an empty name falls back to the field's
 * own name.
 */
package game.marshaler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention ( RetentionPolicy.RUNTIME )  
@Target ( { ElementType.FIELD} ) 
public @interface InputOutput
{
    String  name() default "";
    ParameterType   type() default ParameterType.STRING;
}
