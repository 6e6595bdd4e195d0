/*
 * Carries one outgoing command: set() fills the payload, type, debug text, remark and tag, while
 * the send loop updates sent, status and sendTime.
 */
package com.pelvaren.sdk.queue;

import com.pelvaren.sdk.api.sub.IDataSet;
import com.pelvaren.sdk.natives.OrderTrans;

public class DataPacket implements IDataSet {

	public long		requestId			= 0;
	public Object	tag					= null;
	public String	remark				= "";

	public int		type				= 0;
	public byte[]	comm;
	public long		sendTime			= 0;
	public long		recvTime			= 0;
	public long		retryAt				= 0;
	public String	debugInfo			= null; //输出到日志信息
	public boolean	sent				= false;
	public short	status				= 0;

	@Override
	public void set(int type, byte[] orders, String debugInfo, String remark, Object orderTagData) {
		this.comm = orders;
		this.debugInfo = debugInfo;
		this.type = type;
		this.tag = orderTagData;
		this.remark = remark;
	}
	
	@Override
	public String toString() {
		// Empty unless OrderTrans.checkDataState() holds; the type and debug text appear only if
		// checkDataType() also holds, and comm must be non-null.
		if (OrderTrans.checkDataState()) {
			StringBuilder sb = new StringBuilder();
			sb.append("comm: ").append(new String(comm));
			if (OrderTrans.checkDataType()) {
				sb.append("type: ").append(type).append("\n");
				sb.append("\ndebug: ").append(debugInfo);
			}
			return sb.toString();
		}
		return "";
	}
}
