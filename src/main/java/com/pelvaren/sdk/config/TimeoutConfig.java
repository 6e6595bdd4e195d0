package com.pelvaren.sdk.config;

/**
 * 超时配置
 */
public final class TimeoutConfig {

	/** 超时时间（毫秒）：isLan 为 true 时20秒，否则25秒 */
	public static final int getTimeout(boolean isLan) {
		return isLan ? 20000 : 25000;
	}
}
