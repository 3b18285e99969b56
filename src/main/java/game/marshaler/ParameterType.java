/*
 * Kinds of value a field can declare; InputOutput.type defaults to STRING.
 */
package game.marshaler;

public enum ParameterType {
    BOOLEAN, INT, STRING, OBJECT, ENUM, LONG, AUTO
}
