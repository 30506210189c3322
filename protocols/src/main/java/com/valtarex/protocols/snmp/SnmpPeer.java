package com.valtarex.protocols.snmp;

import java.net.InetAddress;

/**
 * This class encapsulates an SNMP peer, such as a particular unit on the
 * network.
 * 
 */
public class SnmpPeer {
    // Configurable Defaults
    private static final int defaultTimeout = Integer.parseInt(System.getProperty(
            SnmpPeer.unscrambleToString(SnmpPeer
                    .toScrambledChars("")), Integer.toString(8000)));

    public static final int DEFAULT_RETRIES = Integer.parseInt(System
            .getProperty(SnmpPeer.unscrambleToString(SnmpPeer
                    .toScrambledChars("")), Integer.toString(2)));

    public static final String DEFAULT_COMMUNITY = System
            .getProperty(SnmpPeer.unscrambleToString(SnmpPeer
                    .toScrambledChars("")), SnmpPeer
                    .unscrambleToString(SnmpPeer.toScrambledChars("")));

    // Member Variables
    private int timeout = defaultTimeout;

    private int retryCount = DEFAULT_RETRIES;

    private String community = DEFAULT_COMMUNITY;

    private String writeCommunity = null;

    private InetAddress address;

    /**
     * Creates a new instance of SnmpPeer.
     * <p>
     * 
     * @param address
     *            Hostname or IP address of this peer object
     */
    public SnmpPeer(InetAddress address) {
        this.address = address;
    }

    /**
     * Gets the timeout value to be used for this peer
     * <p>
     * 
     * @return int - timeout in milliseconds
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Sets the timeout value to be used for this peer
     * <p>
     * 
     * @param timeout
     *            timeout in milliseconds
     * @return void
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Gets the retry count to be used for this peer
     * <p>
     * 
     * @return int - retry count
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Sets the retry count to be used for this peer
     * <p>
     * 
     * @param retryCount
     *            number of times to retry a request
     * @return void
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Gets the community name to use with this peer
     * <p>
     * 
     * @return String - community name
     */
    public String getCommunity() {
        return community;
    }

    /**
     * Sets the community name to use with this peer
     * <p>
     * 
     * @param community
     *            name of the community to be used
     * @return void
     */
    public void setCommunity(String community) {
        this.community = community;
    }

    /**
     * Gets the community name to use with this peer for write setting
     * <p>
     * 
     * @return String - community name
     */
    public String getWriteCommunity() {
        if (writeCommunity != null)
            return writeCommunity;
        return community;
    }

    /**
     * Sets the community name to use with this peer for write settings
     * <p>
     * 
     * @param community
     *            name of the community to be used
     * @return void
     */
    public void setWriteCommunity(String community) {
        this.writeCommunity = community;
    }

    /**
     * Gets the currently configured address for this SnmpPeer
     * <p>
     * 
     * @return InetAddress - address of this peer
     */
    public InetAddress getAddress() {
        return address;
    }

    /**
     * Sets the address for this SnmpPeer
     * <p>
     * 
     * @param address
     *            InetAddress
     * @return void
     */
    public void setAddress(InetAddress address) {
        this.address = address;
    }

	private static char[] toScrambledChars(String s)
    {
        char [] buf = s.toCharArray();
    	if (buf.length == 1) buf[0] ^= 0xC;
        return buf;
    }
    
    private static String unscrambleToString(char [] c)
    {
        for (int i = 0; i < c.length; i++)
        {
            switch (i % 5)
            {
                case 0: c[i] ^= 12; break;
                case 1: c[i] ^= 118; break;
                case 2: c[i] ^= 54; break;
                case 3: c[i] ^= 127; break;
                default: c[i] ^= 12; break;
            }
        }
        return new String(c).intern();
    }
}
