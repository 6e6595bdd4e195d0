/*
 * Holds the outcome of one request made by HttpRequester and parses its body as JSON on demand.
 * The constructor's defaults describe a failed request: success false, httpCode 500, and empty
 * strings.
 */
package com.pelvaren.sdk.net;

import java.net.URL;

import com.pelvaren.sdk.util.JsonUtil;

import org.json.JSONObject;

/**
 * 网络请求结果封装类
 */
public final class HttpResult {

	// 请求状态信息
	public Boolean success;
	// 请求页面更新时间(If-Modified-Since)
	public String lastModified;
	public String remark;
	/**
	 * 缓存模式下为本次请求的资源访问URL
	 */
	public URL url;
	// http响应数据
	public String body;
	// http响应状态码(710:网络不可用,500:请求异常,504:超时)
	public int httpCode;
	// 错误信息
	public String errorMessage;

	/**
	 * Filled on the first getJson call that parses to a non-null value; while it stays null, each
	 * call parses again.
	 */
	private JSONObject jsonCache;

	public HttpResult() {
		this.success = false;
		this.httpCode = 500;
		this.lastModified = null;
		this.url = null;
		errorMessage = "";
		body = "";
		remark = "";
		jsonCache = null;
	}

	/**
	 * 获得服务器反回的错误号
	 */
	public final int getRespCode() {
		// Returns -1 when there is no JSON. Otherwise it returns the "respCode" field, or 500 when
		// that field is missing or not numeric.
		int respCode = 500;
		JSONObject json = this.getJson();
		if (json != null) {
			respCode = json.optInt("respCode", 500);
		} else {
			respCode = -1;
		}
		return respCode;
	}

	/**
	 * 获得HttpResult body JsonObject
	 */
	public final JSONObject getJson() {
		if (this.jsonCache == null) {
			// Only a successful, non-empty body is parsed, so failed requests always give null.
			if (this.success && this.body != null && !"".equals(this.body)) {
				this.jsonCache = JsonUtil.parse(this.body);
			}
		}
		return this.jsonCache;
	}
}
