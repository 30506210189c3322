package com.valtarex.protocols.aidp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.AsnOctetString;
import com.valtarex.protocols.snmp.ExceptionInvalidIndex;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * Class that implements an AIDP session.
 * The protocol uses UDP packets to send and receive data.
 * Each request creates its own UDP socket.
 */

public class AidpSession
{
	/**
	 * The Aidp device address that the session communicates with.
	 */
	InetAddress address;

	/**
	 * Read timeout in milliseconds (default value is 10000)
	 */
	private int readTimeout = 10000;

	/**
	 * Discovery timeout in milliseconds (default value is 5000)
	 */
	private int discoverTimeout = 5000;

	/**
	 * Time to live of the multicast packets (default value is 64)
	 */
	private int timeToLive = 64;

	/**
	 * Class constructor with the device address contained as a couple, where
	 * the mask is applied over the IP in order to get the broadcast address.
	 * 
	 * @param ip
	 *            IP address of the device
	 * @param mask
	 *            IP subnet mask of the device
	 * @exception ExceptionInvalidArgument
	 *                thrown if the IP address cannot be recognized
	 */
	public AidpSession(long ip, long mask) throws ExceptionInvalidArgument
	{
		// Get symbolic IP address.

		String sIpAddress = IpAddress.getString((ip & mask) | (~mask & 0xffffffffL));
		// Get internet address.

		try
		{
			this.address = InetAddress.getByName(sIpAddress);
		}
		catch (UnknownHostException exception)
		{
			throw new ExceptionInvalidArgument(encodedStrings[47]);
		}
	}

	/**
	 * Class constructor with the device IP specified as an InetAddress class.
	 * 
	 * @param ip
	 *            IP address of the device
	 */
	public AidpSession(InetAddress ip)
	{
		this.address = ip;
	}

	/**
	 * Sends a discovery request and collects the replies until the read
	 * timeout expires.
	 * 
	 * @return the discovered devices
	 * @exception IOException
	 *                thrown if an I/O error is detected
	 */
	public AidpDiscoverInfo[] discover() throws IOException
	{
		Trace.logInfo(encodedStrings[21], encodedStrings[2]);
		DatagramSocket socket = new DatagramSocket();
		socket.setSoTimeout(readTimeout);
		Trace.logInfo(encodedStrings[21], encodedStrings[17]);

		Vector discovered = new Vector();

		// Update trace status.
		Trace.logInfo(encodedStrings[10], encodedStrings[7]);

		// Command Opcode
		byte sc = 1; // Opcode

		// Set OP code, ID code and Seq Code.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		int sequence = nextSequence();
		dos.writeByte(sc);
		dos.writeBytes(encodedStrings[21]);
		dos.writeShort(sequence);

		// Add discover message byte
		sc = Aidp.DISCOVER_REQUEST; // Opcode=1
		dos.writeByte(sc);

		// 1 terminator
		dos.writeInt(1);

		// Set the preamble and termination byte of command packet
		sc = (byte) 255; // Opcode
		dos.writeByte(sc);
		sc = Aidp.TERMINATOR;
		dos.writeByte(sc);

		// Send packet.
		byte[] packetData = baos.toByteArray();
		DatagramPacket dgram = new DatagramPacket(packetData, packetData.length, address,
				IP_PORT);
		Trace.logInfo(encodedStrings[10], encodedStrings[4]);
		try
		{
			socket.send(dgram);
		}
		catch (IOException e)
		{
			Trace.logError(encodedStrings[10],
					encodedStrings[20] + e.getMessage(), e);
			socket.close();
		}

		Trace.logInfo(encodedStrings[10], encodedStrings[6]);

		// Wait response.
		while (true)
		{
			byte[] b = new byte[Aidp.MAX_SIZE];
			DatagramPacket response;
			try
			{

				Trace.logInfo(encodedStrings[12], encodedStrings[8] + readTimeout
						+ encodedStrings[15]);
				response = new DatagramPacket(b, Aidp.MAX_SIZE, address, IP_PORT);
				socket.receive(response);
			}
			catch (InterruptedIOException e)
			{
				// No data, it is acceptable, means there
				// are no more devices at the LAN.
				Trace.logInfo(encodedStrings[12], encodedStrings[14]);
				break;
			}
			catch (IOException e)
			{
				Trace.logError(encodedStrings[12], encodedStrings[18]
						+ e.getMessage());
				socket.close();
				throw e;
			}

			// Decode
			Trace
					.logInfo(encodedStrings[12],
							encodedStrings[0]);
			try
			{
				byte[] data = response.getData();

				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);

				// Check Ok byte at offset=0
				if (dis.readByte() != SC_OK)
				{
					Trace
							.logInfo(encodedStrings[12],
									encodedStrings[5]);
					continue;
				}

				// Check the packet tag at offset=1
				byte[] holder = new byte[4];
				dis.readFully(holder, 0, 4);
				if (!(new String(holder)).equalsIgnoreCase(encodedStrings[21]))
				{
					Trace
							.logInfo(encodedStrings[12],
									encodedStrings[9]);
					continue;
				}

				// Check sequence code at offsets=5,6
				int id = dis.readUnsignedShort();
				if (id != sequence)
				{
					Trace
							.logInfo(encodedStrings[12],
									encodedStrings[11]);
					continue;
				}

				// Check response opcode
				if (dis.readUnsignedByte() != Aidp.DISCOVER_REPLY)
				{
					Trace.logInfo(encodedStrings[12],
							encodedStrings[22]);
					continue;
				}

				// Get the total space used by this message
				dis.readInt();

				// Variable that hold a TLV value.
				int type;

				int macPort = 0;
				MacAddress macAddress = null;
				IpAddress deviceIpAddress = null;
				IpAddress gatewayIpAddress = null;
				IpAddress maskIpAddress = null;
				for (;;)
				{

					// Read TLV header.
					type = dis.readUnsignedByte();

					// End of message.
					if (type == 255)
					{
						break;
					}

					// Analyze.
					if (type == 1)
					{
						dis.readUnsignedShort();
						macPort = dis.readUnsignedShort();

					}
					else if (type == 2)
					{
						if (dis.readUnsignedShort() != 6)
						{
							throw new ExceptionRequestFailed(encodedStrings[16]);
						}
						byte[] macBytes = new byte[6];
						dis.readFully(macBytes);
						macAddress = new MacAddress(macBytes);
					}
					else if (type == 3)
					{
						if (dis.readUnsignedShort() != 4)
						{
							throw new ExceptionRequestFailed(encodedStrings[1]);
						}
						byte[] ipBytes = new byte[4];
						dis.readFully(ipBytes);
						deviceIpAddress = new IpAddress(ipBytes);
					}
					else if (type == 4)
					{
						if (dis.readUnsignedShort() != 4)
						{
							throw new ExceptionRequestFailed(encodedStrings[23]);
						}
						byte[] ipBytes = new byte[4];
						dis.readFully(ipBytes);
						gatewayIpAddress = new IpAddress(ipBytes);
					}
					else if (type == 5)
					{
						if (dis.readUnsignedShort() != 4)
						{
							throw new ExceptionRequestFailed(encodedStrings[3]);
						}
						byte[] ipBytes = new byte[4];
						dis.readFully(ipBytes);
						maskIpAddress = new IpAddress(ipBytes);
					}
					else
					{
						// Unknown TLV Type.
						Trace.logInfo(encodedStrings[12], encodedStrings[13]
								+ type);
						dis.skipBytes(dis.readUnsignedShort());
					}

				} // end for(;;)

				discovered.addElement(new AidpDiscoverInfo(macPort, macAddress,
						deviceIpAddress, gatewayIpAddress, maskIpAddress));
			}
			catch (Exception e)
			{
				Trace.logInfo(encodedStrings[12],
						encodedStrings[19] + e.getMessage());
				continue;
			}
		}

