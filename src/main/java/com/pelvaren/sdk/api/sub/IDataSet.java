package com.pelvaren.sdk.api.sub;

public interface IDataSet {
    /**
     * Takes an int type, a byte array, two strings and an untyped tag object.
     */
    void set(int type, byte[] orders, String debugInfo, String remark, Object orderTagData);
}
