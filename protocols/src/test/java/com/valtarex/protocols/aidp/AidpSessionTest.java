/*
 * The first test stands in for a device on loopback port 3211. A thread keeps the first datagram
 * it receives and answers every datagram, and testIpConfiguration runs against it; the captured
 * request is then checked for its opcode, length, settings TLVs and terminator. The second test
 * only builds a discover packet and checks its destination and trailing bytes.
 */
package com.valtarex.protocols.aidp;

import static org.junit.Assert.*;

import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class AidpSessionTest
{
	// TLVs 1-4 (MAC, IP, mask, gateway) and the terminator
	private static final byte[] SETTINGS = { 1, 0, 6, 0, 0x11, 0x22, 0x33, 0x44, 0x55,
			2, 0, 4, (byte) 192, 0, 2, 10, 3, 0, 4, (byte) 255, (byte) 255, (byte) 255, 0,
			4, 0, 4, (byte) 192, 0, 2, 1, (byte) 0xFF };

	@Test
	public void testIpConfigurationSendsTheSettings() throws Exception
	{
		final DatagramSocket device = new DatagramSocket(3211, InetAddress.getLoopbackAddress());
		final byte[][] request = new byte[1][];
		Thread responder = new Thread()
		{
			public void run()
			{
				try
				{
					while (true)
					{
						DatagramPacket p = new DatagramPacket(new byte[8192], 8192);
						device.receive(p);
						byte[] req = Arrays.copyOf(p.getData(), p.getLength());
						// Only the first datagram is kept, so any later one cannot replace what is
						// checked.
						if (request[0] == null)
						{
							request[0] = req;
						}
						// reply as a device: same SOH, signature and sequence, status 0
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// Dropping the last SETTINGS.length + 6 bytes (opcode 1, length 4,
						// terminator 1) leaves the head that the reply repeats.
						out.write(req, 0, req.length - SETTINGS.length - 6);
						out.write(new byte[] { (byte) 0x82, 0, 0, 0, 6, 1, 0, 2, 0, 0, (byte) 0xFF, 13 });
						device.send(new DatagramPacket(out.toByteArray(), out.size(),
								p.getSocketAddress()));
					}
				}
				catch (IOException e)
				{
					// socket closed
				}
			}
		};
		responder.start();
		try
		{
			// The request is compared with SETTINGS byte for byte, so these addresses must be the
			// ones it encodes.
			new AidpSession(InetAddress.getLoopbackAddress()).testIpConfiguration(
					new AidpDiscoverInfo(0, new MacAddress(Arrays.copyOfRange(SETTINGS, 3, 9)),
							new IpAddress("192.0.2.10"), new IpAddress("192.0.2.1"),
							new IpAddress("255.255.255.0"), "", 64, (byte) 1));
		}
		finally
		{
			// Closing first makes the blocked receive throw and end the loop; join then waits for
			// the thread, after which its write to request[0] is visible here.
			device.close();
			responder.join();
		}

		// [0x01][signature][u16 seq][opcode 2][u32 length][TLVs][0x0D]
		byte[] req = request[0];
		// The window starts at the opcode; ByteBuffer reads big-endian, so getInt gives the 4-byte
		// length.
		ByteBuffer tail = ByteBuffer.wrap(req, req.length - SETTINGS.length - 6, SETTINGS.length + 6);
		assertEquals(1, req[0]);
		assertEquals(2, tail.get());
		assertEquals(SETTINGS.length, tail.getInt());
		assertArrayEquals(SETTINGS, Arrays.copyOfRange(req, req.length - SETTINGS.length - 1, req.length - 1));
		assertEquals(13, req[req.length - 1]);
	}

	@Test
	public void discoverPacketCarriesTheAddressAndPrefix() throws Exception
	{
		// directed broadcast of 127.0.0.1/8; the packet is built, not sent
		AidpSession session = new AidpSession(0x7F000001L, 0xFF000000L);
		DatagramPacket p = session.createDiscoverPacket(7, true, InetAddress.getByName("::1"), 64);
		byte[] d = Arrays.copyOf(p.getData(), p.getLength());

		assertEquals("127.255.255.255", p.getAddress().getHostAddress());
		assertEquals(3211, p.getPort());
		assertEquals(1, d[0]);
		// [u16 seq][opcode 1][u32 29][TLV 1: 1 8][TLV 2: address][TLV 3: prefix][0xFF][0x0D]
		byte[] expected = { 0, 7, 1, 0, 0, 0, 29, 1, 0, 2, 1, 8, 2, 0, 16,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 3, 0, 1, 64, (byte) 0xFF, 13 };
		assertArrayEquals(expected, Arrays.copyOfRange(d, d.length - expected.length, d.length));
	}
}
