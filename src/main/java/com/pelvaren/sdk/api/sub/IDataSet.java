package com.pelvaren.sdk.api.sub;

public interface IDataSet {
    /**
     * Takes an int id, a byte array, two strings and an untyped parent object.
     */
    void set(int type, byte[] orders, String debugInfo, String remark, Object orderTagData);
}
