package game.marshaler.json.v2.obmarshaler;

import game.marshaler.UnmarshalException;

public class EnumMarshaler implements IObjectMarshaler {

	public EnumMarshaler() {
		super();
	}

	public Object marshal(Object ob) {
		
		// Written with toString; Enum.valueOf on the way back needs the constant's name.
		return ob.toString();
	}

	
	@SuppressWarnings("unchecked")
    public Object unmarshal(Object ob,Class cls) throws UnmarshalException {
		Object result=null;
		try {
			result=Enum.valueOf(cls, (String)ob);
		} catch (Exception e) {
			throw new UnmarshalException(e);
		}
		return result;	
		
	}

}
