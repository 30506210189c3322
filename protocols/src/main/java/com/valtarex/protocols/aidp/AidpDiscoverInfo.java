package com.valtarex.protocols.aidp;

import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;

/**
 * What a device reports in its AIDP discovery reply, and the settings that an
 * IP configuration test or set request sends to it.
 */
public class AidpDiscoverInfo
{
	/**
	 * The port field of the reply.
	 */
	private int macPort;

	/**
	 * MAC address of the device.
	 */
	private MacAddress macAddress;

	/**
	 * IP address of the device.
	 */
	private IpAddress ipAddress;

	/**
	 * IP subnet mask of the device.
	 */
	private IpAddress subnetMask;

	/**
	 * Default gateway of the device.
	 */
	private IpAddress gateway;

	/**
	 * Device type (model) of the device.
	 */
	private String deviceType;

	/**
	 * Network prefix length of the device address.
	 */
	private int networkPrefixLength;

	/**
	 * The supported modes field of the reply.
	 */
	private byte supportedModes;

	/**
	 * Class constructor for a reply that reports no device type and no
	 * supported modes.
	 */
	AidpDiscoverInfo(int macPort, MacAddress macAddress, IpAddress ipAddress,
			IpAddress gateway, IpAddress subnetMask)
	{
		this(macPort, macAddress, ipAddress, gateway, subnetMask, null, 64,
				(byte) 1);
	}

	/**
	 * Class constructor.
	 * 
	 * @param macPort
	 *            the port field of the reply
	 * @param macAddress
	 *            MAC address of the device
	 * @param ipAddress
	 *            IP address of the device
	 * @param gateway
	 *            default gateway of the device
	 * @param subnetMask
	 *            IP subnet mask of the device
	 * @param deviceType
	 *            device type of the device
	 * @param networkPrefixLength
	 *            network prefix length of the device address
	 * @param supportedModes
	 *            the supported modes field of the reply
	 */
	public AidpDiscoverInfo(int macPort, MacAddress macAddress,
			IpAddress ipAddress, IpAddress gateway, IpAddress subnetMask,
			String deviceType, int networkPrefixLength, byte supportedModes)
	{
		this.macPort = macPort;
		this.macAddress = macAddress;
		this.ipAddress = ipAddress;
		this.subnetMask = subnetMask;
		this.gateway = gateway;
		this.deviceType = deviceType;
		this.networkPrefixLength = networkPrefixLength;
		this.supportedModes = supportedModes;
	}

	public MacAddress getMacAddress()
	{
		return macAddress;
	}

	public IpAddress getIpAddress()
	{
		return ipAddress;
	}

	public IpAddress getSubnetMask()
	{
		return subnetMask;
	}

	public IpAddress getGateway()
	{
		return gateway;
	}

	public int getNetworkPrefixLength()
	{
		return networkPrefixLength;
	}
}
