package com.pelvaren.sdk.api.sub;

public interface IDataSet {
    /**
     * Takes an int id, a byte array, two strings and an untyped parent object.
     */
    void set(int id, byte[] a, String u, String p, Object parent);
}
