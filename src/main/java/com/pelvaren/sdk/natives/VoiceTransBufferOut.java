/*
 * Worker thread that pops matching microphone and reference frames from a native buffer and
 * noise-filters each pair. When VoiceEngine enables it, the pair is also echo-cancelled, and the
 * result goes back to native code through filter. The constructor publishes the object as the
 * static instance that the static feed, take, reset and free helpers use. startWorker must be used
 * instead of a bare start, so native init sizes its buffers before run allocates frames of the
 * same VoiceCodec frame size.
 */
package com.pelvaren.sdk.natives;

import android.os.SystemClock;

import com.pelvaren.sdk.call.VoiceEngine;
import com.pelvaren.sdk.voice.codec.VoiceCodec;
import com.pelvaren.sdk.device.AudioRouter;

/**
 * JNI bridge to native 音频输出数据处理封装.
 * 输出 buffer
 */
public class VoiceTransBufferOut extends Thread {
	static {
		System.loadLibrary("ULinkWork");
	}
    /**
     * Volatile so that free, called from another thread, ends the loop in run.
     */
    protected volatile boolean running;
	byte[] micData = null;
	byte[] refData = null;
	byte[] spareBuffer = null;
	byte[] outputBuffer = null;
	long[] timestamp = new long[1];
	byte[] outFlags = new byte[1];
	public static VoiceTransBufferOut instance = null;
	/**
	 * false only while run is executing; it is set back to true after the loop ends or an
	 * exception escapes.
	 */
	public boolean finished = true;
	int pendingCount = 0;
	boolean configFlag = true;

	private native void init(int bufferCount, int frameBytes);

	public native int getData(byte[] buffer, byte[] flags);

	private native void offerIn(byte[] data);

	private native void offerOut(byte[] data);

	private native void reset();

	private native void filter(byte[] data, int flag);

	private native int pop(byte[] mic, byte[] ref, byte[] flags);

	private native void unInit();

	/**
	 * 音频编码初始化.
	 * @param codecType: 从线路发送过来的编码类型
	 */
	public final void startWorker(int codecType) {
		// Native buffers are sized by VoiceCodec.getFrameBytes, the same size run later uses for
		// its frame arrays.
		init(codecType, VoiceCodec.getFrameBytes());
		start();
	}

	public VoiceTransBufferOut() {
		outputBuffer = new byte[4096];
		running = true;
		pendingCount = 0;
		setPriority(Thread.MAX_PRIORITY);
		// Each new object replaces the static instance, so the static helpers only ever reach the
		// newest worker.
		instance = this;
	}

	public static void resetCurrent() {
		if (instance != null) {
			instance.reset();
		}
		
	}

	private static VoiceWorkEchoClear echoClearWorker() {
		// Returns null when echo cancelling is off. run queries this on every frame, so a change
		// to useEchoCancel takes effect on the next frame.
		return VoiceEngine.getInstance().useEchoCancel ? VoiceEngine.getInstance().echoClear : null;
	}

	public static byte[] takeOutput() {
		// A getData result of 0 means no output, which gives null. Otherwise the same 4096-byte
		// outputBuffer is returned each time, so its contents hold only until the next call.
		return (instance != null) && !(0 == instance.getData(instance.outputBuffer, instance.outFlags)) ? instance.outputBuffer : null;
	}

	public static void feedInput(byte[] data) {
		if (instance != null) {
			instance.offerIn(data);
		}
		
	}

	public static void feedOutput(byte[] data) {
		if (instance != null) {
			instance.offerOut(data);
		}
		
	}

	public static void free() {
		if (instance != null) {
			instance.running = false;
			instance.unInit();
		}
		// instance is cleared even when it was already null, which makes free harmless to repeat.
		instance = null;
	}

	@Override
	public void run() {
		try {
			finished = false;
			micData = new byte[VoiceCodec.getFrameBytes()];
			refData = new byte[VoiceCodec.getFrameBytes()];
			byte[] flags = new byte[1];
			byte[] filtered = new byte[VoiceCodec.getFrameBytes()];
			byte[] echoCleared = new byte[VoiceCodec.getFrameBytes()];
			boolean speakerOn = AudioRouter.getInstance().speakerOn;
			// The echo config follows the audio route: 4 with the speaker on and 3 otherwise. The
			// loop re-applies it whenever speakerOn changes.
			if (echoClearWorker() != null) {
				if (speakerOn) {
					echoClearWorker().SetConfig(4);
				} else {
					echoClearWorker().SetConfig(3);
				}
			}

			while (running) {
				// A pop result of 1 means both frames and the flag byte were filled; any other
				// result sleeps 2 ms so the loop does not spin.
				if (pop(micData, refData, flags) == 1) {
					// Refresh echo-clear config if audio route changed.
					if (echoClearWorker() != null && AudioRouter.getInstance().speakerOn != speakerOn) {
						speakerOn = AudioRouter.getInstance().speakerOn;
						if (speakerOn) {
							echoClearWorker().SetConfig(4);
						} else {
							echoClearWorker().SetConfig(3);
						}
					}
					// Noise filtering runs on every frame. The echo canceller then takes the raw
					// mic, filtered and reference frames, and flags[0] from pop is passed on to
					// filter.
					VoiceEngine.getInstance().noiseFilter.ProcessStep(micData, filtered);
					if (echoClearWorker() != null) {
						echoClearWorker().ProcessStep(micData, filtered, refData, echoCleared);
						filter(echoCleared, flags[0]);
					} else {
						filter(filtered, flags[0]);
					}
				} else {
					SystemClock.sleep(2L);
				}
			}
			// On a normal exit free() clears instance before finished is set; a newer object's
			// worker is left running.
			if (instance == this) free();
			finished = true;
		} catch (Exception e) {
			finished = true;
		}
    }
}
