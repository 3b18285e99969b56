/*
 * Checked exception for failures while rebuilding objects from bytes or JSON, usually wrapping the
 * underlying parse or reflection error.
 */
package game.marshaler;

public class UnmarshalException extends Exception {
    public UnmarshalException(){
        super();

    }

    public UnmarshalException(String message) {
        super(message);
    }

    public UnmarshalException(Throwable t) {
        super(t);
    }

    public UnmarshalException(String message, Throwable cause) {
        super(message, cause);
    }

}
