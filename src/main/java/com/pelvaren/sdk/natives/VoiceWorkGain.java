package com.pelvaren.sdk.natives;

import android.content.Context;

/**
 * JNI bridge to native 增益控制
 * AGC
 */
public class VoiceWorkGain {
	static {
		System.loadLibrary("ULinkWork");
	}

	public native int Init(Context ctx, int isLost, int blockCount);
	public native void Free(int isLost);
	/**
	 * ProcessStep takes an int handle as its first argument, unlike the echo clearing bridge.
	 */
	public native void ProcessStep(int handle, byte[] buf1, byte[] buf2);
	public native void SetConfig(int config);
}
