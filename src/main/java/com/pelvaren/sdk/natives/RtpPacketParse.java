/*
 * Native helpers that build, rewrite and read RTP headers in caller-owned byte arrays.
 */
package com.pelvaren.sdk.natives;

import com.pelvaren.sdk.voice.codec.RtpPacket;

/**
 * JNI bridge to native 数据包检测与处理封装.
 * RTP 协议
 */
public class RtpPacketParse {
	static {
		System.loadLibrary("ULinkWork");
	}

	public native static boolean create (byte [] buffer, int ssrc, int sequence, int length, long timestamp);
	private native static boolean resetPacket (byte[] buffer, int type, int sequence, long timestamp);
	public native static boolean getPacketInfo(byte[] buffer, int[] info);

	/**
	 * The header is rewritten with the current wall-clock milliseconds. The native result is not
	 * checked, so the RtpPacket's sequence number is updated either way.
	 */
	public static void prepareBuffer (RtpPacket packet, int type, int sequence) {
		resetPacket(packet.buffer, type, sequence, System.currentTimeMillis());
		packet.setSequenceNumber(sequence);
	}
}
