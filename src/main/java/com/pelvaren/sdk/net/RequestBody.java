/*
 * An ordered list of RequestPart items and a bodyType (0 form, 1 multipart, 2 JSON) for
 * HttpRequester.send, which sends a GET when the list is empty and otherwise a POST encoded by
 * bodyType.
 */
package com.pelvaren.sdk.net;

import java.util.ArrayList;

public final class RequestBody {

	private ArrayList parts;
	public int bodyType;

	public RequestBody() {
		this.parts = new ArrayList();
		this.bodyType = 0;
	}

	/**
	 * 获得数据部分总数
	 */
	public final int getPartCount() {
		return this.parts == null ? 0 : this.parts.size();
	}

	/**
	 * 获得数据内容对象
	 */
	public final ArrayList getParts() {
		// Returns the list itself, so parts added to it directly are sent too.
		return this.parts;
	}

	/**
	 * 添加JSON数据
	 * 
	 * @param content
	 *            String
	 */
	public final void addJson(final String content) {
		RequestPart part = new RequestPart();
		part.name = "json";
		part.value = content;
		part.valueType = 2;
		// Only a form body switches to JSON; a multipart body keeps type 1, where the JSON part is
		// sent as a text field.
		if (this.bodyType == 0) {
			this.bodyType = 2;
		}
		this.parts.add(part);
	}

}
