/*
 * Checked exception for failures while turning objects into JSON; it often wraps reflection or
 * encoding errors.
 */
package game.marshaler;

public class MarshalException extends Exception {

    public MarshalException(){
        super();
    }

    public MarshalException(String message, Throwable cause) {
        super(message, cause);
    }

    public MarshalException(String message) {
        super(message);
    }

    public MarshalException(Throwable cause) {
        super(cause);
    }

}
