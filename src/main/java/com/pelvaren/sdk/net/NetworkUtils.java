/*
 * Tracks the device's connection kind in static fields and answers availability and proxy
 * questions from them. refreshNetworkType reads the active NetworkInfo and sets networkType (0
 * none, 1 unknown, 2 2G, 3 3G, 4 4G, 5 Wi-Fi), networkName and slowNetwork. isNetworkAvailable,
 * is2G and getProxyUrl read those fields, so their answers reflect the last refresh. System
 * services are reached through ULSService.getContext.
 */
package com.pelvaren.sdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.util.StringUtil;

/**
 * 网络状态判断类
 */
public final class NetworkUtils {

	/**
	 * Zero both before any refresh and after a refresh that found no usable network.
	 */
	public static int networkType = 0;// 联网方式Wifi或2g/3g等
	public static String networkName = "";
	// 移动网络为GPRS、EDGE或CDMA时为true, 决定默认代理网关地址
	static boolean slowNetwork = false;

	/**
	 * 判断是否联网
	 * 
	 * @return true: online, false: broken
	 */
	public static boolean isNetworkAvailable() {
		boolean available = true;
		// Any nonzero type is taken as online without asking the system. Only type 0 queries
		// ConnectivityManager, and a null context or an exception then gives false.
		if (networkType == 0) {
			available = true;
			try {
				Context context = ULSService.getContext();
				if (context == null) {
					available = false;
				} else {
					ConnectivityManager cm = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo ni = cm.getActiveNetworkInfo();
					if (ni == null || !ni.isAvailable()) {
						available = false;
					}
				}
			} catch (Exception e) {
				return false;
			}
		}
		return available;
	}

	/**
	 * 获得当前设备的MAC地址
	 * 
	 * @return String
	 */
	public static String getMacAddress() {
		// Empty when there is no context, the address is null, or the lookup throws.
		String macAdress = "";
		try {
			Context context = ULSService.getContext();
			if (context != null) {
				WifiManager wifistate = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifistate.getConnectionInfo();
				macAdress = info.getMacAddress();
				if (macAdress == null) {
					macAdress = "";
				}
			}
		} catch (Exception e) {
		}
		return macAdress;
	}

	/**
	 * 判断是否是2G网络
	 */
	public static boolean is2G() {
		return networkType == 2;
	}

	/**
	 * 刷新当前联网方式标识(多数情况下在网络状态变化时重新检测联网方式)
	 */
	public static void refreshNetworkType() {
		// Reset on each refresh, so only a current GPRS, EDGE or CDMA link leaves it true.
		slowNetwork = false;
		NetworkInfo info = null;
		Context context = ULSService.getContext();
		if (context == null) {
			info = null;
		} else {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = cm.getActiveNetworkInfo();
		}
		// No active or available network gives type 0 and an empty name.
		if (info != null && info.isAvailable()) {
			int type = -1;
			try {
				if (info != null) {
					type = info.getSubtype();
				}
				// A network that is available but not yet connected falls through to the unknown
				// case below.
				if (info != null && info.isConnected()) {
					if ("WIFI".equalsIgnoreCase(info.getTypeName())) {
						networkName = "wifi";
						networkType = 5;
						return;
					}
					String typeName = info.getTypeName();
					if (typeName != null && typeName.toLowerCase().contains("mobile")) {
						switch (type) {
						case TelephonyManager.NETWORK_TYPE_GPRS:// GPRS
						case TelephonyManager.NETWORK_TYPE_EDGE:// EDGE
						case TelephonyManager.NETWORK_TYPE_CDMA:// CDMA
							// Falls through into the 2G case, so these subtypes are 2G and also
							// mark the network as slow.
							slowNetwork = true;
							// 继续按2G处理
						case TelephonyManager.NETWORK_TYPE_1xRTT:// 1xRTT
						case TelephonyManager.NETWORK_TYPE_IDEN:// iDEN
							networkName = "2g";
							networkType = 2;
							return;
						case TelephonyManager.NETWORK_TYPE_EHRPD:// EHRPD
						case TelephonyManager.NETWORK_TYPE_EVDO_0:// EVDO rev.0
						case TelephonyManager.NETWORK_TYPE_EVDO_A:// EVDO rev.A
						case TelephonyManager.NETWORK_TYPE_EVDO_B:// EVDO rev.B
						case TelephonyManager.NETWORK_TYPE_HSDPA:// HSDPA
						case TelephonyManager.NETWORK_TYPE_HSPA:// HSPA
						case TelephonyManager.NETWORK_TYPE_HSPAP:// HSPA+
						case TelephonyManager.NETWORK_TYPE_HSUPA:// HSUPA
						case TelephonyManager.NETWORK_TYPE_UMTS:// UMTS
							networkName = "3g";
							networkType = 3;
							return;
						case TelephonyManager.NETWORK_TYPE_LTE:// LTE
							networkName = "4g";
							networkType = 4;
							return;
						// Mobile subtypes not listed above become type 1, "unknow".
						default:
							networkName = "unknow";
							networkType = 1;
							return;

						}
					}
				}
			} catch (Exception e) {
			}
			// 其他情况按未知网络处理
			networkName = "unknow";
			networkType = 1;
		} else {
			networkName = "";
			networkType = 0;
		}
	}

	/**
	 * 获取代理网关
	 */
	public static String getProxyUrl() {
		String proxyHost = "";
		try {
			proxyHost = Proxy.getDefaultHost();
			if (!StringUtil.isEmpty(proxyHost) && Proxy.getDefaultPort() >= 0) {
				return "http://" + proxyHost + ":" + Proxy.getDefaultPort();
			}
		} catch (Exception e) {
		}
		return slowNetwork ? "http://10.0.0.200:80" : "http://10.0.0.172:80";
	}

}
