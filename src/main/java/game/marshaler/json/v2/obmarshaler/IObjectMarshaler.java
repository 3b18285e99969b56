/*
 * Contract for one type: marshal returns a JSON-ready value, and unmarshal receives that value
 * with the target class.
 */
package game.marshaler.json.v2.obmarshaler;

import game.marshaler.MarshalException;
import game.marshaler.UnmarshalException;

public interface IObjectMarshaler {
	
	Object marshal(Object ob) throws MarshalException;
	Object unmarshal(Object ob, Class cls) throws UnmarshalException ;

}
