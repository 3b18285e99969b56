/*
 * Marks a public getter whose result is written under the required name; its return type also sets
 * the decoding class.
 */
package game.marshaler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention ( RetentionPolicy.RUNTIME )  
@Target ( { ElementType.METHOD } ) 
public @interface Output 
{ 
    String  name();




}
