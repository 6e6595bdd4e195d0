/*
 * Returns a fresh array of five fixed operation codes on each call, and builds a HashMap that
 * holds orderTagData under OrderTagData only when it is non-null.
 */
package com.pelvaren.sdk.queue;

import java.util.HashMap;

public final class MapUtil {

	public static int[] getCallOpTypes() {
		return new int[] {
			8, 12, 7, 11, 9
			};
	}

	public static HashMap createParams(int initialCapacity, Object orderTagData) {
		final HashMap params = new HashMap(initialCapacity);
		if(orderTagData != null) {
			params.put("OrderTagData", orderTagData);
		}
		return params;
	}
}
