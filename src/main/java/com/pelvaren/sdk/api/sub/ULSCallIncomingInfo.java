/*
 * Holds the details of one incoming call and carries them across process boundaries through
 * Parcelable. Setters map a null argument to an empty string. setFrom also splits the caller
 * string into tenant, device and client IDs. writeToParcel and CallIncomingInfoCreator must list
 * the fields in the same order, or the strings are read back into the wrong fields.
 */
package com.pelvaren.sdk.api.sub;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvaren.sdk.util.StringUtil;

/**
 * 呼入信息
 */
public class ULSCallIncomingInfo implements Parcelable {

	/**
	 * Defaults to Unknown. It is serialized as its int code, so it needs to stay non-null when
	 * writeToParcel runs.
	 */
	ULSCallType callType = ULSCallType.Unknown;

	/**
	 * 会话ID
	 */
	String callId = "";

	/**
	 * 主叫号码
	 */
	String fromPhone = "";

	/**
	 * 呼入主动方信息，以#分隔的三段：租户ID#设备ID#clientId
	 */
	String from = "";

	/**
	 * 主叫的clientID
	 */
	String clientId = "";

	/**
	 * tenantId and deviceId are set only by setFrom, and only when the split yields exactly three
	 * parts.
	 */
	String tenantId = "";

	String deviceId = "";

	/**
	 * 附属数据,可以请第三方平台中传入的任何字符串，达到定制一些需求的功能。
	 */
	String attedData = "";

	/**
	 * Android finds this field by name when it unparcels the object.
	 */
	public static final Parcelable.Creator CREATOR = new CallIncomingInfoCreator();

	public ULSCallIncomingInfo() {

	}

	/**
	 * 获取附属数据
	 */
	public String getAttedData() {
		return attedData;
	}

	/**
	 * 获取会话ID
	 */
	public String getCallId() {
		return callId;
	}

	/**
	 * 获取主叫的clientID
	 */
	public String getClientId() {
		return clientId;
	}

	/**
	 * 获取主叫的账号
	 */
	public String getFromPhone() {
		return fromPhone;
	}

	/**
	 * 是否是跨企呼叫
	 */
	public boolean checkCrossCall() {
		// Returns false for every call.
		return false;
	}

	/**
	 * 设置附属数据
	 */
	public void setAttUserData(String value) {
		this.attedData = value == null ? "" : value;
	}

	/**
	 * 设置会话ID
	 */
	public void setCallId(String value) {
		this.callId = value == null ? "" : value;
	}

	/**
	 * 设置会话类型
	 */
	public void setCallType(ULSCallType callType) {
		this.callType = callType;
	}

	/**
	 * 设置主叫信息
	 */
	public void setFrom(String from) {
		this.from = from;
		// 格式：租户ID#设备ID#clientId
		String[] tmp = StringUtil.splitSafe(from, "#");
		// When the split yields exactly three parts, they fill tenantId, deviceId and clientId in
		// that order. Any other count leaves those three fields at their earlier values.
		if (tmp != null && tmp.length == 3) {
			tenantId = tmp[0];
			deviceId = tmp[1];
			clientId = tmp[2];
		}
	}

	/**
	 * 设置主叫账号
	 */
	public void setFromPhone(String value) {
		this.fromPhone = value == null ? "" : value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match the read order in CallIncomingInfoCreator.
		dest.writeInt(callType.getCode());
		dest.writeString(callId);
		dest.writeString(fromPhone);
		dest.writeString(from);
		dest.writeString(tenantId);
		dest.writeString(deviceId);
		dest.writeString(clientId);
		dest.writeString(attedData);
	}
}
