/*
 * Reflective marshaler for one class. On first use, initFields builds a map from JSON name to
 * accessor, taken from public methods annotated @Output or @Input and public fields annotated
 * @InputOutput. marshal writes each accessor's value through JsonEasyMarshaler.marshalObject under
 * its name and adds a "T" class tag. unmarshal creates an instance through a public no-argument
 * constructor and fills each entry from the matching JSON key, decoding it with the entry's
 * recorded class. The map is built once and reused for both directions.
 */
package game.marshaler.json.v2.obmarshaler;

import game.marshaler.Input;
import game.marshaler.InputOutput;
import game.marshaler.MarshalException;
import game.marshaler.Output;
import game.marshaler.UnmarshalException;
import game.marshaler.json.v2.JsonEasyMarshaler;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DefaultObjectMarshaler implements IObjectMarshaler {
	/**
	 * JSON name to MarshalebleValue; null until initFields runs.
	 */
	private Map fields;
	private JsonEasyMarshaler defMarshler;
	/**
	 * Used only to scan members; unmarshal instantiates the class passed in to it.
	 */
	private Class obClass;
	
	
	public DefaultObjectMarshaler(JsonEasyMarshaler defMarshler, Class obClass) {
		super();
		this.defMarshler = defMarshler;
		this.obClass=obClass;
	}
	
	public Object marshal(Object ob)throws MarshalException {
		if(fields==null)
			initFields();
		JSONObject jsonOb=new JSONObject();
		// A HashMap gives no fixed order, so key order in the output JSON can vary.
		Iterator fields_itr=fields.values().iterator();
		while(fields_itr.hasNext())
		{
			MarshalebleValue field= (MarshalebleValue)fields_itr.next();
            try {
                // Each value is marshalled recursively. A null value leaves the key out, because
                // org.json's put removes a key given null.
                jsonOb.put(field.name, defMarshler.marshalObject(field.getValue(ob)));
            } catch (Exception e) {
                throw new MarshalException(e);    
            }
		}
        try {
            // Only classes under the package get a tag, holding the name after the package and
            // dot. For example, game.marshaler.json.test.RequestSimple gets "RequestSimple". With
            // no package name set, startsWith throws and the call fails with MarshalException.
            if ((ob.getClass().getName()).startsWith(defMarshler.getPackageName()))
			    jsonOb.put("T", ob.getClass().getName().substring(defMarshler.getPackageName().length()+1));
        } catch (Exception e) {
            throw new MarshalException(e);    
        }
        
		
		return jsonOb;
	}

	/**
	 * Methods are scanned before fields, and put overwrites, so a field sharing a name with a
	 * method property replaces it. getMethods and getFields return only public members, including
	 * inherited ones.
	 */
	private void initFields() {
		fields=new HashMap();
		Method[] ms=obClass.getMethods();
		Field[] fs=obClass.getFields();
		for(int i=0;i<ms.length;i++)
		{
			Method method=ms[i];
			Output out=getOutputAnnotation(method);
			if(out!=null)
			{
				String name=out.name();
				// An @Output and an @Input with the same name merge into one property as a
				// getter/setter pair. Only @Output sets the argument class.
				MarshalebleProperty property=(MarshalebleProperty)fields.get(name);
				if(property==null)
				{
					property=new MarshalebleProperty();
					property.setName(name);
					fields.put(name, property);
				}
				property.setArgumentClass(method.getReturnType());
				property.setMethodOutput(method);
			}
			Input in=getInputAnnotation(method);
			if(in!=null)
			{
				// The name is used as-is, so an empty @Input name becomes the key "", unlike
				// fields.
				String name=in.name();
				MarshalebleProperty property=(MarshalebleProperty)fields.get(name);
				if(property==null)
				{
					property=new MarshalebleProperty();
					property.setName(name);
					fields.put(name, property);
				}
				property.setMethodInput(method);
			}			
		}

		for(int i=0;i<fs.length;i++)
		{
			Field field=fs[i];
			InputOutput out=getInputOutputAnnotation(field);
			if(out!=null)
			{
				String name=out.name();
				if(name.isEmpty())
					name=field.getName();
				MarshalebleValue property=new MarshalebleField(field);
				property.setName(name);
				property.setArgumentClass(field.getType());
				fields.put(name, property);
			}
		}
		
	}
	/**
	 * Returns the first Output annotation found, or null.
	 */
	private Output getOutputAnnotation(Method method) {
		Annotation[] anns=method.getAnnotations();
		for (Annotation a : anns) {
			if (a instanceof Output) {
			    return  (Output) a;
				
			}
		}
		return null;
	}

	private Input getInputAnnotation(Method method) {
		Annotation[] anns=method.getAnnotations();
		for (Annotation a : anns) {
			if (a instanceof Input) {
				return  (Input) a;
				
			}
		}
		return null;		
	}
	private InputOutput getInputOutputAnnotation(Field field) {
		Annotation[] anns=field.getAnnotations();
		for (Annotation a : anns) {
			if (a instanceof InputOutput) {
				return  (InputOutput) a;
				
			}
		}
		return null;		
	}
	/**
	 * cls must have a public no-argument constructor. A failure in any field, including a
	 * MarshalException from setValue, is rethrown as UnmarshalException.
	 */
	public Object unmarshal(Object ob,Class cls) throws UnmarshalException {
		if(fields==null)
			initFields();
		Object result;
		try {
			result = cls.getConstructor().newInstance();
			JSONObject jsonOb=(JSONObject) ob;
			//Iterate through field map and set values
			Iterator fields_itr=fields.values().iterator();
			while(fields_itr.hasNext())
			{
				MarshalebleValue field=(MarshalebleValue)fields_itr.next();
				// A missing key gives null from opt, and null decodes to null. The recorded class
				// drives nested decoding: for example, the byte[] field goes to ArrayMarshaler,
				// then ByteMarshaler for each element.
				field.setValue(result,defMarshler.unmarshalObject(jsonOb.opt(field.getName()), field.argumentClass));
			} 
		} catch (Exception e) {
			throw new UnmarshalException(e);
		} 
		return result; 
		
	}
	
    //Fields container for Objects fields and properties.
	public abstract class MarshalebleValue{
		/**
		 * JSON key this value is written under and read from.
		 */
		String name;
		/**
		 * Declared type passed to unmarshalObject when decoding this value.
		 */
		Class argumentClass;
	
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public Class getArgumentClass() {
			return argumentClass;
		}
		public void setArgumentClass(Class argumentClass) {
			this.argumentClass = argumentClass;
		}


		public abstract void setValue(Object ob, Object val) throws MarshalException;
		public abstract Object getValue(Object ob) throws MarshalException;
	}
	/**
	 * Holds a public field reached through Field.get and set.
	 */
	public class MarshalebleField extends MarshalebleValue{    //Fields container for Objects public fields.
		Field field;
		
				
		public MarshalebleField(Field field) {
			super();
			this.field = field;
		}

		@Override
		public void setValue(Object ob, Object val) throws MarshalException {
			try {
				// Setting null on a primitive field makes Field.set throw, which is rethrown as
				// MarshalException.
				field.set(ob, val);
			} catch (Exception e) {
				throw new MarshalException(e);
			} 
		}
		
		public Object getValue(Object ob) throws MarshalException {
			try {
				return field.get(ob);
			} catch (Exception e) {
				throw new MarshalException(e);
			} 
		}		
		
	}
	public class MarshalebleProperty extends MarshalebleValue{ //Fields container for objects properties accessed through annotated methods.
		Method methodInput;
		Method methodOutput;
		
		public void setMethodInput(Method methodInput) {
			this.methodInput = methodInput;
		}

		public void setMethodOutput(Method methodOutput) {
			this.methodOutput = methodOutput;
		}

		public void setValue(Object ob, Object val) throws MarshalException {
			try {
				// The setter is invoked with exactly one argument, the decoded value.
				methodInput.invoke(ob, val);
			} catch (Exception e) {
				throw new MarshalException(e);
			} 	
		}
		public Object getValue(Object ob) throws MarshalException {
			try {
				return methodOutput.invoke(ob);
			} catch (Exception e) {
				throw new MarshalException(e);
			} 
		}
	}	
	
	
}
