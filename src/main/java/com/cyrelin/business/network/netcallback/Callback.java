package com.cyrelin.business.network.netcallback;

import java.io.IOException;

import okhttp3.Request;

public abstract class Callback<T> {

    public abstract T parseJson(String response) throws Exception;

    /**
     * 异常回调
     *
     * @param request
     * @param t
     */
    public abstract void onFailure(Request request, IOException t);

    /**
     * 成功回调
     *
     * @param response
     */
    public abstract void onResponse(T response);

    /**
     * 错误回调
     *
     * @param errorCode 错误码
     * @param errorInfo
     */
    public abstract void onReceivedError(int errorCode, String errorInfo);
}
