package com.pelvaren.sdk.natives;

import android.content.Context;

/**
 * JNI bridge to native 语音压缩编码.
 */
public class VoiceTransCode2 {
	static {
		System.loadLibrary("ULinkWork");
	}

	public native int Encoder(byte []input, byte []output, int inputLen, int outputLen);
	/**
	 * Unlike the other codec bridges, encoder init takes frame samples, sample rate, internal rate
	 * and a VBR flag, and decoder init takes the sample rate.
	 */
	public native int InitEncoder(Context ctx, int frameSamples, int sampleRate, int internalRate, boolean vbr);
	public native int Decoder(byte []input, byte []output, int inputLen, int mark);
	public native int InitDecoder(Context ctx, int sampleRate);
	public native void Destroy(boolean encoder);
}
