/*
 * Reads device identifiers and keeps each one in a static field for the life of the process. IMEI
 * and IMSI are looked up in memory, then in the AppCache store, then from TelephonyManager, and
 * are written back to AppCache when non-empty. getDeviceId joins the IMEI, Android ID, MAC address
 * and serial number, and stores the MD5 of that string.
 */
package com.pelvaren.sdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelvaren.sdk.device.AppCache;
import com.pelvaren.sdk.net.NetworkUtils;

import java.lang.reflect.Method;

/**
 * 获取部分设备基础信息
 *
 */
public final class DeviceInfo {
	/**
	 * Null means not yet looked up. Once a field is set, even to "", its getter returns it without
	 * asking again.
	 */
	static String imei;
	static String imsi;
	static String deviceId;
	
	public static String getImei( Context context ) {
		if( imei != null ) {
			return imei;
		}
		try {
			imei = AppCache.getString("ULink_app_cache", "ulink_imei", "");
			if( StringUtil.isEmpty(imei) ) {
				// Any exception here, such as a missing phone permission, is swallowed and leaves
				// an empty or null result.
				imei = ( (TelephonyManager)
						context.getSystemService( Context.TELEPHONY_SERVICE ) ).getDeviceId(); 
				if( !StringUtil.isEmpty(imei) ) {
					AppCache.putString("ULink_app_cache", "ulink_imei", imei);
				}
			}
		} catch( Exception e ) {
		}
		if( imei == null ) {
            imei = "";
        }
		return imei;
	}
	
	/**
	 * 获取IMSI（附带SIM卡序列号）并缓存
	 */
	public static String getImsi(Context context) {
		if (imsi != null) {
            return imsi;
        }
		try {
			imsi = AppCache.getString("ULink_app_cache", "ulink_imsi", "");
			if (StringUtil.isEmpty(imsi)) {
				TelephonyManager tm = ((TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE));
				String id = tm.getSubscriberId();
				// StringBuilder.append(null) writes "null", so a missing subscriber id or SIM
				// serial still gives a non-empty value such as "null:null", which is then cached.
				id = new StringBuilder().append(id).append(":")
						.append(tm.getSimSerialNumber()).toString();
				imsi = id;
				if (!StringUtil.isEmpty(imsi)) {
					AppCache.putString("ULink_app_cache", "ulink_imsi", imsi);
				}
			}
		} catch (Exception e) {
		}
		if (imsi == null) {
			imsi = "";
		}
		return imsi;
	}
	
	/**
	 * 获取本机设备id,可辨识本机唯一设备
	 */
	public static String getDeviceId(Context context) {
		if (deviceId != null) {
			return deviceId;
		}
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Absent parts are left out of the concatenation; the MD5 then gives a 32-character
		// uppercase hex id.
		String id = getImei(context);
		if (android_id != null) {
			id += android_id;
		}
		/** 添加mac用于辅助生成 */
		String mac = NetworkUtils.getMacAddress();
		if (!StringUtil.isEmpty(mac)) {
			id += mac;
		}
		String sn = getSerialNumber();
		if (!StringUtil.isEmpty(sn)) {
			id += sn;
		}
		deviceId = CryptoUtil.md5String(id);
		return deviceId;
	}
	
	private static String getSerialNumber() {
		String serial = "";
	    try {
	        Class<?> c = Class.forName("android.os.SystemProperties");
	        Method get = c.getMethod("get", String.class);
	        // Calls the hidden static SystemProperties.get through reflection. The receiver passed
	        // to invoke is ignored for a static method, and any failure gives "".
	        serial = (String) get.invoke(c, "ro.serialno");
	    } catch (Exception e) {
	    }
		return serial;
	}
	
	/**
	 * Not cached. Returns null if the platform reports no number, and "" only if the lookup
	 * throws.
	 */
	public static String getPhoneNumber( Context context ) {
		String phoneNumber = "";
		try {
			TelephonyManager tm = ( (TelephonyManager) 
					context.getSystemService( Context.TELEPHONY_SERVICE ) );
			phoneNumber = tm.getLine1Number();
		} catch( Exception e ) {
		}
		return phoneNumber;
	}
	
}
