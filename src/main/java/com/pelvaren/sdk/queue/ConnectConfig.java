/*
 * Mutable holder of connection settings, defaulting to port 2013 with keep-alive on.
 */
package com.pelvaren.sdk.queue;

import java.net.InetAddress;

public final class ConnectConfig {

	public InetAddress	address		= null;
	public String		host;
	public int			port		= 2013;
	public boolean		keepAlive	= true;

}
