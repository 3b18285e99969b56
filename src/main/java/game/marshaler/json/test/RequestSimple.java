/*
 * Sample class whose annotated public fields cover an int, a nested object of its own type, a
 * String, a byte array and an enum.
 */
package game.marshaler.json.test;

import game.marshaler.InputOutput;

public class RequestSimple {
    @InputOutput
    public int age;
    @InputOutput
    public RequestSimple subrequest;

    @InputOutput
    public java.lang.String test;
    
    public static enum RqState {OK};
    @InputOutput
    public byte array[]=new byte[] {2, 4, 5};
    @InputOutput
    public RqState state=RqState.OK;
    
}
