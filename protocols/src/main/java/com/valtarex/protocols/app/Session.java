package com.valtarex.protocols.app;

/**
 * A one-time tunnel session created by ProxyServer.createSession: the target a client may open
 * a tunnel to with the session key, until ProxyServer.SESSION_TIMEOUT has passed.
 */
class Session
{
	private final long key;
	private final String host;
	private final int port;
	private final long created = System.currentTimeMillis();

	Session(long key, String host, int port)
	{
		this.key = key;
		this.host = host;
		this.port = port;
	}

	boolean isExpired()
	{
		return System.currentTimeMillis() - created > ProxyServer.SESSION_TIMEOUT;
	}

	String getHost()
	{
		return host;
	}

	int getPort()
	{
		return port;
	}
}
