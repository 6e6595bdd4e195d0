/*
 * Builds JSON requests for the HTTP API and posts them: a call-back, a call cancel, a device
 * distribution request and a bug report. Each public method makes its own HttpRequester, fills a
 * JSONObject through addCommonFields and JsonUtil, wraps it in a RequestBody and sends it to a
 * path under baseUrl(). The two call methods also derive a sig query parameter and an
 * Authorization value from one timestamp, reading identity from SessionManager and the token from
 * CacheStore.
 */
package com.pelvaren.sdk.net;

import com.pelvaren.sdk.api.tools.Base64Util;
import com.pelvaren.sdk.device.CacheStore;
import com.pelvaren.sdk.device.SessionManager;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.util.CryptoUtil;
import com.pelvaren.sdk.util.JsonUtil;
import com.pelvaren.sdk.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public final class CallApi {

	/** The HTTP API's base URL; the system property pelvaren.sdk.url points a run at another server. */
	static String baseUrl() {
		return System.getProperty("pelvaren.sdk.url", "https://api.voice.example:443");
	}

	public static HttpResult sendCallBack(String caller, String callee,
			String callerDisplay, String calleeDisplay) {
		// One timestamp feeds both sig and auth; two calls to timestamp() could straddle a second
		// and make the two values disagree.
		String date = timestamp();

		String sig = buildSig(SessionManager.getDeveloperId(),
				CacheStore.getToken(SessionManager.getDeveloperSecret()), date);
		String auth = buildAuth(SessionManager.getDeveloperId(), date);

		HttpRequester http = new HttpRequester();
		http.authorization = auth;

		JSONObject body = new JSONObject();
		addCommonFields(body);

		JsonUtil.putString(body, "appId",
				SessionManager.getDeveloperSecret());
		JsonUtil
				.putString(body, "clientId", SessionManager.getClientId());

		JsonUtil.putString(body, "callerDisplay", callerDisplay == null ? ""
				: callerDisplay);

		JsonUtil.putString(body, "caller", caller == null ? "" : caller);
		JsonUtil.putString(body, "callee", callee);
		JsonUtil.putString(body, "calleeDisplay",
				calleeDisplay == null ? "" : calleeDisplay);

		RequestBody content = new RequestBody();
		content.addJson(body.toString());

		String url = baseUrl() + "/Accounts/"
				+ SessionManager.getDeveloperId() + "/Calls/callBack?sig="
				+ sig;

		return http.send(url, content);
	}

	/**
	 * Adds pf and ds only when NetworkUtils.is2G() is false, so on a 2G link the body lacks both
	 * fields.
	 */
	private static void addCommonFields(JSONObject body) {
		if (!NetworkUtils.is2G()) {
			JsonUtil.putString(body, "pf", "android");
			JsonUtil.putString(body, "ds", "");
		}
	}

	/**
	 * Gives the current time in the default time zone as 14 digits: year, then month, day, hour,
	 * minute and second. A fresh SimpleDateFormat per call avoids sharing that class, which is not
	 * thread-safe.
	 */
	private static String timestamp() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(new Date());
	}

	public static HttpResult distributeDevice(String devId, String custInfo,
			String version) {
		HttpRequester http = new HttpRequester();
		// Unlike the call methods, this request carries no sig or Authorization; devId becomes the
		// requester's lastModified value.
		http.cacheMode = 2;
		http.lastModified = devId;

		JSONObject body = new JSONObject();
		addCommonFields(body);

		JsonUtil.putString(
				body,
				"devId",
				OrderTrans.getInstance().TestServer(custInfo));
		JsonUtil.putString(body, "appId",
				OrderTrans.getInstance().TestServer(version));

		RequestBody content = new RequestBody();
		content.addJson(body.toString());

		String url = baseUrl() + "/distribute/index.php";
		return http.send(url, content);
	}

	/**
	 * For devId "d", token "t" and timestamp T, the hashed text is "dt" followed by T, with no
	 * separator.
	 */
	private static String buildSig(String devId, String sessionId,
			String timestamp) {
		// sig ＝ CryptoUtil.md5String（devId ＋ token ＋ timestamp）
		return CryptoUtil.md5String(devId + sessionId + timestamp);
	}

	public static HttpResult sendBugInfo(String ua, String ext) {
		HttpRequester http = new HttpRequester();

		JSONObject body = new JSONObject();
		addCommonFields(body);

		String devId = SessionManager.getDeveloperId();

		// An empty devId is sent as an empty string instead of going through TestServer; like
		// distributeDevice, this request carries no sig.
		JsonUtil.putString(
				body,
				"devId",
				StringUtil.isEmpty(devId) ? "" : OrderTrans.getInstance()
						.TestServer(devId));

		JsonUtil.putString(body, "appId",
				SessionManager.getDeveloperSecret());

		JsonUtil.putString(body, "bugInfo", ext == null ? "" : ext);
		JsonUtil.putString(body, "ua", ua == null ? "" : ua);

		RequestBody content = new RequestBody();
		content.addJson(body.toString());

		String url = baseUrl() + "/mutual/buginfo.php";
		return http.send(url, content);
	}

	/**
	 * With devId "d", the encoded text is "d:" followed by the 14-digit timestamp.
	 */
	private static String buildAuth(String devId, String dateTime) {
		// base64(devId + ":" + timestamp)
		return Base64Util.encodeStr(devId + ":" + dateTime);
	}

	/**
	 * Signed the same way as sendCallBack, but posts callId to the callCancel path.
	 */
	public static HttpResult cancelCall(String callId) {
		String date = timestamp();

		String sig = buildSig(SessionManager.getDeveloperId(),
				CacheStore.getToken(SessionManager.getDeveloperSecret()), date);
		String auth = buildAuth(SessionManager.getDeveloperId(), date);

		HttpRequester http = new HttpRequester();
		http.authorization = auth;

		JSONObject body = new JSONObject();
		addCommonFields(body);

		JsonUtil.putString(body, "appId",
				SessionManager.getDeveloperSecret());
		JsonUtil.putString(body, "callId", callId);

		RequestBody content = new RequestBody();
		content.addJson(body.toString());

		String url = baseUrl() + "/Accounts/"
				+ SessionManager.getDeveloperId() + "/Calls/callCancel?sig="
				+ sig;

		return http.send(url, content);
	}

}
