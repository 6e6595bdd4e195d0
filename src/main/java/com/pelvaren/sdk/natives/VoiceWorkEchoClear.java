/*
 * Native echo canceller set up with a sample rate and frame samples; VoiceTransBufferOut switches
 * its SetConfig between 3 and 4.
 */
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

	public native int Init(Context ctx,int sampleRate, int frameSamples);
	public native void Free();
	public native void ProcessStep(byte[] mic, byte[] filtered, byte[] ref, byte[] out);
	public native void SetConfig(int config);
}
