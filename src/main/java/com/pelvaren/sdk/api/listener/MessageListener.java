package com.pelvaren.sdk.api.listener;

import java.util.HashMap;

/**
 * Both callbacks hand over a raw, untyped HashMap; no keys are fixed by this interface.
 */
public interface MessageListener {

    /**
     * 业务系统监听
     *
     * @param message
     */
    void BusinessMessage(HashMap message);

    /**
     * 服务器消息监听
     *
     * @param message
     */
    void ServerMessage(HashMap message);
}
