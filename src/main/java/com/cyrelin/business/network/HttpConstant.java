/*
 * Holds the server base address, set once from DebugUtil.getUrl() when the class is first loaded.
 */
package com.cyrelin.business.network;

import com.cyrelin.business.util.DebugUtil;

public class HttpConstant {

	public static String constAdrress = "";
	static {
		constAdrress = DebugUtil.getUrl();
	}
}
