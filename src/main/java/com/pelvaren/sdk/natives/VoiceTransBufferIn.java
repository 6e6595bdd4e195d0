package com.pelvaren.sdk.natives;

import android.content.Context;

/**
 * JNI bridge to native 音频输入数据处理封装
 * 输入 buffer
 */
public class VoiceTransBufferIn {
	static {
		System.loadLibrary("ULinkWork");
	}
	public native void Init(Context context);
	public native void Destroy();
	public native int ReadData(byte[] data);
	/**
	 * Hands the slice of data given by offset and length to native code.
	 */
	public native void Add(byte[] data, int offset, int length);
}