		// Format the devices list
		AidpDiscoverInfo[] devices = new AidpDiscoverInfo[discovered.size()];
		for (int i = 0; i < discovered.size(); i++)
		{
			devices[i] = (AidpDiscoverInfo) discovered.elementAt(i);
		}

		socket.close();
		return devices;
	}

	public AidpDiscoverInfo[] discoverIPV6() throws IOException
	{
		Trace.logInfo(encodedStrings[21], encodedStrings[54]);	
		return discoverIPV6(null, 0);
	}

	
	/**
	 * Sends a multicast discovery request and collects the replies until the
	 * discovery timeout expires.
	 * 
	 * @return the discovered devices
	 */
	public AidpDiscoverInfo[] discoverIPV6(InetAddress broadcast, int prefixLength)
			throws IOException
	{
		Trace.logInfo(encodedStrings[21], encodedStrings[39]);
		MulticastSocket socket = new MulticastSocket(IP_PORT);
		socket.setTimeToLive(timeToLive);
		socket.setSoTimeout(discoverTimeout);
		Trace.logInfo(encodedStrings[21], encodedStrings[43]);

		Vector<AidpDiscoverInfo> discovered = new Vector<AidpDiscoverInfo>();

		int sequence = nextSequence();
		DatagramPacket dgram = createDiscoverPacket(sequence, true, broadcast,
				prefixLength);

		Trace.logInfo(encodedStrings[10], encodedStrings[41]);
		try
		{
			socket.send(dgram);

			Trace.logInfo(encodedStrings[10], encodedStrings[40]);
			while (true)
			{
				// Reset datagram packet.
				byte[] b = new byte[Aidp.MAX_SIZE];
				DatagramPacket response;
				try
				{
					response = new DatagramPacket(b, Aidp.MAX_SIZE);
					socket.receive(response);
					Trace.logInfo(encodedStrings[42], encodedStrings[38]
							+ readTimeout + encodedStrings[15]);
				}
				catch (SocketTimeoutException e)
				{
					// No data, it is acceptable, means there
					// are no more devices at the LAN.
					Trace.logInfo(encodedStrings[42], encodedStrings[14]);
					break;
				}
				catch (IOException e)
				{
					Trace.logError(encodedStrings[42], encodedStrings[18]
							+ e.getMessage());
					throw e;
				}

				AidpDiscoverInfo aidpDevice = decodeDiscoverPacket(response,
						sequence);
				if (aidpDevice != null)
				{
					boolean noAddress = aidpDevice.getIpAddress() == null
							|| aidpDevice.getIpAddress().isZeroAddress();
					// no address requested: keep devices without an IP address
					if ((broadcast == null) && noAddress)
					{
						discovered.add(aidpDevice);
					}
					// address requested: keep devices with an IP address
					else if ((broadcast != null) && !noAddress)
					{
						discovered.add(aidpDevice);
					}
				}
			}
		}
		catch (IOException e)
		{
			Trace.logError(encodedStrings[10], encodedStrings[20]
					+ e.getMessage(), e);
			throw e;
		}
		finally
		{
			socket.close();
		}
		// Format the devices list
		return discovered.toArray(new AidpDiscoverInfo[] {});

	}

	public DatagramPacket createDiscoverPacket(int sequence,
			boolean ipv6support, InetAddress broadcast, int prefixLength)
			throws IOException
	{
		Trace.logInfo(encodedStrings[10], encodedStrings[53]);
		byte sc = 1; // Opcode

		// Set OP code, ID code and Seq Code.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		dos.writeByte(sc);
		dos.writeBytes(encodedStrings[21]);
		dos.writeShort(sequence);
		// Add discover message byte
		sc = Aidp.DISCOVER_REQUEST;
		dos.writeByte(sc);

		if (ipv6support)
		{
			// Length of the TLVs that follow
			if (broadcast != null)
			{
				dos.writeInt(29);
			}
			else
			{
				dos.writeInt(6);
			}

			// TLV - 1
			dos.writeByte(1);
			// Length
			dos.writeShort(2);
			// Value
			dos.writeByte(1);
			dos.writeByte(8);

			if (broadcast != null)
			{
				// TLV - 2 - Broadcast ip address
				dos.writeByte(2);
				// Length
				dos.writeShort(16);
				// Value: ip buffer
				dos.write(broadcast.getAddress());

				// TLV - 3 - Network prefix length
				dos.writeByte(3);
				// Length
				dos.writeShort(1);
				// Value: prefix length
				dos.writeByte((byte) prefixLength);
			}

			// 1 terminator
			dos.writeByte(0xFF);
		}
		else
		{
			// 1 terminator
			dos.writeInt(1);
			dos.writeByte(0xFF);
		}

		// Set the termination byte of command packet
		sc = Aidp.TERMINATOR;
		dos.writeByte(sc);

		// Send packet.
		byte[] packetData = baos.toByteArray();

		return new DatagramPacket(packetData, packetData.length,
				address, IP_PORT);
	}

	public AidpDiscoverInfo decodeDiscoverPacket(DatagramPacket response,
			int sequence)
	{
		// Decode
		Trace.logInfo(encodedStrings[24], encodedStrings[0]);
		try
		{
			byte[] data = response.getData();

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);

			// Check Ok byte at offset=0
			if (dis.readByte() != SC_OK)
			{
				Trace.logInfo(encodedStrings[12], encodedStrings[5]);
				return null;
			}

			// Check the packet tag at offset=1
			byte[] holder = new byte[4];
			dis.readFully(holder, 0, 4);
			if (!(new String(holder)).equalsIgnoreCase(encodedStrings[21]))
			{
				Trace.logInfo(encodedStrings[12], encodedStrings[9]);
				return null;
			}

			// Check sequence code at offsets=5,6
			int id = dis.readUnsignedShort();
			if (id != sequence)
			{
				Trace.logInfo(encodedStrings[12], encodedStrings[11]);
				return null;
			}

			// Check response opcode
			if (dis.readUnsignedByte() != Aidp.DISCOVER_REPLY)
			{
				Trace.logInfo(encodedStrings[12], encodedStrings[22]);
				return null;
			}

			// Get the total space used by this message
			dis.readInt();

			// Variable that hold a TLV value.
			int type;

			int macPort = 0;
			MacAddress macAddress = null;
			IpAddress gatewayIpAddress = null;
			IpAddress deviceIpAddress = null;
			IpAddress maskIpAddress = null;
			String deviceType = null;
			byte supportedModes = 1;
			for (;;)
			{

				// Read TLV header.
				type = dis.readUnsignedByte();

				// End of message.
				if (type == 0xff)
				{
					break;
				}

				// Analyze.
				if (type == 1)
				{
					dis.readUnsignedShort();
					macPort = dis.readUnsignedShort();

				}
				else if (type == 2)
				{
					if (dis.readUnsignedShort() != 6)
					{
						throw new ExceptionRequestFailed(encodedStrings[16]);
					}
					byte[] macBytes = new byte[6];
					dis.readFully(macBytes);
					macAddress = new MacAddress(macBytes);
				}
				else if (type == 3)
				{

					int addressLength = dis.readUnsignedShort();
					if (addressLength != 4 && addressLength != 16)
					{
						throw new ExceptionRequestFailed(encodedStrings[1]);
					}

					byte[] ipBytes = new byte[addressLength];
					dis.readFully(ipBytes);
					deviceIpAddress = new IpAddress(ipBytes);
				}
				else if (type == 4)
				{
					if (dis.readUnsignedShort() != 4)
					{
						throw new ExceptionRequestFailed(encodedStrings[23]);
					}
					byte[] ipBytes = new byte[4];
					dis.readFully(ipBytes);
					gatewayIpAddress = new IpAddress(ipBytes);
				}
				else if (type == 5)
				{
					if (dis.readUnsignedShort() != 4)
					{
						throw new ExceptionRequestFailed(encodedStrings[3]);
					}
					byte[] ipBytes = new byte[4];
					dis.readFully(ipBytes);
					maskIpAddress = new IpAddress(ipBytes);
				}
				else if (type == 6)
				{
					byte[] msgBytes = new byte[dis.readUnsignedShort()];
					dis.readFully(msgBytes);
					deviceType = new String(msgBytes);
				}
				else if (type == 7)
				{
					dis.readUnsignedShort();
					supportedModes = dis.readByte();
				}
				else
				{
					// Unknown TLV Type.
					Trace.logInfo(encodedStrings[12], encodedStrings[13] + type);
					dis.skipBytes(dis.readUnsignedShort());
				}

			} // end for(;;)

			if (deviceType != null)
			{
				return new AidpDiscoverInfo(macPort, macAddress,
						deviceIpAddress, gatewayIpAddress, maskIpAddress,
						deviceType, 64, supportedModes);
			}
			else
			{
				if (supportedModes != 1)
				{
					// device reports capabilities: no default device type
					return new AidpDiscoverInfo(macPort, macAddress,
							deviceIpAddress, gatewayIpAddress, maskIpAddress,
							"", 64, supportedModes); //$NON-NLS-1$
				}
				else
				{
					// no capabilities reported: use the default device type
					return new AidpDiscoverInfo(macPort, macAddress,
							deviceIpAddress, gatewayIpAddress, maskIpAddress);
				}

			}
		}
		catch (Exception e)
		{
			Trace.logInfo(encodedStrings[25], encodedStrings[19]
					+ e.getMessage());
			return null;
		}

	}

	/**
	 * Test the device IP configuration. The device should reply
	 * with success if the configuration can be carried out.
	 * 
	 * @param info
	 *            the device whose configuration is being tested.
	 * @return return code indicative of the result of the request.
	 */
	public int testIpConfiguration(AidpDiscoverInfo info)
	{
		byte[] b;

		try
		{
			Trace.logInfo(encodedStrings[45],
					encodedStrings[46]);

			// Set data.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// Set device MAC address.
			byte tlv = Aidp.TEST_IP_REQUEST_FIELD_MAC_ADDRESS;
			dos.writeByte(tlv);
			byte[] mac = info.getMacAddress().getBytes();
			dos.writeShort(mac.length);
			dos.write(mac);

			// Set new device IP address.
			tlv = Aidp.TEST_IP_REQUEST_FIELD_IP_ADDRESS;
			dos.writeByte(tlv);
			byte[] device = info.getIpAddress().getBytes();
			dos.writeShort(device.length);
			dos.write(device);

			// Set new device mask.
			tlv = Aidp.TEST_IP_REQUEST_FIELD_SUBNET_MASK;
			dos.writeByte(tlv);
			byte[] mask = info.getSubnetMask().getBytes();
			dos.writeShort(mask.length);
			dos.write(mask);

			// Set new device gateway.
			tlv = Aidp.TEST_IP_REQUEST_FIELD_GATEWAY;
			dos.writeByte(tlv);
			byte[] gateway = info.getGateway().getBytes();
			dos.writeShort(gateway.length);
			dos.write(gateway);

			// Set terminator.
			tlv = (byte) 255;
			dos.writeByte(tlv);
			b = baos.toByteArray();

			// opCode, packet id
			Trace.logInfo(encodedStrings[45], encodedStrings[44]);
			b = sendAndReceive(Aidp.TEST_IP_REQUEST, b, false);

			// Process response:
			Trace.logInfo(encodedStrings[45],
					encodedStrings[28]);
			ByteArrayInputStream bais = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(bais);

			// Analyze TLV's until the return code is found
			int code = 4097;
			int type;
			while (true)
			{
				type = dis.readUnsignedByte();

				if (type == 0xff)
				{
					break;
				}

				if (type == Aidp.TEST_IP_REPLY_FIELD_STATUS)
				{
					dis.readUnsignedShort();
					code = dis.readUnsignedShort();
					break;
				}
				else
				{
					// Ignore TLV.
					Trace.logInfo(encodedStrings[45],
							encodedStrings[13] + type);
					dis.skipBytes(dis.readUnsignedShort());
				}
			}

			Trace.logInfo(encodedStrings[45], encodedStrings[31]
					+ code);
			return code;
		}
		catch (ExceptionNoValue e)
		{
			Trace.logInfo(encodedStrings[45],
					encodedStrings[30]);
			return 4096;
		}
		catch (IOException e)
		{
			// fatal error.
			Trace.logInfo(encodedStrings[45],
					encodedStrings[32]);
			return 4098;
		}
	}

	/**
	 * Test the device IP configuration. The device should reply
	 * with success if the configuration can be carried out.
	 * 
	 * @param options
	 *            bit flags selecting the fields that are sent.
	 * @param info
	 *            the device whose configuration is being tested.
	 * @return return code indicative of the result of the request.
	 */
	public int testIpConfiguration(int options, AidpDiscoverInfo info)
	{
		byte[] b;

		try
		{
			Trace.logInfo(encodedStrings[45],
					encodedStrings[46]);

			// Set data.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// Set device MAC address.
			byte tlv = Aidp.TEST_IP_REQUEST_FIELD_MAC_ADDRESS;
			dos.writeByte(tlv);
			byte[] mac = info.getMacAddress().getBytes();
			dos.writeShort(mac.length);
			dos.write(mac);

			// Set new device ip address
			if ((options & 0x01) == 1 || (options & 0x04) == 4)
			{
				tlv = Aidp.TEST_IP_REQUEST_FIELD_IP_ADDRESS;
				dos.writeByte(tlv);
				byte[] device = info.getIpAddress().getBytes();
				dos.writeShort(device.length);
				dos.write(device);
			}

			// Set new device mask
			if ((options & 0x01) == 1)
			{
				tlv = Aidp.TEST_IP_REQUEST_FIELD_SUBNET_MASK;
				dos.writeByte(tlv);
				byte[] mask = info.getSubnetMask().getBytes();
				dos.writeShort(mask.length);
				dos.write(mask);
			}
			// otherwise send the network prefix length
			else if ((options & 0x04) == 4 || (options & 0x08) == 8)
			{
				tlv = Aidp.TEST_IP_REQUEST_FIELD_SUBNET_MASK;
				dos.writeByte(tlv);
				byte[] mask = new byte[] { (byte) info
						.getNetworkPrefixLength() };
				dos.writeShort(mask.length);
				dos.write(mask);
			}
			// Set new device gateway
			if ((options & 0x01) == 1 || (options & 0x04) == 4)
			{
				tlv = Aidp.TEST_IP_REQUEST_FIELD_GATEWAY;
				dos.writeByte(tlv);
				byte[] gateway = info.getGateway().getBytes();
				dos.writeShort(gateway.length);
				dos.write(gateway);
			}

			// Send the options themselves
			if ((options & 0x02) == 2 || (options & 0x04) == 4
					|| (options & 0x08) == 8)
			{
				tlv = Aidp.TEST_IP_REQUEST_FIELD_ASSIGN_MODES;
				dos.writeByte(tlv);
				// 1 tlv * 1 byte
				dos.writeShort(1);

				dos.writeByte(options);
			}

			// Set terminator.
			tlv = (byte) 255;
			dos.writeByte(tlv);
			b = baos.toByteArray();

			// opCode, packet id
			Trace.logInfo(encodedStrings[45], encodedStrings[44]);

			// options 4 and 8 are sent over a multicast socket
			b = sendAndReceive(Aidp.TEST_IP_REQUEST, b, (options & 0x04) == 4 || (options & 0x08) == 8);

			// Process response:
			Trace.logInfo(encodedStrings[45],
					encodedStrings[28]);
			ByteArrayInputStream bais = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(bais);

			// Analyze TLV's until the return code is found
			int code = 4097;
			int type;
			while (true)
			{
				type = dis.readUnsignedByte();

				if (type == 0xff)
				{
					break;
				}

				if (type == Aidp.TEST_IP_REPLY_FIELD_STATUS)
				{
					dis.readUnsignedShort();
					code = dis.readUnsignedShort();
					break;
				}
				else
				{
					// Ignore TLV.
					Trace.logInfo(encodedStrings[45],
							encodedStrings[13] + type);
					dis.skipBytes(dis.readUnsignedShort());
				}
			}

			Trace.logInfo(encodedStrings[45], encodedStrings[31]
					+ code);
			return code;
		}
		catch (ExceptionNoValue e)
		{
			Trace.logInfo(encodedStrings[45],
					encodedStrings[30]);
			return 4096;
		}
		catch (IOException e)
		{
			// fatal error.
			Trace.logInfo(encodedStrings[45],
					encodedStrings[32]);
			return 4098;
		}
	}

	/**
	 * Configures the device IP address, mask and gateway.
	 * 
	 * @param info
	 *            the device whose configuration is being changed.
	 * @return return code indicative of the result of the request.
	 */
	public int setIpConfiguration(AidpDiscoverInfo info)
	{
		byte[] b;

		try
		{
			Trace.logInfo(encodedStrings[27],
					encodedStrings[29]);

			// Set data.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// Set device MAC address.
			byte tlv = Aidp.SET_IP_REQUEST_FIELD_MAC_ADDRESS;
			dos.writeByte(tlv);
			byte[] mac = info.getMacAddress().getBytes();
			dos.writeShort(mac.length);
			dos.write(mac);

			// Set new device IP address.
			tlv = Aidp.SET_IP_REQUEST_FIELD_IP_ADDRESS;
			dos.writeByte(tlv);
			byte[] device = info.getIpAddress().getBytes();
			dos.writeShort(device.length);
			dos.write(device);

			// Set new device mask.
			tlv = Aidp.SET_IP_REQUEST_FIELD_SUBNET_MASK;
			dos.writeByte(tlv);
			byte[] mask = info.getSubnetMask().getBytes();
			dos.writeShort(mask.length);
			dos.write(mask);

			// Set new device gateway.
			tlv = Aidp.SET_IP_REQUEST_FIELD_GATEWAY;
			dos.writeByte(tlv);
			byte[] gateway = info.getGateway().getBytes();
			dos.writeShort(gateway.length);
			dos.write(gateway);

			// Set terminator.
			tlv = (byte) 255;
			dos.writeByte(tlv);
			b = baos.toByteArray();

			// opCode, packet id
			Trace.logInfo(encodedStrings[27], encodedStrings[26]);
			b = sendAndReceive(Aidp.SET_IP_REQUEST, b, false);

			// Process response:
			Trace.logInfo(encodedStrings[27],
					encodedStrings[28]);
			ByteArrayInputStream bais = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(bais);

			// Analyze TLV's until the return code is found
			int code = 4097;
			int type;
			while (true)
			{
				type = dis.readUnsignedByte();

				if (type == 0xff)
				{
					break;
				}

				if (type == Aidp.SET_IP_REPLY_FIELD_STATUS)
				{
					dis.readUnsignedShort();
					code = dis.readUnsignedShort();
					break;
				}
				else
				{
					// Ignore TLV.
					Trace.logInfo(encodedStrings[27],
							encodedStrings[13] + type);
					dis.skipBytes(dis.readUnsignedShort());
				}
			}

			Trace.logInfo(encodedStrings[27],
					encodedStrings[31] + code);
			return code;
		}
		catch (ExceptionNoValue e)
		{
			Trace.logInfo(encodedStrings[27],
					encodedStrings[30]);
			return 4096;
		}
		catch (IOException e)
		{
			// fatal error.
			Trace.logInfo(encodedStrings[27],
					encodedStrings[32]);
			return 4098;
		}
	}

	/**
	 * Configures the device IP settings selected by the options.
	 * 
	 * @param options
	 *            bit flags selecting the fields that are sent.
	 * @param info
	 *            the device whose configuration is being changed.
	 * @return return code indicative of the result of the request.
	 */
	public int setIpConfiguration(int options, AidpDiscoverInfo info)
	{
		byte[] b;

		try
		{
			Trace.logInfo(encodedStrings[27],
					encodedStrings[29]);

			// Set data.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// Set device MAC address.
			byte tlv = Aidp.SET_IP_REQUEST_FIELD_MAC_ADDRESS;
			dos.writeByte(tlv);
			byte[] mac = info.getMacAddress().getBytes();
			dos.writeShort(mac.length);
			dos.write(mac);

			if ((options & 0x01) == 1 || (options & 0x04) == 4)
			{
				// Set new device ip address
				tlv = Aidp.SET_IP_REQUEST_FIELD_IP_ADDRESS;
				dos.writeByte(tlv);
				byte[] device = info.getIpAddress().getBytes();
				dos.writeShort(device.length);
				dos.write(device);
			}

			// set new device mask
			if ((options & 0x01) == 1)
			{
				tlv = Aidp.SET_IP_REQUEST_FIELD_SUBNET_MASK;
				dos.writeByte(tlv);
				byte[] mask = info.getSubnetMask().getBytes();
				dos.writeShort(mask.length);
				dos.write(mask);
			}
			// otherwise send the network prefix length
			else if ((options & 0x04) == 4 || (options & 0x08) == 8)
			{
				tlv = Aidp.SET_IP_REQUEST_FIELD_SUBNET_MASK;
				dos.writeByte(tlv);
				byte[] mask = new byte[] { (byte) info
						.getNetworkPrefixLength() };
				dos.writeShort(mask.length);
				dos.write(mask);
			}
			// Set new device gateway
			if ((options & 0x01) == 1 || (options & 0x04) == 4)
			{
				tlv = Aidp.SET_IP_REQUEST_FIELD_GATEWAY;
				dos.writeByte(tlv);
				byte[] device = info.getGateway().getBytes();
				dos.writeShort(device.length);
				dos.write(device);
			}

			// Send the options themselves
			if ((options & 0x02) == 2 || (options & 0x04) == 4
					|| (options & 0x08) == 8)
			{
				tlv = Aidp.SET_IP_REQUEST_FIELD_ASSIGN_MODES;
				dos.writeByte(tlv);
				// 1 tlv * 1 byte
				dos.writeShort(1);

				dos.writeByte(options);
			}

			// Set terminator.
			tlv = (byte) 255;
			dos.writeByte(tlv);
			b = baos.toByteArray();

			// opCode, packet id
			Trace.logInfo(encodedStrings[27], encodedStrings[26]);
			b = sendAndReceive(Aidp.SET_IP_REQUEST, b, (options & 0x04) == 4 || (options & 0x08) == 8);

			// Process response:
			Trace.logInfo(encodedStrings[27],
					encodedStrings[28]);
			ByteArrayInputStream bais = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(bais);

			// Analyze TLV's until the return code is found
			int code = 4097;
			int type;
			while (true)
			{
				type = dis.readUnsignedByte();

				if (type == 0xff)
				{
					break;
				}

				if (type == Aidp.SET_IP_REPLY_FIELD_STATUS)
				{
					dis.readUnsignedShort();
					code = dis.readUnsignedShort();
					break;
				}
				else
				{
					// Ignore TLV.
					Trace.logInfo(encodedStrings[27],
							encodedStrings[13] + type);
					dis.skipBytes(dis.readUnsignedShort());
				}
			}

			Trace.logInfo(encodedStrings[27],
					encodedStrings[31] + code);
			return code;
		}
		catch (ExceptionNoValue e)
		{
			Trace.logInfo(encodedStrings[27],
					encodedStrings[30]);
			return 4096;
		}
		catch (IOException e)
		{
			// fatal error.
			Trace.logInfo(encodedStrings[27],
					encodedStrings[32]);
			return 4098;
		}
	}

	/**
	 * Sends a SNMP GET request for one variable binding.
	 * 
	 * @param vb
	 *            the variable binding, updated with the response.
	 * @return true if the operation succeeded.
	 */
	public boolean snmpGet(VarBind vb)
	{
		return performSnmp(vb, AidpSession.SNMP_RequestType_GET);
	}

	/**
	 * Sends a SNMP GET_NEXT request for one variable binding.
	 * 
	 * @param vb
	 *            the variable binding, updated with the response.
	 * @return true if the operation succeeded.
	 */
	public boolean snmpGetNext(VarBind vb)
	{
		return performSnmp(vb, AidpSession.SNMP_RequestType_GET_NEXT);
	}

	/**
	 * Sends a SNMP GET request for a set of oids.
	 */
	public boolean snmpGet(VarBind[] vbs)
	{
		return performSnmpBatch(vbs, AidpSession.SNMP_RequestType_GET);
	}

	/**
	 * Sends a SNMP GET_NEXT request for a set of oids.
	 */
	public boolean snmpGetNext(VarBind[] vbs)
	{
		return performSnmpBatch(vbs, AidpSession.SNMP_RequestType_GET_NEXT);
	}

	/**
	 * Auxiliary method for the snmpGet/snmpGetNext methods
	 */
	private boolean performSnmp(VarBind vb, int type)
	{
		try
		{
			VarBindList vbl = new VarBindList();
			vbl.addVarBind(vb);
			SnmpRequest request = new SnmpRequest(vbl, null, "", type, 0, 0); //$NON-NLS-1$
			int result = snmpRequest(request);
			if (result != SNMP_ERR_NOERROR
					|| request.getErrorStatus() != SNMP_ERR_NOERROR)
			{
				Trace.logError(encodedStrings[35], encodedStrings[33]
						+ result + encodedStrings[36]
						+ request.getErrorStatusMessage());
				return false;
			}
			VarBindList replyList = request.getVarBindList();
			if (replyList.size() == 1)
			{
				vb.copyFrom(replyList.varbindAt(0));
				return true;
			}
			else
			{
				Trace.logError(encodedStrings[35], encodedStrings[37]);
				return false;
			}
		}
		catch (Exception e)
		{
			Trace.logError(encodedStrings[35], encodedStrings[34], e);
			return false;
		}
	}

	private boolean performSnmpBatch(VarBind[] vbs, int type)
	{
		try
		{
			VarBindList vbl = new VarBindList();
			for (int i = 0; i < vbs.length; i++)
			{
				vbl.addVarBind(vbs[i]);
			}

			SnmpRequest request = new SnmpRequest(vbl, null, "", type, 0, 0); //$NON-NLS-1$
			int result = snmpRequest(request);
			if (result != SNMP_ERR_NOERROR
					|| request.getErrorStatus() != SNMP_ERR_NOERROR)
			{
				Trace.logError(encodedStrings[35], encodedStrings[33]
						+ result + encodedStrings[36]
						+ request.getErrorStatusMessage());
				return false;
			}

			VarBindList replyList = request.getVarBindList();
			if (vbl.size() == replyList.size())
			{
				for (int i = 0; i < vbl.size(); i++)
				{
					vbs[i].copyFrom(replyList.varbindAt(i));
				}
				return true;
			}
			else
			{
				Trace.logError(encodedStrings[35], encodedStrings[37]);
				return false;
			}
		}
		catch (Exception e)
		{
			Trace.logError(encodedStrings[35], encodedStrings[34], e);
			return false;
		}
	}

	public int snmpRequest(SnmpRequest request)
	{
		// Set of TLV's
		byte[] tlvs;
		byte tlvData;
		try
		{
			Trace.logInfo(encodedStrings[50],
					encodedStrings[29]);

			// Set data.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			VarBindList vblist = request.getVarBindList();
			for (int i = 0; i < vblist.size(); i++)
			{

				byte[] enc = ThreadAsmpSession.encodeAsmpAidpVarBindField(vblist
						.varbindAt(i));
				tlvData = Aidp.SNMP_REQUEST_FIELD_VARBIND;
				dos.writeByte(tlvData);
				dos.writeShort(enc.length);
				dos.write(enc);
			}

			// Set terminator.
			tlvData = (byte) 0xff;
			dos.writeByte(tlvData);
			tlvs = baos.toByteArray();

			// Map the request type to the Aidp opCode.
			int opCode;

			if (request.getRequestType() == AidpSession.SNMP_RequestType_GET)
			{
				opCode = Aidp.SNMP_GET_REQUEST;
			}
			else if (request.getRequestType() == AidpSession.SNMP_RequestType_GET_NEXT)
			{
				opCode = Aidp.SNMP_GETNEXT_REQUEST;
			}
			else
			{
				Trace.logError(encodedStrings[50],
						encodedStrings[51] + request.getRequestId());
				request.setErrorStatus(SNMP_ERR_GENERAL);
				return SNMP_ERR_GENERAL;
			}

			// send and receive.
			Trace.logInfo(encodedStrings[50],
					encodedStrings[52]);
			tlvs = sendAndReceive(opCode, tlvs, false);

			// Process response:
			Trace.logInfo(encodedStrings[50],
					encodedStrings[28]);
			ByteArrayInputStream bais = new ByteArrayInputStream(tlvs);
			DataInputStream dis = new DataInputStream(bais);

			// Analyze TLV's
			int returnCode = 4097;
			int errorIndex = 0;
			int type;
			VarBindList resultList = new VarBindList();
			while (true)
			{
				type = dis.readUnsignedByte();

				if (type == 0xff)
				{
					break;
				}

				// Parse generic return code.
				if (type == Aidp.SNMP_REPLY_FIELD_ERROR_STATUS)
				{
					dis.readUnsignedShort();
					returnCode = dis.readUnsignedShort();
					request.setErrorStatus(returnCode);
					continue;
				}

				// Parse error index.
				if (type == Aidp.SNMP_REPLY_FIELD_ERROR_INDEX)
				{
					dis.readUnsignedShort();
					errorIndex = dis.readUnsignedShort();
					request.setErrorIndex(errorIndex);
					continue;
				}

				// Parse the Asn Encoded Varbind field.
				if (type == Aidp.SNMP_REPLY_FIELD_VARBIND)
				{
					int length = dis.readUnsignedShort();
					byte[] encVarBind = new byte[length];
					dis.readFully(encVarBind);
					try
					{
						resultList.addVarBind(ThreadAsmpSession.decodeAsmpAidpVarBindField(encVarBind));
						request.setNewVarBindList(resultList);
					}
					catch (Exception e)
					{

						request.setErrorStatus(SNMP_ERR_GENERAL);
						return SNMP_ERR_GENERAL;
					}
					continue;
				}

				// Ignore TLV.
				Trace.logInfo(encodedStrings[50],
						encodedStrings[13] + type);
				dis.skipBytes(dis.readUnsignedShort());
			}

			Trace.logInfo(encodedStrings[50],
					encodedStrings[49] + returnCode);

			// Codes above the SNMP range are reported as a general error.
			if (returnCode != AIDP_RETURN_CODE_OK)
			{
				if (returnCode <= SNMP_ERR_GENERAL)
				{
					request.setErrorStatus(returnCode);
					return returnCode;
				}
				request.setErrorStatus(SNMP_ERR_GENERAL);
			}

			return returnCode;
		}
		catch (IOException e)
		{
			// fatal error.
			Trace.logInfo(encodedStrings[50],
					encodedStrings[32]);
			request.setErrorStatus(SNMP_ERR_GENERAL);
			return 4098;
		}
		catch (ExceptionInvalidIndex e)
		{
			// fatal error.
			Trace.logError(encodedStrings[50],
					encodedStrings[48]);
			request.setErrorStatus(SNMP_ERR_GENERAL);
			return 4097;
		}
		catch (ExceptionNoValue e)
		{
			// fatal error.
			Trace.logError(encodedStrings[50],
					encodedStrings[30]);
			request.setErrorStatus(SNMP_ERR_GENERAL);
			return 4096;
		}
	}

	/**
	 * Method that returns the unique sequence order
	 * 
	 * @return unique sequence
	 */
	private synchronized static int nextSequence()
	{
		if (sequence == Aidp.MAX_SEQUENCE)
		{
			sequence = 0;
		}

		// Return the next sequence order
		return ++sequence;
	} // end nextSequence

	/**
	 * Sends a request and waits for the matching response, retrying up to
	 * three times.
	 * 
	 * @param opCode
	 *            the request opcode
	 * @param b
	 *            the request payload
	 * @param isMulticast
	 *            true to use a multicast socket
	 * @return the response payload
	 * @throws ExceptionNoValue
	 *             if no valid response was received
	 */
	private byte[] sendAndReceive(int opCode, byte[] b, boolean isMulticast)
			throws IOException, ExceptionNoValue
	{
		Trace.logInfo(encodedStrings[21], encodedStrings[2]);
		DatagramSocket socket;
		if (isMulticast)
		{
			socket = new MulticastSocket(IP_PORT);
			((MulticastSocket) socket).setTimeToLive(timeToLive);
			socket.setSoTimeout(readTimeout);
		}
		else
		{
			socket = new DatagramSocket();
			socket.setSoTimeout(readTimeout);
		}
		Trace.logInfo(encodedStrings[21], encodedStrings[17]);
		Trace.logInfo(encodedStrings[21], encodedStrings[63] + opCode);
		int MAX_RESENDS = 3;

		// write sequence to the byte array
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		int sequence = nextSequence();

		byte sc = 1;
		dos.writeByte(sc);
		dos.writeBytes(encodedStrings[21]);
		dos.writeShort(sequence);

		sc = (byte) opCode; // Opcode
		dos.writeByte(sc);

		dos.writeInt(b.length);
		dos.write(b);

		// Set the termination byte of command packet
		sc = Aidp.TERMINATOR;
		dos.writeByte(sc);

		// Send packet.
		byte[] packetData = baos.toByteArray();
		DatagramPacket dgram = new DatagramPacket(packetData, packetData.length,
				address, IP_PORT);

		// log the payload which we are going to send
		AsnOctetString output = new AsnOctetString(b);
		Trace.logInfo(encodedStrings[65], encodedStrings[68]
				+ output.getStringValue());

		// Send with retries.
		for (int resends = 0; resends < MAX_RESENDS; resends++)
		{
			DatagramPacket response;
			try
			{
				if (resends > 0)
				{
					Trace.logInfo(encodedStrings[21], encodedStrings[61] + resends
							+ encodedStrings[67]);
				}
				else
				{
					Trace.logInfo(encodedStrings[21], encodedStrings[58]);
				}

				// Send packet
				Trace.logInfo(encodedStrings[21], encodedStrings[57]
						+ opCode);
				socket.send(dgram);
				Trace.logInfo(encodedStrings[21], encodedStrings[59]
						+ opCode);

				// Wait response.
				Trace.logInfo(encodedStrings[21], encodedStrings[66] + readTimeout
						+ encodedStrings[60]);
				b = new byte[Aidp.MAX_SIZE];
				response = new DatagramPacket(b, Aidp.MAX_SIZE, address, IP_PORT);
				socket.receive(response);
				Trace.logInfo(encodedStrings[21], encodedStrings[0]);
			}
			catch (InterruptedIOException e)
			{
				Trace.logInfo(encodedStrings[21], encodedStrings[14]);
				continue;
			}
			catch (IOException e)
			{
				Trace.logError(encodedStrings[21], encodedStrings[18]
						+ e.getMessage());
				continue;
			}

			// Decode
			byte[] data = response.getData();

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);

			// Check Ok byte at offset=0
			if (dis.readByte() != SC_OK)
			{
				Trace.logError(encodedStrings[21], encodedStrings[5]);
				continue;
			}

			// Check the packet tag at offset=1
			byte[] holder = new byte[4];
			dis.readFully(holder, 0, 4);
			if (!(new String(holder)).equalsIgnoreCase(encodedStrings[21]))
			{
				Trace.logError(encodedStrings[21], encodedStrings[9]);
				continue;
			}

			// Check sequence code at offsets=5,6
			int id = dis.readUnsignedShort();
			if (id != sequence)
			{
				Trace.logInfo(encodedStrings[21], encodedStrings[11]);
				continue;
			}

			// Check the response opcode
			int responseOpCode = dis.readUnsignedByte();
			if (responseOpCode != (opCode | 0x80))
			{
				Trace.logError(encodedStrings[21], encodedStrings[64]
						+ responseOpCode);
				continue;
			}

			// Get the total space used by this message
			// Used for boundary checking.
			int messageSize = dis.readInt();
			if (messageSize > Aidp.MAX_SIZE)
			{
				Trace.logError(encodedStrings[21], encodedStrings[62]);
				continue;
			}

			byte[] payload = new byte[messageSize];
			dis.readFully(payload);
			output = new AsnOctetString(payload);
			Trace.logInfo(encodedStrings[69], encodedStrings[68]
					+ output.getStringValue());

			socket.close();
			return payload;

		} // end for(resend)

		socket.close();
		Trace.logInfo(encodedStrings[21], encodedStrings[62]);
		throw new ExceptionNoValue();
	}

	/**
	 * Sets the read timeout of the session; values outside 4000..40000 reset
	 * it to 10000.
	 * 
	 * @param readTimeout
	 *            the timeout in milliseconds
	 */
	public void setReadTimeout(int readTimeout)
	{

		// Check limits
		if (readTimeout < 4000 || readTimeout > 40000)
		{
			readTimeout = 10000;
		}
		this.readTimeout = readTimeout;

	}

	// ////////////////////
	// Test
	// ///////////////////

	public static void main(String args[])
	{
		try
		{
			AidpSession ac = new AidpSession(InetAddress.getByName(encodedStrings[55]));
			InetAddress device = InetAddress.getByName(encodedStrings[56]);
			device.getHostAddress();
			ac.discoverIPV6(device, 64);

			ac.discoverIPV6();
		}
		catch (Exception e)
		{
		}
	}

	/* Protect strings */
	private static String decodeString(char[] s)
	{
		int length = s.length;
		for (int i = 0; i < length; i++)
		{
			int c = (int) s[i];
			int x;

			switch (i % 5)
			{
				case 0:
					x = 0x38;
					break;
				case 1:
					x = 0x78;
					break;
				case 2:
					x = 0x43;
					break;
				case 3:
					x = 0x77;
					break;
				default:
					x = 0x5f;
					break;
			} // switch(i...
			s[i] = (char) (c ^ x);
		} // for

		return new String(s).intern();
	} // decodeString

	/* Converts the string to characters, altering single-character strings */
	private static char[] xorChars(String s)
	{
		char[] c = s.toCharArray();
		if (c.length == 1)
		{
			c[0] ^= 0x5f;
		}

		return c;
	} // xorChars

	/**
	 * Sequence counter, used to match responses to requests.
	 */
	private static int sequence;

	// Global table to hold encoded strings
	private static String[] encodedStrings = {
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars("")),
			decodeString(AidpSession.xorChars("")), decodeString(AidpSession.xorChars(""))};

	static
	{
		sequence = 0;
	}

	// Aidp port
	private static final int IP_PORT = 3211;

	// Response Return Code
	private static final int SC_OK = 1;

	// Snmp stuff
	private static final int SNMP_ERR_NOERROR = 0;

	private static final int AIDP_RETURN_CODE_OK = 0;
	private static final int SNMP_RequestType_GET = 160;
	private static final int SNMP_RequestType_GET_NEXT = 161;
	private static final int SNMP_ERR_GENERAL = 5;

}
