/*
 * Native speech codec with separate encoder and decoder halves, each started by its Init call with
 * a Context and released through Destroy(boolean encoder).
 */
package com.pelvaren.sdk.natives;

import android.content.Context;

/**
 * JNI bridge to native 语音压缩编码.
 */
public class VoiceTransCode1 {
	static {
		System.loadLibrary("ULinkWork");
	}

	public native int Encoder(byte []input, byte []output, int inputLen, int outputLen);
	public native int InitEncoder(Context ctx);
	public native int Decoder(byte []input, byte []output, int inputLen, int mark);
	public native int InitDecoder(Context ctx);
	public native void Destroy(boolean encoder);

}
