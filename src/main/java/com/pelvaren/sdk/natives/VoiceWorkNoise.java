/*
 * Native noise suppressor set up by sample rate, frame samples and mode; ProcessStep writes its
 * output array.
 */
package com.pelvaren.sdk.natives;

import android.content.Context;

/**
 * JNI bridge to native 降噪
 */
public class VoiceWorkNoise {
	static {
		System.loadLibrary("ULinkWork");
	}

	public native int Init(Context ctx, int sampleRate, int frameSamples, int mode);
	public native void Free();
	public native void ProcessStep(byte[] input, byte[] output);
}
