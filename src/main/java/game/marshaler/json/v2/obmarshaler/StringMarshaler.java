/*
 * Passes String values through unchanged in both directions, relying on org.json's native strings.
 */
package game.marshaler.json.v2.obmarshaler;

public class StringMarshaler implements IObjectMarshaler {

	public StringMarshaler() {
		super();
	}

	public Object marshal(Object ob) {
		
		return ob;
	}

	public Object unmarshal(Object ob,Class cls) {
		return ob;
	}

}
