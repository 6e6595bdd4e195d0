/*
 * Holds the SDK's status codes as plain int constants, so a status code such as the one in
 * ULSReason can be compared with == or used in a switch. Every value is distinct, so each code
 * matches exactly one constant. The codes fall into several groups: 3xx to 6xx request and call
 * results, a 70x to 72x block of init, connection and network codes, and a 950 to 957 block of SDK
 * and login codes.
 */
package com.pelvaren.sdk.api.sub;

/**
 * 状态码
 */
public class StateCode {
    /**
     * 成功代码
     */
    public final static int OK = 200;

    /**
     * 723 and 722 sit at the top of the 7xx block, above the init and network codes that run from
     * 701 to 715.
     */
    public final static int Call_Ring = 723;

    public final static int KickOff = 722;

    /**
     * 传入参数错误导致登录失败
     */
    public final static int Unauthorized = 401;

    /**
     * 账户余额不足
     */
    public final static int MoneyPay = 402;

    /**
     * 未授权禁止操作
     */
    public final static int Forbidden = 403;

    /**
     * 被叫找不到
     */
    public final static int NotFound = 404;

    /**
     * 呼叫请求被拒绝
     */
    public final static int Call_Refuse = 406;

    /**
     * 请求超时
     */
    public final static int Request_TimeOut = 408;

    /**
     * 被叫繁忙
     */
    public final static int Call_UserBusy = 486;

    /**
     * 客户端取消呼叫
     */
    public final static int Call_UserCancel = 487;

    /**
     * 媒体类型不支持
     */
    public final static int Call_MediaNotSupported = 415;

    /**
     * 请求未被接受
     */
    public final static int Call_NotAcceptable = 604;

    /**
     * 未修改
     */
    public final static int NotModified = 304;

    /**
     * 系统错误
     */
    public final static int Server_Error = 500;

    /**
     * 超时
     */
    public final static int Server_TimeOut = 504;

    /**
     * 不支持
     */
    public final static int Server_NotSupported = 505;

    /**
     * 服务器繁忙
     */
    public final static int Server_Busy = 600;

    /**
     * Dialog资源正在使用中
     */
    public final static int CALL_MultNotCreate = 952;


    /**
     * The INIT_ codes mostly fall in 701 to 707, so one init failure can be found by range.
     */
    public final static int INIT_APPID_EMPTY = 702;

    public final static int INIT_DEVID_EMPTY = 701;

    /**
     * This value is 4, outside the 70x block of the other INIT_ codes, so a range check such as
     * 700 to 799 does not match it.
     */
    public final static int INIT_CLIENTPWD_EMPTY = 4;

    public final static int INIT_CLIENTID_EMPTY = 703;

    public final static int INIT_SIG_EMPTY = 707;


    /**
     * 706 shares the 701 to 707 block with the empty-field INIT_ codes above.
     */
    public final static int INIT_ERROR = 706;

    /**
     * 登录重试次数达到上线
     */
    public final static int LoginErroMax = 957;
    /**
     * 尝试重连
     */
    public final static int SDK_ClientTryConnent = 708;


    /**
     * 709 directly follows SDK_ClientTryConnent at 708.
     */
    public final static int SDK_ClientTryConnentError = 709;

    /**
     * 服务器未连接
     */
    public final static int Server_NotLink = 953;

    /**
     * sdk呼叫所依赖的上下文为null
     */
    public final static int SDK_ContextEmpty = 950;

    /**
     * SDK登录异常
     */
    public final static int SDK_ClientLogintError = 951;

    /**
     * SDK内部错误
     */
    public final static int SDK_Error = 956;

    /**
     * SDK发送消息Error_Packet
     */
    public final static int SDK_Send_PacketError = 715;
    /**
     * SDK发送消息Cancel_Packet
     */
    public final static int SDK_Send_PacketCancel = 955;

    /**
     * 705 falls inside the 701 to 707 INIT_ block even though it is declared apart from it.
     */
    public final static int INIT_NOT_SUCCESS = 705;

    /**
     * 已经登录成功，重复登录
     */
    public final static int LoginOk_Unauthorized = 88;

    /**
     * 网络异常
     */
    public final static int NETWORK_ERROR = 710;
    /**
     * 711 and 712 continue the network group after NETWORK_ERROR at 710.
     */
    public final static int NETWORK_IO_ERROR = 711;

    public final static int SDK_ServerHostException = 712;

    /**
     * SDK登录服务器未连接
     */
    public final static int Client_link_error = 954;

    /**
     * 未知异常
     */
    public final static int Unknown = 713;

}
