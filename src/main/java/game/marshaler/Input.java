/*
 * Marks a public setter that receives the JSON value stored under the given name; an empty name is
 * kept as the key.
 */
package game.marshaler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention ( RetentionPolicy.RUNTIME )  
@Target ( { ElementType.METHOD } ) 
public @interface Input 
{ 
    String  name() default "";

}
