package com.pelvaren.sdk.config;

/**
 * 消息类型
 */
public enum MessageType {
	NONE(-1),
	/** 服务指令消息 */
	SERVER_ORDER(1),
	/** 服务器主动推送消息 */
	SERVER_MESSAGE(501);

	private int code = -1;

	private MessageType(int code) {
		this.code = code;
	}

	/**
	 * Unknown codes map to NONE, never null.
	 */
	public static MessageType fromCode(int code) {
		MessageType ret = NONE;
		for (MessageType type : values()) {
			if (type.getCode() == code) {
				ret = type;
				break;
			}
		}
		return ret;
	}

	public final int getCode() {
		return code;
	}
}
