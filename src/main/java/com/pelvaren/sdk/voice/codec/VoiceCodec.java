package com.pelvaren.sdk.voice.codec;

import android.content.Context;
import android.os.Build;

import com.pelvaren.sdk.call.VoiceEngine;
import com.pelvaren.sdk.natives.VoiceTransCode1;
import com.pelvaren.sdk.natives.VoiceTransCode2;
import com.pelvaren.sdk.natives.VoiceTransCode3;

/**
 * Wraps one of three native codecs chosen by type (0, 1, 2). The static getters read the instance
 * held by VoiceEngine and fall back to 8000 Hz, 160 samples and type 0 when there is none.
 */
public final class VoiceCodec {
	
	Context m_context = null;
	private int frameSamples = 160; // 每帧的采样数量
	private int sampleRate = 8000; // 输入源时使用的采样率
	private int internalRate = 8000; // 编码时使用的采样率
	private boolean useVbr = true;
	
	/**
	 * These flags are boxed Booleans and are cast back when read, so they must only ever hold
	 * Boolean values.
	 */
	Object encoderReady = false;
	Object decoderReady = false;
	
	int codecType = 0;
	
	VoiceTransCode1 codec1 = null;
	VoiceTransCode2 codec2 = null;
	VoiceTransCode3 codec3 = null;
	
	public VoiceCodec(Context context, int type) {
        super();
        m_context = context;
        this.codecType = type;
        switch (this.codecType) {
			case 0: // G729 codec
				this.internalRate = 8000;
				this.sampleRate = 8000;
				this.frameSamples = 160;
				codec1 = new VoiceTransCode1();
				break;
			case 1: // Opus codec
				// Opus takes 16000 Hz input in 320-sample frames (640 bytes). internalRate is
				// passed only to encoder init.
				this.internalRate = 32000;
				this.sampleRate = 16000;
				this.frameSamples = 320;
				
				// On this model Opus input drops to 8000 Hz with 160-sample frames.
				if (Build.MODEL.equals("HUAWEI G510-0010")) {
					this.sampleRate = 8000;
					this.frameSamples = 160;
				}
				this.useVbr = true;
				codec2 = new VoiceTransCode2();
				break;
			case 2: // Speex
				this.internalRate = 8000;
				this.sampleRate = 8000;
				this.frameSamples = 160;
				codec3 = new VoiceTransCode3();
				break;
		}
	}
	
	public static int getSampleRate() {
		VoiceCodec engine = VoiceEngine.getCodec();
		if (engine == null) return 8000;
		return engine.sampleRate;
	}
	public static int getFrameBytes() {
		return getFrameSamples() * 2; //each sample 16 bit 
	}
	public static int getFrameSamples() {
		VoiceCodec engine = VoiceEngine.getCodec();
		if (engine == null) return 160;
		return engine.frameSamples;
	}
	public static int getCodecType() {
		VoiceCodec engine = VoiceEngine.getCodec();
		if (engine == null) return 0;
		return engine.codecType;
	}
	
	public final boolean initEncoder() {
		boolean rst = false;
        if (!((Boolean)this.encoderReady)) {
        	switch (this.codecType) {
			case 0: // G729 codec
				// Success codes differ: the native init returns 1 for types 0 and 2, but 0 for
				// type 1.
				rst = codec1.InitEncoder(m_context) == 1; 
				break;
			case 1:
				rst = codec2.InitEncoder(m_context, frameSamples, sampleRate, internalRate, useVbr) == 0; 
				break;
			case 2:
				rst = codec3.InitEncoder(m_context) == 1; 
				break;
			}
        	
        	// The ready flag is set only on success, so a failed init can be retried. Later calls
        	// return true without initializing again.
        	if (rst) this.encoderReady = true;
        } else rst = true;
    	
        return rst;
    }
    
    public final boolean initDecoder() {
    	boolean rst = false;
        if (!((Boolean)this.decoderReady)) {
        	switch (this.codecType) {
			case 0: // G729 codec
				rst = codec1.InitDecoder(m_context) == 1; 
				break;
			case 1:
				rst = codec2.InitDecoder(m_context, sampleRate) == 0; 
				break;
			case 2:
				rst = codec3.InitDecoder(m_context) == 1; 
				break;
			}
        	
        	if (rst) this.decoderReady = true;
        } else rst = true;
        
        return rst;
    }
    
    /**
     * Returns the encoded byte count, used as the RTP payload size. An unknown codecType yields 0,
     * which the sender treats as nothing to send.
     */
    public final int encode(byte[] pcmBuffer, byte[] encodeBuffer) {
    	int rst = 0;
    	switch (this.codecType) {
		case 0: // G729 codec
			rst = codec1.Encoder(pcmBuffer, encodeBuffer, 0, 0); 
			break;
		case 1:
			rst = codec2.Encoder(pcmBuffer, encodeBuffer, 0, 0); 
			break;
		case 2:
			rst = codec3.Encoder(pcmBuffer, encodeBuffer, 0, 0); 
			break;
		}
		
        
        return rst;
    }
    
    /**
     * Callers pass isMarked 1 with a received payload, or 0 with null input when no payload
     * arrived.
     */
    public final int decode(byte[] input, byte[] output, int packetLength, int isMarked) {
    	int rst = 0;
    	switch (this.codecType) {
		case 0: // G729 codec
			rst = codec1.Decoder(input, output, packetLength, isMarked); 
			break;
		case 1:
			rst = codec2.Decoder(input, output, packetLength, isMarked); 
			break;
		case 2:
			rst = codec3.Decoder(input, output, packetLength, isMarked); 
			break;
		}
        return rst;
    }
	
	/**
	 * Only initialized sides are destroyed (true for the encoder, false for the decoder). The
	 * native codec is then dropped, so this instance must not be initialized or used again.
	 */
	public final void destroy() {
		switch (this.codecType) {
			case 0: // G729 codec
				if (codec1 != null && ((Boolean)this.encoderReady))
					codec1.Destroy(true);
				if (codec1 != null && ((Boolean)this.decoderReady))
					codec1.Destroy(false);
				codec1 = null;
				break;
			case 1:
				if (codec2 != null && ((Boolean)this.encoderReady))
					codec2.Destroy(true); 
				if (codec2 != null && ((Boolean)this.decoderReady))
					codec2.Destroy(false); 
				codec2 = null;
				break;
			case 2:
				if (codec3 != null && ((Boolean)this.encoderReady))
					codec3.Destroy(true); 
				if (codec3 != null && ((Boolean)this.decoderReady))
					codec3.Destroy(false);
				codec3 = null;
				break;
		}
		
		this.encoderReady = false;
		this.decoderReady = false;
	}

}
