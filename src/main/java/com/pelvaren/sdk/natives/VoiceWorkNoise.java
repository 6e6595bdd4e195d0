package com.pelvaren.sdk.natives;

import android.content.Context;

/**
 * JNI bridge to native 降噪
 */
public class VoiceWorkNoise {
	static {
		System.loadLibrary("ULinkWork");
	}

	public native int Init(Context ctx, int isLost, int vioceSize, int byteSize);
	public native void Free();
	/**
	 * VoiceTransBufferOut passes the mic frame as input and a same-size output buffer.
	 */
	public native void ProcessStep(byte[] buf1, byte[] buf2);
}
