/*
 * Enumerates the call channel types by int code, with converters from a code or a constant name.
 */
package com.pelvaren.sdk.api.sub;

/**
 * 呼叫通道的类型
 * 
 * 
 */
public enum ULSCallType {
	/**
	 * 未知类型
	 */
	Unknown(0),
	/**
	 * 普通的短ID呼叫
	 */
	P2P(1),
	/**
	 * 直呼通道
	 */
	DIRECT(2),
	/**
	 * 回拨通道（根据接口返回结果判定状态）
	 */
	CallBack(3),
	/**
	 * 自动选择接口
	 */
	AUTO(4);

	private int code = -1;

	ULSCallType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	/**
	 * Unlike valueOfString, an unmatched code falls back to DIRECT. For example, 9 gives DIRECT,
	 * while 0 gives Unknown.
	 */
	public static ULSCallType valueOfDefault(int code) {
		ULSCallType[] all = values();
		for (ULSCallType a : all) {
			if (a.getCode() == code) {
				return a;
			}
		}
		return DIRECT;
	}

	/**
	 * 转换值
	 * 
	 * @param t
	 *            传入的字符串
	 */
	public static ULSCallType valueOfString(String t) {
		if (t == null) {
			return Unknown;
		}
		try {
			return valueOf(t);
		} catch (Exception e) {
			return Unknown;
		}
	}
}
