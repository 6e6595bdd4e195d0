package com.pelvaren.sdk.net;

/**
 * 请求流片段
 */
public final class RequestPart {

	public String name;
	// 0:字符串; 1:文件; 2:原样写入的JSON
	public int valueType;
	public Object value;
	/**
	 * 仅是文件类型时有效, 相对于文件末尾位置的偏移
	 */
	public long offset;

	/**
	 * An offset of 0 sends the whole file.
	 */
	public RequestPart() {
		this.valueType = 0;
		this.offset = 0;
	}
}
