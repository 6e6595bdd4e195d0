package com.pelvaren.sdk.api.tools;

/**
 * Parent of Base64Encoder: its process() writes into output and sets outputLength.
 */
abstract class Base64Coder {
	public byte[] output;
	public int outputLength;
}
