/*
 * Writes Byte values unchanged; reads back an Integer and narrows it with byteValue.
 */
package game.marshaler.json.v2.obmarshaler;

public class ByteMarshaler implements IObjectMarshaler {

	public Object marshal(Object ob) {
		return ob;
	}

	public Object unmarshal(Object ob,Class cls) {
		return ((Integer)ob).byteValue();
	}

}
