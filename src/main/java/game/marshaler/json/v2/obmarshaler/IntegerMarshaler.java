/*
 * Passes Integer values through unchanged in both directions, relying on org.json's native
 * numbers.
 */
package game.marshaler.json.v2.obmarshaler;

public class IntegerMarshaler implements IObjectMarshaler {

	public IntegerMarshaler() {
		super();
	}

	public Object marshal(Object ob) {
		
		return ob;
	}

	public Object unmarshal(Object ob,Class cls) {
		return ob;
	}

}
