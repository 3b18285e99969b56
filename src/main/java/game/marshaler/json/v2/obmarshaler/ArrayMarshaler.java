/*
 * Converts arrays to JSONArray and back one element at a time. Each element is sent through
 * JsonEasyMarshaler, so nested arrays, enums and objects use the same dispatch as top-level
 * values.
 */
package game.marshaler.json.v2.obmarshaler;

import game.marshaler.MarshalException;
import game.marshaler.UnmarshalException;
import game.marshaler.json.v2.JsonEasyMarshaler;

import java.lang.reflect.Array;

import org.json.JSONArray;

public class ArrayMarshaler implements IObjectMarshaler {//marshal arrays element by element
	private JsonEasyMarshaler defMarshler;

	public ArrayMarshaler(JsonEasyMarshaler defMarshler) {
		super();
		this.defMarshler = defMarshler;
	}

	public Object marshal(Object ob) throws MarshalException {
		JSONArray arr=new JSONArray();
		// Array.get boxes primitive elements. For example, byte[]{2,4,5} yields Bytes 2, 4, 5,
		// which marshalObject hands to ByteMarshaler.
		int len=Array.getLength(ob);
		for(int i=0;i<len;i++)
		{
			Object el=Array.get(ob, i);
			arr.put(defMarshler.marshalObject(el));
		}
		
		return arr;
	}

    
	public Object unmarshal(Object ob, Class cls) throws UnmarshalException {
		JSONArray jsonArray=(JSONArray)ob;
	
		int len=jsonArray.length();
		// The component type may be primitive, so byte[] gives a real byte array whose slots start
		// at 0.
		Object array = Array.newInstance(cls.getComponentType(),len);
		for(int i=0;i<len; i++)
		{
		    try
		    {
                // JSON nulls are skipped, leaving the slot at its default of null or 0.
                if(!jsonArray.isNull(i))
                    Array.set(array, i, defMarshler.unmarshalObject(jsonArray.get(i), cls.getComponentType()));
            } 
		    catch (Exception e)
		    {
		          // The failing index is kept in the message so a bad element can be found in long
		          // arrays.
		          throw new UnmarshalException("Invalid index ["+i+"]", e); 
            }
		}
		return array;
	}

}
