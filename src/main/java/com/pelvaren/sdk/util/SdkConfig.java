/*
 * Holds three public mutable settings: a failure code of 713, an enabled flag and a gave-up flag.
 */
package com.pelvaren.sdk.util;

public final class SdkConfig {
	
	public int failureCode = 713;

	public boolean enabled = true;
	
	public boolean gaveUp = false;
}
