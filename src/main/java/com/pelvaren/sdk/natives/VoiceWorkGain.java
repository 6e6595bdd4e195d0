/*
 * Native gain control: Init returns an int, and Free and ProcessStep both take an int handle,
 * unlike the echo bridge.
 */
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

	public native int Init(Context ctx, int sampleRate, int frameSamples);
	public native void Free(int handle);
	public native void ProcessStep(int handle, byte[] input, byte[] output);
	public native void SetConfig(int config);
}
