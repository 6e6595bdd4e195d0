package com.pelvaren.sdk.api.listener;

import com.pelvaren.sdk.api.sub.ULSCallIncomingInfo;
import com.pelvaren.sdk.api.sub.ULSReason;

/**
 * 呼叫状态监听器
 */
public interface CallStateListener {

    /**
     * 呼入请求
     */
    void onIncoming(ULSCallIncomingInfo callIncomingInfo);

    /**
     * 呼叫准备开始(表示正在初始化语音通道中....)
     *
     * @param callId 会话ID
     */
    void onCallReadyStart(String callId);

    /**
     * 呼出被振铃，如果走直呼消息流程，则不会收到该消息，而是直接收到RINGING振铃消息
     *
     * @param callId 会话ID
     */
    void onAlerting(String callId);

    /**
     * 被叫端振铃提示音（嘟嘟声）
     *
     * @param callId 会话ID
     */
    void onRingIng(String callId);

    /**
     * 呼叫接通
     *
     * @param callId 会话ID
     */
    void onAnswer(String callId);

    /**
     * 通话挂断
     *
     * @param callId 会话ID
     * @param reason 挂机原因
     */
    void onHangUp(String callId, ULSReason reason);

    /**
     * 在会话被清理会触发onCallFinish，以后涉及到callId的的参数都是无效的(包括已经开启的recorder,都停止并且结束)
     */
    void onCallFinish();

    /**
     * 呼叫失败
     *
     * @param reason 失败原因
     */
    void onCallFailed(String callId, ULSReason reason);

    /**
     * 回拨任务已发送到服务器排队
     *
     * @param callId 会话ID
     */
    void onCallBackSuccess(String callId);


    /**
     * 回拨任务状态
     *
     * @param callId 会话ID
     * @param reason 状态值和原因
     */
    void onCancelCallBackStatus(String callId, ULSReason reason);

}
