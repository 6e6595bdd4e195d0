/*
 * Integer type codes that each attachment subclass passes to its base constructor; every value
 * here is distinct, so a code identifies one attachment kind.
 */
package com.cyrelin.business.chat.avchat.extension;

public interface CustomAttachmentType {

    /**
     * 本地猜拳
     */
    int Guess = 1;

    /**
     * 阅后即焚
     */
    int SnapChat = 2;

    /**
     * 贴图
     */
    int Sticker = 3;

    int RTS = 4;

    /**
     * 赠累计值礼物消息
     */
    int Flower = 100;

    /**
     * 结束语音聊天消息
     */
    int ULINK = 200;

    /**
     * 呼叫长时间无响应时，服务器推送的结束语音聊天的类型(服务器消息类型)
     */
    int CALL_REFUSE = 201;


    /**
     * 对方接通电话之前挂断会在服务器返回一个ua不在线的提示，这时用客户端消息代替，告诉自己
     */
    int MISSED_CALL = 202;
}
