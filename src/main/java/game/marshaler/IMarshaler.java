package game.marshaler;

/**
 * Turns an object into bytes; the reverse of IUnmarshaler.deserialize.
 */
public interface IMarshaler {
	/**
     * Serialize object to byte array
     */
    public byte[] serialize(Object object) ;
}
