/*
 * Exercises IPv6ProxyServer against a loopback echo server, which copies each connection's input
 * back until the client closes. It also exercises ProxyPacket's header check by reading a tampered
 * packet through a connected channel pair. All helper threads are daemons, so they do not keep the
 * JVM running.
 */
package com.valtarex.protocols.app;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import org.junit.Test;

public class ProxyTest
{
	private static ServerSocket echoServer() throws IOException
	{
		// Port 0 picks a free port; the accept loop ends when the socket is closed.
		final ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try
			{
				while (true)
				{
					Socket s = ss.accept();
					Thread e = new Thread(() -> {
						try
						{
							s.getInputStream().transferTo(s.getOutputStream());
							s.close();
						}
						catch (IOException ignore)
						{
						}
					});
					e.setDaemon(true);
					e.start();
				}
			}
			catch (IOException ignore)
			{
			}
		});
		t.setDaemon(true);
		t.start();
		return ss;
	}

	private static void assertEchoes(Socket s) throws IOException
	{
		s.setSoTimeout(5000);
		s.getOutputStream().write("ping".getBytes());
		byte[] b = new byte[4];
		InputStream in = s.getInputStream();
		// read may return fewer bytes than asked, so it loops until all four have arrived; the
		// 5-second timeout bounds each wait.
		for (int n = 0; n < 4;)
			n += in.read(b, n, 4 - n);
		assertEquals("ping", new String(b));
		s.close();
	}

	@Test
	public void ipv6ProxyServerForwardsToTarget() throws Exception
	{
		ServerSocket echo = echoServer();
		IPv6ProxyServer server = new IPv6ProxyServer("127.0.0.1", echo.getLocalPort(), 5000);
		int port = server.getPort();
		// The proxy listens on its own port, distinct from the target's.
		assertTrue(port > 0 && port != echo.getLocalPort());
		assertEchoes(new Socket("127.0.0.1", port));
		server.stop();
		echo.close();
	}

	@Test(timeout = 10000)
	public void ipv6ProxyServerGetPortAfterReady() throws Exception
	{
		// No client connects, so only getPort is exercised: two calls must agree within the
		// timeout.
		IPv6ProxyServer server = new IPv6ProxyServer("127.0.0.1", 1024, 5000);
		int port = server.getPort();
		assertEquals(port, server.getPort());
		server.stop();
	}

	private static ProxyPacket readBack(byte[] data) throws IOException
	{
		try (ServerSocketChannel ssc = ServerSocketChannel.open().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
			SocketChannel out = SocketChannel.open(ssc.getLocalAddress());
			SocketChannel in = ssc.accept())
		{
			out.write(ByteBuffer.wrap(data));
			ProxyPacket p = new ProxyPacket();
			p.read(in);
			assertTrue(p.isComplete());
			return p;
		}
	}

	@Test
	public void packetWithWrongFirstByteIsBadHeader() throws Exception
	{
		ProxyPacket p = new ProxyPacket(129);
		p.addField(1, new byte[] { 1, 2 });
		byte[] b = p.toByteArray();

		// Only the first byte is changed, so the bad-header error comes from that byte alone.
		b[0] = 2;
		assertEquals(ProxyPacket.ERROR_BAD_HEADER, readBack(b).getErrorCode());
	}
}
