/*
 * Writes a Long as a decimal string, so 42L becomes "42", and parses it back with Long.parseLong.
 */
package game.marshaler.json.v2.obmarshaler;

public class LongMarshaler implements IObjectMarshaler {

	public LongMarshaler() {
		super();
	}

	public Object marshal(Object ob) {
		
		return ob.toString();
	}

	public Object unmarshal(Object ob,Class cls) {
		return Long.parseLong((String)ob);
	}

}
