package com.pelvaren.sdk.natives;

import android.content.Context;

/**
 * JNI bridge to native 回声消除
 * AEC
 */
public class VoiceWorkEchoClear {
	static {
		System.loadLibrary("ULinkWork");
	}

	public native int Init(Context ctx,int isLost, int blockCount);
	public native void Free();
	/**
	 * VoiceTransBufferOut passes mic, noise-filtered, reference and output buffers in that order.
	 */
	public native void ProcessStep(byte[] buf1, byte[] buf2, byte[] buf3, byte[] buf4);
	public native void SetConfig(int config);
}
