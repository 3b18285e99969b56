/*
 * Passes Boolean values through unchanged, since org.json stores them natively.
 */
package game.marshaler.json.v2.obmarshaler;

public class BooleanMarshaler implements IObjectMarshaler {

    public Object marshal(Object ob) {
        return ob;
    }

    public Object unmarshal(Object ob,Class cls) {
        return ob;
    }

}
