package com.pelvaren.sdk.call;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.device.AudioRouter;
import com.pelvaren.sdk.natives.VoiceTransBufferOut;
import com.pelvaren.sdk.voice.codec.RtpPacket;
import com.pelvaren.sdk.voice.codec.VoiceCodec;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * Captures microphone PCM, brings each frame to the codec rate, encodes it and sends it as RTP
 * over UDP to host:port until running or CallManager.running is cleared.
 */
public final class VoiceSendThread extends Thread {
	
	// 主机地址和端口
	DatagramSocket socket;
	public int port;
	public String host;
	
	protected int sampleRate = 8000;
	protected int bufferSize;
	protected int frameSize;
	protected AudioRecord audioRecord = null;
	protected boolean running = true;
	
	// 发送语音包的序号
	int sequenceCounter = 0;
	
	protected byte[] readBuffer;
	byte[] encodedBuffer;
	byte[] frameBuffer;
	byte[] scratchBuffer;
	RtpPacket rtpPacket;
	
	public VoiceSendThread(DatagramSocket socket, String host, int port) {
		super();
		if (Build.VERSION.SDK_INT >= 23) {
			ULSService.getApplicationContext().checkSelfPermission("android.hardware.microphone");
		}
		audioRecord = null;
		
		this.running = true;
		this.socket = socket;
		this.port = port;
		this.host = host;
		
		final String deviceInfo = com.pelvaren.sdk.device.DeviceInfo.buildDeviceInfo(false).toString();
		// 这些设备只使用8kHz录音
		boolean isv7;
		if (com.pelvaren.sdk.util.StringUtil.isEmpty(deviceInfo)) {
			isv7 = true;
		} else {
			String sinfo = deviceInfo.toLowerCase();
			isv7 = (
					   sinfo.indexOf("yulong") >= 0 
					|| sinfo.indexOf("bird")   >= 0
					|| sinfo.indexOf("coolpad")  >= 0
					|| sinfo.indexOf("gionee")   >= 0
					|| sinfo.indexOf("dell")     >= 0
					|| sinfo.indexOf("x2011")    >= 0
					|| sinfo.indexOf("xt882")    >= 0
					);
			String mf = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
			if (!isv7 && "unknown".equals(mf))
				isv7 = true;
		}
		
		// Recording runs at 8000 Hz on the listed devices and when device info is empty. Otherwise
		// it matches the codec input rate, so no resampling is needed.
		this.sampleRate = isv7 ? 8000 : VoiceCodec.getSampleRate();
		bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize < 0) bufferSize = 0;
		
		// One codec frame's duration, in bytes, at the recording rate. Example: codec at 16000 Hz
		// with 640-byte frames, recording at 8000 Hz, gives 8000*640/16000 = 320 bytes.
		frameSize = sampleRate * VoiceCodec.getFrameBytes() / VoiceCodec.getSampleRate();
		// Rounds the minimum buffer up to whole frames. Example: 1000 bytes with 320-byte frames
		// becomes 4 frames (1280), which the floor below raises to 8 frames (2560).
		bufferSize = bufferSize / frameSize + (bufferSize % frameSize != 0 ? 1 : 0);
		bufferSize *= frameSize;
		
		readBuffer = new byte[frameSize];
		// This floor also covers an error result from getMinBufferSize, which was clamped to 0.
		if (bufferSize < 8 * frameSize) bufferSize = 8 * frameSize;
		
		// A recorder already held by VoiceEngine is reused; stopRecording hands it back through
		// VoiceEngine.releaseRecorder.
		audioRecord = VoiceEngine.recorder;
		if (audioRecord == null)
			audioRecord = new AudioRecord(AudioRouter.getRecordStream(), sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		setPriority(Thread.MAX_PRIORITY);
	}
	
	/**
	 * Stop and release are guarded separately so a failing stop still lets release and the engine
	 * handoff run. Repeated calls are harmless because audioRecord is nulled.
	 */
	private void stopRecording() {
		try { if (audioRecord != null) audioRecord.stop(); } catch (Exception e) {}
		try { if (audioRecord != null) audioRecord.release(); } catch (Exception e) {}
		VoiceEngine.releaseRecorder();
		audioRecord = null;
	}
	
	public final int getSampleRate() {
		return this.sampleRate;
	}
	
	public void free() {
		this.running = false;
		stopRecording();
		
		System.gc();
	}
	
