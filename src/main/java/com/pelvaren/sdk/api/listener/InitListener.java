package com.pelvaren.sdk.api.listener;

import com.pelvaren.sdk.api.sub.ULSReason;

/**
 * 初始化的监听
 */
public interface InitListener {

    /**
     * SDK初始化成功
     */
    void onInitSuccessfull();

    /**
     * SDK初始化失败
     *
     * @param reason 失败的原因
     */
    void onInitFailed(ULSReason reason);

    /**
     * SDK反初始化成功
     */
    void onUnInitSuccessfull();

}
