/*
 * Converts objects to org.json values and back by reflection. marshalObject dispatches on the
 * runtime class: null stays null, arrays and enums go to shared marshalers, and other classes use
 * a marshaler from the classesDetails cache, their own IMarshalableClass marshaler or a new
 * DefaultObjectMarshaler. Each new marshaler is stored in the cache, so one instance is reused per
 * class. unmarshalObject follows the declared class but lets a "T" key inside a JSONObject pick a
 * subtype, resolved against packageName. setPackageName must therefore be called before objects
 * are unmarshalled. serialize and deserialize chain object, JSONObject, String and UTF-8 bytes in
 * each direction.
 */
package game.marshaler.json.v2;

import game.marshaler.MarshalException;
import game.marshaler.UnmarshalException;
import game.marshaler.json.v2.obmarshaler.ArrayMarshaler;
import game.marshaler.json.v2.obmarshaler.BooleanMarshaler;
import game.marshaler.json.v2.obmarshaler.ByteMarshaler;
import game.marshaler.json.v2.obmarshaler.DefaultObjectMarshaler;
import game.marshaler.json.v2.obmarshaler.EnumMarshaler;
import game.marshaler.json.v2.obmarshaler.IMarshalableClass;
import game.marshaler.json.v2.obmarshaler.IObjectMarshaler;
import game.marshaler.json.v2.obmarshaler.IntegerMarshaler;
import game.marshaler.json.v2.obmarshaler.LongMarshaler;
import game.marshaler.json.v2.obmarshaler.StringMarshaler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonEasyMarshaler {
	/**
	 * Prefix joined to each "T" name when reading; DefaultObjectMarshaler strips it when writing.
	 * While it is null, getObjectClass fails.
	 */
	private String packageName;
	/**
	 * Maps a Class to its IObjectMarshaler. Both the wrapper and the primitive class are
	 * registered because a field of type int reports Integer.TYPE, while its boxed value reports
	 * Integer.class.
	 */
	private Map classesDetails = new HashMap();
	/*
	 * JSON marshaler.
	 * Use introspection and not using some class generator.
	 * Unmarshaler needs object class name in request
	 * 
	 */
	ArrayMarshaler arrMarshaler =new ArrayMarshaler(this);
	/**
	 * Arrays and enums are checked before the map lookup and handled by these two instances, so
	 * they are not cached per class.
	 */
	EnumMarshaler enumMarshaler =new EnumMarshaler();
	public JsonEasyMarshaler() {
		super();
		classesDetails.put(Integer.class, (new IntegerMarshaler()));
		classesDetails.put(Integer.TYPE, (new IntegerMarshaler()));
		classesDetails.put(String.class, (new StringMarshaler()));
		classesDetails.put(Long.class, (new LongMarshaler()));
		classesDetails.put(Long.TYPE, (new LongMarshaler()));
		classesDetails.put(Boolean.class, (new BooleanMarshaler()));
		classesDetails.put(Boolean.TYPE, (new BooleanMarshaler()));
		classesDetails.put(Byte.class, (new ByteMarshaler()));
		classesDetails.put(Byte.TYPE, (new ByteMarshaler()));
	}

	
	
	/**
	 * The cast succeeds only when the top-level marshaler yields a JSONObject, as
	 * DefaultObjectMarshaler does. A top-level array, enum, String or number throws
	 * ClassCastException instead; null returns null.
	 */
	public JSONObject marshal(Object ob) throws MarshalException{
		return (JSONObject)marshalObject(ob);
	}
	
	/**
	 * UTF-8 is a charset every Java platform supports, so the catch only satisfies the checked
	 * exception.
	 */
	public byte[] jsonToBytes(JSONObject marshal) throws MarshalException {
		try {
			return jsonToString(marshal).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new MarshalException(e);
		}
	}



	public String jsonToString(JSONObject marshal) {
		return marshal.toString();
	}
	
	
	public String bytesToString(byte[] arr) throws UnmarshalException {
		try {
			return new String(arr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new UnmarshalException("Invalid input data:", e);
		}
	}
	
	/**
	 * Any parse failure is wrapped, including malformed text or a null string.
	 */
	public JSONObject stringToJson(String str) throws UnmarshalException {
	    try {
	        return new JSONObject(str);
	    }
	    catch (Exception e) {
            throw new UnmarshalException("Error was accured while converting String to Json", e);
        }
	}
	
	/**
	 * Lookup uses the exact runtime class, so a subclass of a registered type gets its own
	 * marshaler. For example, the Integer 5 finds IntegerMarshaler and comes back unchanged.
	 */
	public Object marshalObject(Object ob) throws MarshalException{
		if(ob==null)
			return null;
		if(ob.getClass().isArray())
			return arrMarshaler.marshal(ob);
		if(ob.getClass().isEnum())
			return enumMarshaler.marshal(ob);
		IObjectMarshaler marshaler=(IObjectMarshaler)classesDetails.get(ob.getClass());
		if(marshaler==null && ob instanceof IMarshalableClass){
			marshaler=((IMarshalableClass)ob).getMarshaler();
			// The marshaler from the first instance seen is cached and used for every later
			// instance of that class.
			classesDetails.put(ob.getClass(), marshaler);
		}
			
		if(marshaler==null){
			marshaler=new DefaultObjectMarshaler(this, ob.getClass());
			classesDetails.put(ob.getClass(), marshaler);
		}
		return marshaler.marshal(ob);					
	}


	/**
	 * The top-level value must be a JSONObject that carries a "T" key, because its class comes
	 * only from that key.
	 */
	public Object unmarshal(Object ob) throws UnmarshalException {
		return unmarshalObject(ob, getObjectClass((JSONObject)ob));	
	}
	
	/**
	 * cls is the declared type. Arrays and enums rely on it alone, since a JSONArray or an enum
	 * name string carries no "T" tag.
	 */
	public Object unmarshalObject(Object ob, Class cls) throws UnmarshalException {
		if(ob==null)
			return null;
		if(cls.isArray())
			return arrMarshaler.unmarshal(ob,cls);
		if(cls.isEnum())
			return enumMarshaler.unmarshal(ob,cls);
		// A "T" key names the class to build, even where the declared type has a marshaler. It
		// must be the declared type or a subtype, so a declared Object accepts any class in the
		// package.
		Class expected=cls;
		if(ob instanceof JSONObject && ((JSONObject)ob).has("T"))
			cls=getObjectClass((JSONObject)ob);
		if(!expected.isAssignableFrom(cls))
			throw new UnmarshalException("Unexpected class "+cls.getName()+" for "+expected.getName());
		IObjectMarshaler marshaler=(IObjectMarshaler)classesDetails.get(cls);
		// A throwaway instance is built with the first public constructor and no arguments, so
		// that constructor must take none. The instance only supplies the marshaler, which is then
		// cached for the class.
		if(marshaler==null && IMarshalableClass.class.isAssignableFrom(cls))
		{
		    Object client = null;
            try {
                client = cls.getConstructors()[0].newInstance();
            } catch (Exception e) {
                throw new UnmarshalException(e);
            }
			marshaler=((IMarshalableClass)client).getMarshaler();
			classesDetails.put(cls, marshaler);
		}
		if(marshaler==null)
		{
			// With no marshaler for the declared type, the class must come from "T"; JSON without
			// it can't be built.
			cls=getObjectClass((JSONObject)ob);			
			marshaler=new DefaultObjectMarshaler(this, cls);
			classesDetails.put(cls, marshaler);
		}
		return marshaler.unmarshal(ob, cls);

	}
	/**
	 * Example: with packageName "game.marshaler.json.test" and T "RequestSimple", the class
	 * game.marshaler.json.test.RequestSimple is loaded. A missing "T" key fails through
	 * JSONException. Class.forName with false loads the class without running its static
	 * initializers.
	 */
	private Class getObjectClass(JSONObject ob) throws UnmarshalException {
		Class cls;
		String cls_name;
		try {
			cls_name = ob.getString("T");
		} catch (JSONException e) {
			throw new UnmarshalException(e);
		}
		if(packageName==null)
			throw new UnmarshalException("Package name is not set");
		cls_name=packageName+"."+cls_name;
		try {
			cls=Class.forName(cls_name, false, JsonEasyMarshaler.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new UnmarshalException(e);
		}
		return cls;
	}

	
	
	public String getPackageName() {
		return packageName;
	}

	/**
	 * Must be set before unmarshalling objects, and before marshalling if "T" tags are wanted.
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Runs bytes through a UTF-8 string and then a JSONObject before unmarshal, so every stage's
	 * failure surfaces as UnmarshalException.
	 */
	public Object deserialize(byte[] arr) throws UnmarshalException {
		return unmarshal(stringToJson(bytesToString(arr)));
	}

	public byte[] serialize(Object object) throws MarshalException {
		return jsonToBytes(marshal(object));
	}

	
	
}
