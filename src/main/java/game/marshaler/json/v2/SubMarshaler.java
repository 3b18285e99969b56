/*
 * Empty interface that declares no methods.
 */
package game.marshaler.json.v2;

public interface SubMarshaler {

}
