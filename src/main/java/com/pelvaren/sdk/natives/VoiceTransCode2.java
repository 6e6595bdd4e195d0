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
	 * Unlike the other codec bridges, encoder init takes mode, sample rate, frame size and a flag,
	 * and decoder init takes the mode.
	 */
	public native int InitEncoder(Context ctx, int mode, int sampleRate, int frameSize, boolean enabled);
	public native int Decoder(byte []input, byte []output, int inputLen, int outputLen);
	public native int InitDecoder(Context ctx, int mode);
	public native void Destroy(boolean isLost);
}
