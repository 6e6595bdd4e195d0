/*
 * Parses the raw response body with fastjson into the model class given at construction, leaving
 * the result methods to subclasses.
 */
package com.cyrelin.business.network.netcallback;

import com.alibaba.fastjson.JSON;

public abstract class ResponseCallback<T> extends Callback<T> {

    private Class modelClass;

    public ResponseCallback(Class modelClass) {
        this.modelClass = modelClass;
    }

    @Override
    public T parseJson(String response) throws Exception {
        Object object = null;
        try{
            object = JSON.parseObject(response, modelClass);
        }catch (Exception e){
            throw e;
        }catch (Error e){
            // Errors thrown while parsing are wrapped, so callers only ever see Exception.
            throw new Exception(e);
        }
        return (T) object;
    }
}
