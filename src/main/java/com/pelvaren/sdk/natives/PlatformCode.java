/*
 * Native lookups that return an int code for a device manufacturer; SpecialDevices also takes the
 * SDK version.
 */
package com.pelvaren.sdk.natives;

/**
 * JNI bridge to native 平台标识检测与选择封装.
 */
public class PlatformCode {
	static {
		System.loadLibrary("ULinkWork");
	}

	public native static int SpecialDevices (int sdkVersion, String manufacturer);
	public native static int AudioServer(String manufacturer);
	public native static int CheckVoicePlayStreamType(String manufacturer);
	public native static int CheckRecordType (String manufacturer);
}
