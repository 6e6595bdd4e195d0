package com.pelvaren.sdk.api.sub;

public interface IDataSwitch {
    /**
     * Both methods are keyed by an int id; the second may return any Object.
     */
    boolean testBool(int id, Object a);
    Object testObject(int id, Object o);
}
