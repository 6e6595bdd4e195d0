/*
 * Declares the callbacks that report whether a network connection succeeded or failed, with a
 * reason.
 */
package com.pelvaren.sdk.api.listener;

import com.pelvaren.sdk.api.sub.ULSReason;

/**
 * 网络连通监听
 */
public interface ConnectionListener {

    void onConnectionSuccessfull();

    void onConnectionFailed(ULSReason reason);
}
