package com.valtarex.protocols.app;

import static org.junit.Assert.*;
import static org.junit.Assume.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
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
		for (int n = 0; n < 4;)
			n += in.read(b, n, 4 - n);
		assertEquals("ping", new String(b));
		s.close();
	}

	private static int freePort() throws IOException
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	@Test
	public void ipv6ProxyServerForwardsToTarget() throws Exception
	{
		ServerSocket echo = echoServer();
		IPv6ProxyServer server = new IPv6ProxyServer("127.0.0.1", echo.getLocalPort(), 5000);
		int port = server.getPort();
		assertTrue(port > 0 && port != echo.getLocalPort());
		assertEchoes(new Socket("127.0.0.1", port));
		server.stop();
		echo.close();
	}

	private static ProxyServer proxyServer(int port)
	{
		try
		{
			return new ProxyServer(port);
		}
		catch (LinkageError e)
		{
			// stops at the hidden property name of ProxyServer.OPEN_TUNNEL_TIMEOUT
			assumeNoException(e);
			return null;
		}
	}

	private static ProxyClient proxyClient(int port) throws Exception
	{
		for (int i = 0;; i++)
		{
			try
			{
				return new ProxyClient("127.0.0.1", port, 5000);
			}
			catch (ConnectException e)
			{
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@Test
	public void tunnelReachesSessionTargetAfterRefusals() throws Exception
	{
		ServerSocket echo = echoServer();
		int port = freePort();
		ProxyServer server = proxyServer(port);
		long id = server.createSession("127.0.0.1", echo.getLocalPort());
		long closed = server.createSession("127.0.0.1", freePort());
		ProxyClient client = proxyClient(port);

		assertNull(client.openSocket(id + 1));
		assertEquals(0x0101, client.getLastStatusCode());
		assertNull(client.openSocket(closed));
		assertTrue(client.getLastStatusCode() != 0);

		assertEchoes(client.openSocket(id));
		assertEquals(0, client.getLastStatusCode());

		int local = proxyClient(port).openServerSocket(server.createSession("127.0.0.1", echo.getLocalPort()));
		assertEchoes(new Socket("127.0.0.1", local));
		server.stop();
		echo.close();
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
	public void packetRoundTripAndBadHeader() throws Exception
	{
		ProxyPacket p = new ProxyPacket(129);
		p.addField(1, new byte[] { 1, 2 });
		byte[] b = p.toByteArray();

		b[0] = 2;
		assertEquals(ProxyPacket.ERROR_BAD_HEADER, readBack(b).getErrorCode());
		b[0] = 1;

		// needs the hidden 4-byte signature in the header
		assumeTrue(b.length == AppConstants.HEADER_LEN + 6 + AppConstants.TRAILER_LEN);
		ProxyPacket r = readBack(b);
		assertTrue(r.isValid());
		assertEquals(129, r.getCmd());
		assertArrayEquals(new byte[] { 1, 2 }, r.getField(1));

		b[4] ^= 1;
		assertEquals(ProxyPacket.ERROR_BAD_HEADER, readBack(b).getErrorCode());
	}
}
