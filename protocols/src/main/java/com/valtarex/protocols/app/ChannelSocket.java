/*
 * Lets code that expects a java.net.Socket use a connected SocketChannel. Streams, addresses,
 * ports, timeouts, open state and close are all taken from the channel or from the channel's own
 * socket. Socket methods not overridden here still reach the SocketImpl passed to the superclass.
 */
package com.valtarex.protocols.app;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.nio.channels.SocketChannel;

/**
 * A Socket over a connected, blocking SocketChannel, as ProxyClient.openSocket hands out the tunnel.
 */
class ChannelSocket extends Socket
{
	private final SocketChannel channel;

	ChannelSocket(SocketChannel channel, SocketImpl impl) throws SocketException
	{
		super(impl);
		this.channel = channel;
	}

	public InputStream getInputStream() throws IOException
	{
		return channel.socket().getInputStream();
	}

	public OutputStream getOutputStream() throws IOException
	{
		return channel.socket().getOutputStream();
	}

	/**
	 * Closes the channel, which also closes the socket the streams were taken from.
	 */
	public synchronized void close() throws IOException
	{
		channel.close();
	}

	public boolean isConnected()
	{
		return channel.isConnected();
	}

	/**
	 * Closed means the channel is no longer open, so isClosed turns true as soon as close has run.
	 */
	public boolean isClosed()
	{
		return !channel.isOpen();
	}

	public InetAddress getInetAddress()
	{
		return channel.socket().getInetAddress();
	}

	public int getPort()
	{
		return channel.socket().getPort();
	}

	public InetAddress getLocalAddress()
	{
		return channel.socket().getLocalAddress();
	}

	public int getLocalPort()
	{
		return channel.socket().getLocalPort();
	}

	public SocketAddress getRemoteSocketAddress()
	{
		return channel.socket().getRemoteSocketAddress();
	}

	public SocketAddress getLocalSocketAddress()
	{
		return channel.socket().getLocalSocketAddress();
	}

	/**
	 * Set on the channel's socket because the streams handed out by getInputStream read through
	 * that socket.
	 */
	public synchronized void setSoTimeout(int timeout) throws SocketException
	{
		channel.socket().setSoTimeout(timeout);
	}

	public synchronized int getSoTimeout() throws SocketException
	{
		return channel.socket().getSoTimeout();
	}
}
