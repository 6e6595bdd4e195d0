/*
 * Native resampler: Init takes the input and output rates and returns an int, which Process and
 * UnInit take as a handle.
 */
package com.pelvaren.sdk.natives;

/**
 * JNI bridge to native 音频重采样
 */
public class VoiceWorkSampler {
	static {
		System.loadLibrary("ULinkWork");
	}

	public native int Init(int inRate, int outRate);

	public native int Process(int handle, byte[] inbuf, int inlen, byte[] outbuf, int outlen);

	public native void UnInit(int handle);
}
