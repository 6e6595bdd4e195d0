/*
 * Declares a boolean test and an object transform, each keyed by an int.
 */
package com.pelvaren.sdk.api.sub;

public interface IDataSwitch {
    boolean testBool(int opcode, Object msg);
    Object testObject(int dataSwitch, Object data);
}
