package com.pelvaren.sdk.api.tools;

/**
 * Parent of Base64Encoder: process() writes into output and sets outputLength.
 */
abstract class Base64Coder {
	public byte[] output;
	public int outputLength;

	public abstract boolean process(byte[] input, int offset, int length);
}
