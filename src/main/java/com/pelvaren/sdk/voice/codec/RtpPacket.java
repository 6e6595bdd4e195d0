package com.pelvaren.sdk.voice.codec;

import com.pelvaren.sdk.natives.RtpPacketParse;

/**
 * RTP Packet
 * 0 1 2 3 
 * 01234567890123456789012345678901
 * V  PX CC M   PT  SEQUENCE NUMBER
 * TIMESTAMP
 * SYNCHRONIZATION SOURCE (SSRC)
 * IDENTIFIER
 * ...
 *
 */
//RTP为实时传输协议(Real-time Transport Protocol)
public final class RtpPacket {
	public byte[] buffer = null;
	public int capacity = 0;
	int payloadLength = 0;
	
    private int payloadType;
    private int sequenceNumber;
    private int timestamp;
    /**
     * Receives payload type and sequence number from getPacketInfo; the array is reused on every
     * parse.
     */
    private int[] parsedFields = new int[] {0, 1};
	
    public RtpPacket(int payloadSize, int ssrc) {
    	this.capacity = 0;
    	if (payloadSize <= 0) this.capacity = 320;
    	this.capacity = payloadSize;
    	this.buffer = new byte[this.capacity];
    	this.timestamp = 0;
    	RtpPacketParse.create(this.buffer, ssrc, 0, 0, 0L);
    }
    
    /**
     * These are the payload types that setCodecType assigns.
     */
    public final int isVoicePayload() {
		switch (this.payloadType) {
		case 18:			
			return 1;
		case 97:			
			return 1;
		case 110:			
			return 1;
		}
		return 0;
	}

    // 包头12字节加上负载长度
    public final int getPacketLength() {
		return this.payloadLength + 12;
	}
    
    public final int getPayloadLength() {
		return this.payloadLength;
	}
    
    /**
     * Header fields are written only here, so set codec type, sequence number and payload first.
     */
    public final boolean build() {
		RtpPacketParse.prepareBuffer(this, this.payloadType, this.sequenceNumber);
    	return true;
    }
    
    /**
     * The payload starts after the 12-byte header, so length must not exceed capacity minus 12.
     */
    public final void setPayload(byte[] buffer, int length) {
    	System.arraycopy(buffer, 0, this.buffer, 12, length);
    	this.payloadLength = length;
    }
    
    public final void setCodecType(int codecType) {
    	switch (codecType) {
		case 0:
		// Unknown codec types are sent as type 18.
		default:
			this.payloadType = 18; // G729 codec
			break;
		case 1:
			this.payloadType = 110; // Opus codec
			break;
		case 2:
			this.payloadType = 97; // Speex
		}
    	
    }
    
    public final int getSequenceNumber() {
    	return this.sequenceNumber;
    }
    
    public final void setSequenceNumber(int sequence) {
    	this.sequenceNumber = sequence;
    }
    
    /**
     * dataSize is the byte count received into buffer. Everything after the fixed 12-byte header
     * counts as payload.
     */
    public final boolean parsePacket(int dataSize) {
    	this.payloadLength = dataSize - 12;

        RtpPacketParse.getPacketInfo(this.buffer, parsedFields);
        
        this.payloadType = parsedFields[0];
        this.sequenceNumber = parsedFields[1];
    	
    	return true;
    }

}
