package com.valtarex.protocols.snmp;

import java.net.InetAddress;

/**
 * This class encapsulates all the data for a particular set of varbinds and the
 * parameters necessary to send that list to the remote peer. It also provides
 * access for setting and retrieving the result of that exchange.
 * 
 */
public class SnmpRequest {
    // Static Variables
    private static int requestIdCounter = 0;

    // Member Variables
    protected InetAddress m_addr;

    protected String m_szCommunity;

    protected int m_nTimeout;

    protected int m_nRetries;

    protected VarBindList m_vblist;

    protected int m_nRequestType;

    protected int m_nRequestId;

    protected int m_nErrorStatus;

    protected int m_nErrorIndex;

    protected boolean m_bResponse;

    protected String m_szUsername = null;

    private static String[] errorMessages = new String[9];
    
	static {
		errorMessages[1] = unscrambleToString(toScrambledChars(""));
		errorMessages[0] = unscrambleToString(toScrambledChars(""));
		errorMessages[5] = unscrambleToString(toScrambledChars(""));
		errorMessages[7] = unscrambleToString(toScrambledChars(""));
		errorMessages[8] = unscrambleToString(toScrambledChars(""));
		errorMessages[2] = unscrambleToString(toScrambledChars(""));
		errorMessages[6] = unscrambleToString(toScrambledChars(""));
		errorMessages[4] = unscrambleToString(toScrambledChars(""));
		errorMessages[3] = unscrambleToString(toScrambledChars(""));
	}
    
    /**
     * Creates a new instance of SnmpRequest.
     * <p>
     * 
     * @param vblist
     *            Varbind List for this request
     * @param addr
     *            Target host address
     * @param szCommunity
     *            Community to be used for this request.
     * @param nTimeout
     *            Timeout value for this request.
     * @param nType
     *            Request type
     */
    public SnmpRequest(VarBindList vblist, InetAddress addr,
            String szCommunity, int nType, int nTimeout, int nRetries) {
        m_addr = addr;
        m_vblist = vblist;
        m_szCommunity = szCommunity;
        m_nTimeout = nTimeout;
        m_nRetries = nRetries;
        m_nRequestType = nType;
        m_nRequestId = nextRequestId();
        m_nErrorStatus = 0;
        m_nErrorIndex = 0;
        m_bResponse = false;
    }

    /**
     * Get the error status of the request
     * <p>
     * 
     * @return int - error status
     */
    public int getErrorStatus() {
        return m_nErrorStatus;
    }

    /**
     * Get the error status message of the request
     * <p>
     * 
     * @return String - error status message
     */
    public String getErrorStatusMessage() {
        switch (m_nErrorStatus) {
        case SnmpErrorStatus.NORESOURCE:
            return errorMessages[3];
        case SnmpErrorStatus.TIMEOUT:
            return errorMessages[4];
        case SnmpErrorStatus.NOERROR:
            return errorMessages[1];
        case SnmpErrorStatus.NOSUCHNAME:
            return errorMessages[5] + m_nErrorIndex;
        case SnmpErrorStatus.BADVALUE:
            return errorMessages[7] + m_nErrorIndex;
        case SnmpErrorStatus.READONLY:
            return errorMessages[8] + m_nErrorIndex;
        case SnmpErrorStatus.GENERR:
            return errorMessages[2] + m_nErrorIndex;
        case SnmpErrorStatus.TOOBIG:
            return errorMessages[0];
        }
        return errorMessages[6] + m_nErrorIndex;
    }

    /**
     * Set the error status of the request
     * <p>
     * 
     * @param nErrorStatus
     *            Error status of type int
     * @return void
     */
    public void setErrorStatus(int nErrorStatus) {
        m_nErrorStatus = nErrorStatus;
    }

    /**
     * Get the error index
     * <p>
     * 
     * @return int - Error index
     */
    public int getErrorIndex() {
        return m_nErrorIndex;
    }

    /**
     * Set the error index
     * <p>
     * 
     * @param nErrorIndex
     *            Error index
     * @return void
     */
    public void setErrorIndex(int nErrorIndex) {
        m_nErrorIndex = nErrorIndex;
    }

    /**
     * Get the list of varbinds associated with this request
     * <p>
     * 
     * @return VarBindList
     */
    public VarBindList getVarBindList() {
        return m_vblist;
    }

    /**
     * Get the community name of this request
     * <p>
     * 
     * @return String - Community
     */
    public String getCommunity() {
        return m_szCommunity;
    }

    /**
     * Get the remote address of this request
     * <p>
     * 
     * @return Address
     */
    public InetAddress getAddress() {
        return m_addr;
    }

    /**
     * Get the SNMP RequestId for this request
     * <p>
     * 
     * @return int - RequestId
     */
    public int getRequestId() {
        return m_nRequestId;
    }

    /**
     * Get the request type
     * <p>
     * 
     * @return int - Request type
     */
    public int getRequestType() {
        return m_nRequestType;
    }

    /**
     * Set the request type
     * <p>
     * 
     * @param nRequestType
     *            Request type
     * @return void
     */
    public void setRequestType(int nRequestType) {
        m_nRequestType = nRequestType;
    }

    /**
     * Get the timeout value for this request
     * <p>
     * 
     * @return int - Timeout
     */
    public int getTimeout() {
        return m_nTimeout;
    }

    /**
     * Get the retry count for this request
     * <p>
     * 
     * @return int - Retry count
     */
    public int getRetries() {
        return m_nRetries;
    }

    /**
     * Set a new VarBindList for this request
     * <p>
     * 
     * @param vblist
     *            Varbind List
     * @return void
     */
    public void setNewVarBindList(VarBindList vblist) {
        m_nRequestId = nextRequestId();
        m_nErrorStatus = 0;
        m_nErrorIndex = 0;
        m_bResponse = false;
        m_vblist = vblist;
    }

    /*
     * Copies the error status, error index and varbind list of the response
     * into this request and marks the response as available.
     */
    public void setResponse(GetResponse response) {
        // Set Error Status from Response
        m_nErrorStatus = response.getErrorStatus();

        // Set Error Index from Response
        m_nErrorIndex = response.getErrorIndex();

        // Save the VarBindList
        m_vblist = response.getVarBindList();

        m_bResponse = true;
    }

    public boolean isResponseAvailable() {
        return m_bResponse;
    }

    /**
     * Get the username of this request
     */
    public String getUsername() {
        return m_szUsername;
    }

    /**
     * Set the username of this request
     */
    public void setUsername(String username) {
        m_szUsername = username;
    }

    private static synchronized int nextRequestId() {
        return requestIdCounter++;
    }
    
    private static char[] toScrambledChars(String s)
    {
        char [] buf = s.toCharArray();
    	if (buf.length == 1) buf[0] ^= 0x32;
        return buf;
    }
    
    private static String unscrambleToString(char [] c)
    {
        for (int i = 0; i < c.length; i++)
        {
            switch (i % 5)
            {
                case 0: c[i] ^= 37; break;
                case 1: c[i] ^= 84; break;
                case 2: c[i] ^= 41; break;
                case 3: c[i] ^= 51; break;
                default: c[i] ^= 50; break;
            }
        }
        return new String(c).intern();

    }

}
