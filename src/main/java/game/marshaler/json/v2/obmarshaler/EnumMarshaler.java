/*
 * Writes an enum as its constant name and reads it back with Enum.valueOf, so RqState.OK becomes
 * "OK" and back.
 */
package game.marshaler.json.v2.obmarshaler;

import game.marshaler.UnmarshalException;

public class EnumMarshaler implements IObjectMarshaler {

	public EnumMarshaler() {
		super();
	}

	public Object marshal(Object ob) {
		
		// Written by the constant's name, which Enum.valueOf reads back.
		return ((Enum) ob).name();
	}

	
	@SuppressWarnings("unchecked")
    public Object unmarshal(Object ob,Class cls) throws UnmarshalException {
		Object result=null;
		try {
			// An unknown name or a non-String value throws, and the error is wrapped in
			// UnmarshalException.
			result=Enum.valueOf(cls, (String)ob);
		} catch (Exception e) {
			throw new UnmarshalException(e);
		}
		return result;	
		
	}

}
