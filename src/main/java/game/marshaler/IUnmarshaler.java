package game.marshaler;

/**
 * Rebuilds an object from bytes that IMarshaler.serialize produced.
 */
public interface IUnmarshaler {
    /**
     * Deserialize from byte array
     */
	public Object deserialize(byte[] arr);
}
