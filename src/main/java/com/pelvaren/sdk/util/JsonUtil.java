/*
 * Null-tolerant helpers over org.json that return null or a default instead of throwing.
 */
package com.pelvaren.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {
	
	/**
	 * 解析JSON，失败时返回null
	 */
	public static JSONObject parse(String json) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
		} catch (Exception e) {
		}
		return jsonObject;
	}
	
	/**
	 * Returns the same object after put, or null when json is null or put fails.
	 */
	public static JSONObject putString( JSONObject json, String key, String value ) {
		JSONObject result = null;
		if( json != null ) {
			try {
				result = json.put( key, value );
			} catch( JSONException e ) {
			}
		}
		return result;
	}
	
	public static String getStringOrDefault(JSONObject json, String key, String def) {
		String result = def;
		if( json != null ) {
			// With a non-empty default, a key present with an empty string also yields the
			// default. For example, {"a":""} with def "x" gives "x", while def "" gives "".
			if( def != null && !"".equals(def) ) {
				result = json.optString( key, def );
				if( result == null || "".equals(result)) {
					result = def;
				}
			}
			else {
				result = json.optString( key, def );
			}
		}
		return result;
	}
	
	
}
