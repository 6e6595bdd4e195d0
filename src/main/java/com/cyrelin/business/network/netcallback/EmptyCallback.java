/*
 * Callback that ignores every outcome: parseJson returns null and the three result methods do
 * nothing, for requests whose results are not needed.
 */
package com.cyrelin.business.network.netcallback;

import java.io.IOException;

import okhttp3.Request;

public class EmptyCallback extends Callback {

    @Override
    public Object parseJson(String reponse) throws Exception {
        return null;
    }

    @Override
    public void onFailure(Request request, IOException t) {

    }

    @Override
    public void onResponse(Object response) {

    }

    @Override
    public void onReceivedError(int errorCode, String errorInfo) {

    }
}
