package com.cyrelin.business.network.netcallback;

import com.alibaba.fastjson.JSON;

public abstract class ResponseCallback extends Callback {

    private Class modelClass;

    public ResponseCallback(Class modelClass) {
        this.modelClass = modelClass;
    }

    @Override
    public Object parseJson(String response) throws Exception {
        Object object = null;
        try{
            object = JSON.parseObject(response, modelClass);
        }catch (Exception e){

        }catch (Error e){

        }
        return object;
    }
}
