package com.valtarex.protocols.snmp;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Holds the one SNMP socket and the one response matcher of the process.
 */
public class ThreadSnmpService
{
    private static DatagramSocket socket;
    private static ResponseMatcher matcher;

    /**
     * Starts the matcher with its sender and receiver threads, once.
     */
    public static synchronized void startup() throws SocketException
    {
        if (matcher == null)
        {
            matcher = new ResponseMatcher(new AccessTag());
        }
    }

    static synchronized ResponseMatcher getMatcher()
    {
        return matcher;
    }

    static synchronized DatagramSocket getSocket()
    {
        return socket;
    }

    static synchronized void setSocket(DatagramSocket datagramSocket)
    {
        socket = datagramSocket;
    }
}