	public boolean finished = true;
	private InetAddress remoteAddress;
	/**
	 * 发送语音数据的线程
	 * 
	 */
	public void run() {
		finished = false;
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		
		// The SSRC is the low 32 bits of the current time in milliseconds.
		long ssrc = new Long(System.currentTimeMillis()).intValue();
		
		try {
			remoteAddress = InetAddress.getByName(host);
			int payloadSize = 10;
			
			VoiceEngine.getCodec().initEncoder();
			
			// Capture starts only after VoicePlayThread sets startTime. A free() call breaks this
			// wait.
			while (VoicePlayThread.startTime == 0 && running) {
				SystemClock.sleep(2); //等待，直到播放线程开始工作
			}
			
			try {
				audioRecord.startRecording();
			} catch (IllegalStateException e) {
				stopRecording();
				running = false;
				finished = true;
				// Start failures are counted in persistent prefs, and only the first three across
				// runs are reported.
				int failCount = com.pelvaren.sdk.device.AppCache.getInt("ULink_app_cache", "autioIniitError");
				if (failCount < 3) {
					com.pelvaren.sdk.net.CrashReporter.reportException(e);
					com.pelvaren.sdk.device.AppCache.putInt("ULink_app_cache", "autioIniitError", ++failCount);
				}
				return;
			}
			
			frameBuffer = new byte[VoiceCodec.getFrameBytes()];
			encodedBuffer = new byte[320];
			scratchBuffer = new byte[VoiceCodec.getFrameBytes()];
			// The packet buffer is 320 bytes including the 12-byte header, so an encoded payload
			// must not exceed 308 bytes.
			rtpPacket = new RtpPacket(encodedBuffer.length, (int)ssrc);
			DatagramPacket senddp = new DatagramPacket(rtpPacket.buffer, rtpPacket.capacity, remoteAddress, port);
			
			// k is the number of bytes already in the current frame and sampleLen the number still
			// missing, so short reads keep filling the same frame.
			int k = 0, i = 0, sampleLen = this.frameSize;
			byte[] gainBuffer = new byte[VoiceCodec.getFrameBytes()];
			while (this.running && CallManager.running) { //进行采样
				i = audioRecord.read(readBuffer, k, sampleLen);
				// A negative read is an error code. The recorder is rebuilt, with one more attempt
				// after 6 ms if it is not initialized, and any partial frame is dropped.
				if (i < 0) {
					stopRecording();
					try {
						//尝试重新打开录音
						VoiceTransBufferOut.resetCurrent();
						audioRecord = new AudioRecord(AudioRouter.getRecordStream(), sampleRate, 
								AudioFormat.CHANNEL_CONFIGURATION_MONO,	
								AudioFormat.ENCODING_PCM_16BIT, bufferSize);
						boolean needSleep = false;
						if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
							SystemClock.sleep(6);
							stopRecording();
							audioRecord = new AudioRecord(AudioRouter.getRecordStream(), sampleRate, 
									AudioFormat.CHANNEL_CONFIGURATION_MONO,	
									AudioFormat.ENCODING_PCM_16BIT, bufferSize);
							needSleep = true;
						} else 
							SystemClock.sleep(2);
						if (needSleep) SystemClock.sleep(2);
						audioRecord.startRecording();
					} catch (Exception e) {
						
					}
					sampleLen = frameSize;
					k = 0;
					continue;
				}
				k += i;
				if (k < frameSize) {
					sampleLen = frameSize - k;
				} else { //已经读满当前帧
					sampleLen = frameSize;
					// 录音采样率与编码采样率不同时需要重采样
					if (this.sampleRate != VoiceCodec.getSampleRate()) {
						// With no sampler, or if it returns nothing, a silent frame is queued
						// instead, so one frame still goes out per captured frame.
						if (VoiceEngine.hasSampler()) {
							i = VoiceEngine.getInstance().sampler.Process(VoiceEngine.getInstance().samplerHandle, readBuffer, frameSize, frameBuffer, VoiceCodec.getFrameBytes());
							if (i <= 0) Arrays.fill(frameBuffer, (byte)0);
						} else
							Arrays.fill(frameBuffer, (byte)0);
					} else {
						System.arraycopy(readBuffer, 0, frameBuffer, 0, frameSize);
					}
					
					VoiceTransBufferOut.feedOutput(frameBuffer);
					k = 0;
				}
				// takeOutput may return null when no processed frame is ready; the loop then
				// sleeps 4 ms before reading again.
				byte[] byBeDeal = VoiceTransBufferOut.takeOutput();
				if (byBeDeal == null) {
					SystemClock.sleep(4);
					continue;
				}
				
				try {
					// While muted, zeros are encoded, so packets keep flowing but carry silence.
					if (CallManager.micMuted) { 
						Arrays.fill(byBeDeal, (byte)0);
					} else {
						VoiceEngine.getInstance().gainControl.ProcessStep(VoiceEngine.getInstance().gainHandleOut, byBeDeal, gainBuffer);
						byBeDeal = gainBuffer;
					}
					payloadSize = VoiceEngine.getCodec().encode(byBeDeal, encodedBuffer);
				} catch (Exception e) {}
				
				// An encoder result of zero or less sends nothing and consumes no sequence number.
				if (payloadSize <= 0) continue;
				
				//填充数据
				rtpPacket.setCodecType(VoiceCodec.getCodecType()); //设置压缩格式
				rtpPacket.setSequenceNumber(sequenceCounter++);
				
				rtpPacket.setPayload(encodedBuffer, payloadSize);
		        
		        rtpPacket.build();
		        // setData resets the datagram length to the whole buffer, so setLength must come
		        // after it.
		        senddp.setData(rtpPacket.buffer);
		        senddp.setLength(rtpPacket.getPacketLength());
		        
		        try {
					socket.send(senddp);
				} catch (Exception e) {
				}
			}
			stopRecording();
			readBuffer = null;
			finished = true;
		} catch (Exception e) {
			stopRecording();
			finished = true;
		}
	}

}
