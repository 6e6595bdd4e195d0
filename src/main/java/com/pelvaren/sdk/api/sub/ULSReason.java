/*
 * Carries a state code, a message and an event code, which default to 0, "" and 0. The
 * constructors and setMsg map a null message to "".
 */
package com.pelvaren.sdk.api.sub;

/**
 * 返回的状态消息
 * 
 * 
 */
public class ULSReason {
	/**
	 * 状态码
	 */
	private int stateCode = 0;

	/**
	 * 消息
	 */
	private String msg = "";

	private int eventCode = 0;

	public ULSReason() {

	}

	public ULSReason(int stateCode) {
		this.stateCode = stateCode;
	}

	public ULSReason(int stateCode, String msg) {
		this.stateCode = stateCode;
		this.msg = msg == null ? "" : msg;
	}

	/**
	 * This constructor leaves the message at "".
	 */
	public ULSReason(int stateCode, int eventCode) {
		this.stateCode = stateCode;
		this.eventCode = eventCode;
	}

	public int getEventCode() {
		return eventCode;
	}

	public String getMsg() {
		return msg;
	}

	public int getStateCode() {
		return stateCode;
	}

	public void setEventCode(int eventCode) {
		this.eventCode = eventCode;
	}

	/**
	 * 设置消息
	 */
	public void setMsg(String msg) {
		this.msg = msg == null ? "" : msg;
	}

	/**
	 * 设置状态码
	 */
	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}
}
