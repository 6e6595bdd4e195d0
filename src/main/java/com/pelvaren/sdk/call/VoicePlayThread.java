package com.pelvaren.sdk.call;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Process;
import android.os.SystemClock;

import com.pelvaren.sdk.device.AudioRouter;
import com.pelvaren.sdk.natives.VoiceTransBufferOut;
import com.pelvaren.sdk.voice.codec.RtpPacket;
import com.pelvaren.sdk.voice.codec.VoiceCodec;

import java.util.Arrays;

/**
 * Reads RTP packets from the audio pipeline, decodes them and writes the PCM to an AudioTrack. Its
 * startTime gates VoiceSendThread's capture.
 */
public final class VoicePlayThread extends Thread {
	
	int bufferCount = 4;
	protected AudioTrack audioTrack = null;
	
	protected boolean running;
	
	/**
	 * Shared by all instances; 0 means playback has not started. Every new instance resets it.
	 */
	public static long startTime = 0;
	
	public VoicePlayThread() {
		super();
		startTime = 0;
		audioTrack = null;
		try {
			this.running = true;
			int minBufferSize = AudioTrack.getMinBufferSize(VoiceCodec.getSampleRate(), 
		    		AudioFormat.CHANNEL_CONFIGURATION_MONO, 
		    		AudioFormat.ENCODING_PCM_16BIT); //最小的缓冲区
			// The track buffer is rounded up to whole codec frames, with at least 4. Example: a
			// 1500-byte minimum with 320-byte frames gives 5 frames = 1600 bytes.
			int nds = minBufferSize % VoiceCodec.getFrameBytes();
			bufferCount = minBufferSize / VoiceCodec.getFrameBytes();
			if (nds > 0) bufferCount += 1;
			if (bufferCount < 4) bufferCount = 4;
			minBufferSize = VoiceCodec.getFrameBytes() * bufferCount; //至少4帧的缓冲区
			
		    audioTrack = new AudioTrack(AudioRouter.getPlayStream(), VoiceCodec.getSampleRate(),
		        AudioFormat.CHANNEL_CONFIGURATION_MONO,
		        AudioFormat.ENCODING_PCM_16BIT, 
		        minBufferSize,
		        AudioTrack.MODE_STREAM);
		} catch (Exception e) {
			
		}
	}
	
	private void stopTrack() {
		try {
            if (audioTrack != null) {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
        } catch (Exception e) {
        	audioTrack = null;
        }
	}
	
	public void free() {
		this.running = false;
	}
	
	public boolean finished = true;
	RtpPacket rtpPacket;
	byte[] inBuffer;
	byte[] outBuffer;
	public void run() {
		finished = false;
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		try {
			int dataSize = VoiceCodec.getFrameBytes();
			inBuffer = new byte[dataSize];
			outBuffer = new byte[dataSize];
			int dataLen = 0, payloadLen, nt = 0, bpk;
			
			rtpPacket = new RtpPacket(320, 0);
			
			VoiceEngine.getCodec().initDecoder();
			
			System.gc();
			audioTrack.play();
			startTime = System.currentTimeMillis();
			// bpk is 1 only for codec type 0. Then a packet must exceed 12+19 = 31 bytes to be
			// decoded.
			bpk = VoiceCodec.getCodecType() == 0 ? 1 : 0;
			int state = 0;
			// 12为RTP包头长度
			dataLen = (bpk == 1 ? 19 : 0) + 12;
			while (running && CallManager.running) { 
				nt = VoiceEngine.getAudioPipeline().ReadData(rtpPacket.buffer);
				// 丢弃最初读到的3个包
	            if (state < 3) {
	            	state++;
	            	continue;
	            }
	            
	        	if (nt > dataLen) {
	        		rtpPacket.parsePacket(nt);
	        		payloadLen = rtpPacket.getPayloadLength();
	        		if (payloadLen > 0) {
	        			VoiceEngine.getCodec().decode(rtpPacket.buffer, outBuffer, payloadLen, 1);
	        		} else {
		        		// For codec type 0, a missing payload is decoded with null input and
		        		// passed through gain control. Other codecs play silence.
		        		try {
		        			if (bpk == 1) {
		        				VoiceEngine.getCodec().decode(null, inBuffer, 20, 0);
		        				VoiceEngine.getInstance().gainControl.ProcessStep(VoiceEngine.getInstance().gainHandleIn, inBuffer, outBuffer);
		        			} else
		        				Arrays.fill(outBuffer, (byte)0);
		        		} catch (Exception e) {}
	        		}
	        	} else {
	        		try {
	        			if (bpk == 1) {
	        				VoiceEngine.getCodec().decode(null, inBuffer, 20, 0);
	        				VoiceEngine.getInstance().gainControl.ProcessStep(VoiceEngine.getInstance().gainHandleIn, inBuffer, outBuffer);
	        			} else
	        				Arrays.fill(outBuffer, (byte)0);
	        		} catch (Exception e) {}
	        	}
				
				// Every frame played, silence included, is also fed to VoiceTransBufferOut.
				VoiceTransBufferOut.feedInput(outBuffer);

				// write may accept only part of a frame. The wait scales with what is left: 320 of
				// 640 bytes left gives 500 ms, never under 2 ms.
				for (int i = 0; i < outBuffer.length; ) {
					nt = audioTrack.write(outBuffer, i, outBuffer.length - i);
					// A negative write ends playback for the rest of the call.
					if (nt < 0) {
						stopTrack();
						running = false;
						break;
					}
					i += nt;
					if (i == outBuffer.length) break;
					nt = outBuffer.length - i;
					nt = (nt * 1000) / outBuffer.length;
					if (nt < 2) nt = 2;
					SystemClock.sleep(nt);
				}
			}

			running = false; // 表示正在结束
			stopTrack();
			finished = true;
		} catch (Exception e) {
			stopTrack();
			finished = true;
		} finally {
			System.gc();
		}
	}
}
