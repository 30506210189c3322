package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.AsnObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An ADSAP2 server class.
 * <p>
 * The Adsap2Server class implements a multithreaded server for the ADSAP2 protocol.
 */
public class Adsap2Server implements InterfaceAdsap2, Runnable {

    /**
     * Interface for a request handler.
     */
    InterfaceAdsap2RequestHandler requestHandler;

    /**
     * Private keys used in Adsap2Server.
     */
    private ArrayList keys;
    
    /**
     * Certificates used in Adsap2Server.
     */
    private ArrayList certificates;

    /**
     * The port number on which the ADSAP2 server is listening.
     */
    private int port;

    /**
     * An array containing the names of ciphers (in order of priority) supported by this ADSAP2 server.
     */
    private String[] ciphers;

    /**
     * The amount of time, in milliseconds, to wait before timing out an idle connection.
     */
    private long inactivityTimeout;

    /**
     * The worker thread run by this service.
     */
    private Thread serverThread;

    /**
     * An object used to monitor accept requests.
     */
    protected final SessionStateMonitor m_AcceptMonitor;

    /**
     * The socket used to accept incoming connections.
     */
    private ServerSocket serverSocket;

    /**
     * The thread used to perform maintenance, such as closing idle connections.
     */
    private MaintenanceThread inactivityTimer;

    /**
     * The list of active connections from clients.
     */
    private Vector connections;

    /**
     * Constructs an instance of the ADSAP2 server.
     * 
     * @param keys
     * @param certs
     * @param requestHandler
     * @throws ExceptionRequestFailed
     */
    public Adsap2Server(ArrayList keys, ArrayList certs, InterfaceAdsap2RequestHandler requestHandler) throws ExceptionRequestFailed {
        boolean initialFlag = Adsap2Message.singleRecord;
    	this.requestHandler = null;
        this.keys = null;
        this.certificates = null;
        this.port = 3871;
        this.ciphers = ADSAP2_CIPHERS;
        this.inactivityTimeout = Long.parseLong(System.getProperty(encodedStrings[11], encodedStrings[10]));
        this.serverThread = null;
        this.m_AcceptMonitor = new SessionStateMonitor(this);
        this.serverSocket = null;
        this.inactivityTimer = null;
        this.connections = new Vector();

        if (keys.size() != certs.size()) {
            Trace.logError(encodedStrings[0], encodedStrings[9]);
            throw new ExceptionRequestFailed();
        }

        this.keys = new ArrayList();
        this.keys.addAll(keys);
        this.certificates = new ArrayList();
        certificates.addAll(certs);
        this.requestHandler = requestHandler;

        if (AsnObject.toggleFlag) {
            Adsap2Message.singleRecord = !initialFlag;
        }

    }

    /**
     * Constructs an instance of the ADSAP2 server.
     * 
     * @param key
     * @param cert
     * @param requestHandler
     */
    public Adsap2Server(PrivateKey key, X509Certificate[] cert,
            InterfaceAdsap2RequestHandler requestHandler) {
        this.requestHandler = null;
        this.keys = null;
        this.certificates = null;
        this.port = 3871;
        this.ciphers = ADSAP2_CIPHERS;
        this.inactivityTimeout = Long.parseLong(System.getProperty(encodedStrings[11], encodedStrings[10]));
        this.serverThread = null;
        this.m_AcceptMonitor = new SessionStateMonitor(this);
        this.serverSocket = null;
        this.inactivityTimer = null;
        this.connections = new Vector();

        this.keys = new ArrayList();
        this.keys.add(key);
        
        this.certificates = new ArrayList();
        this.certificates.add(cert);
        
        this.requestHandler = requestHandler;
    }

    /**
     * Sets the port on which this ADSAP2 server will listen.
     * 
     * @param newPort
     * @throws ExceptionRequestFailed
     */
    public void setPort(int newPort) throws ExceptionRequestFailed {
        if (this.isServiceActive() == true) {
            Trace.logError(encodedStrings[0], encodedStrings[1]);
            throw new ExceptionRequestFailed();
        }

        this.port = newPort;
    }

    /**
     * Sets the ciphers (in order of priority) supported by this ADSAP2 server.
     * 
     * @param newCiphers
     * @throws ExceptionRequestFailed
     */
    public void setCiphers(String[] newCiphers) throws ExceptionRequestFailed {
        if (this.isServiceActive() == true) {
            Trace.logError(encodedStrings[0], encodedStrings[4]);
            throw new ExceptionRequestFailed();
        }
        
        this.ciphers = newCiphers;
    }

    /**
     * Sets the amount of time, in milliseconds, to wait before closing an idle connection.
     * 
     * @param newInactivityTimeout
     * @throws ExceptionRequestFailed
     */
    public void setInactivityTimeout(long newInactivityTimeout)
            throws ExceptionRequestFailed {
        if (this.isServiceActive() == true) {
            Trace.logError(encodedStrings[0], encodedStrings[3]);
            throw new ExceptionRequestFailed();
        }
        
        this.inactivityTimeout = newInactivityTimeout;
    }

    /**
     * Sets the request handler for this ADSAP2 server.
     * 
     * @param newRequestHandler
     * @throws ExceptionRequestFailed
     */
    public void setRequestHandler(InterfaceAdsap2RequestHandler newRequestHandler)
            throws ExceptionRequestFailed {
        if (this.isServiceActive() == true) {
            Trace.logError(encodedStrings[0], encodedStrings[24]);
            throw new ExceptionRequestFailed();
        }
        
        this.requestHandler = newRequestHandler;
    }

    /**
     * Indicates whether the server is currently running.
     * 
     * @return <code>true</code> if the server is currently running, <code>false</code> otherwise.
     */
    public synchronized boolean isServiceActive() {
        if ((serverThread == null) && (serverSocket == null)) {
            return false;
        }
        
        return true;
    }

    /**
     * Stops the server if it is currently running.
     */
    public synchronized void stopService() {
        Trace.logInfo(encodedStrings[0], encodedStrings[15]);
        Thread temp = serverThread;
        serverThread = null;

        if (temp != null) {
        	// Interrupt the worker thread if it is running.
        	temp.interrupt();
        }

        this.closeServerSocket();

        if (temp != null) {
        	// Wait for the worker thread to die.
            Trace.logInfo(encodedStrings[0], encodedStrings[16]);
            
            try {
                // Wait for the worker thread to die.
                temp.join();
            }
            
            catch (InterruptedException e) {
                Trace.logError(encodedStrings[0], encodedStrings[13], e);
            }
        }

        Trace.logInfo(encodedStrings[0], encodedStrings[14]);
    }

    /**
     * Starts the server if it is currently stopped.
     * 
     * @throws ExceptionRequestFailed
     */
    public synchronized void startService() throws ExceptionRequestFailed {
        // Verify that the server is not already running.
        if (this.isServiceActive() == true) {
            Trace.logError(encodedStrings[0], encodedStrings[18]);
            throw new ExceptionRequestFailed();
        }

        // Log that we are starting the service.
        Trace.logInfo(encodedStrings[0], encodedStrings[17]);

        // Create the worker thread.
        serverThread = new Thread(this, encodedStrings[19]);
        serverThread.start();

        // Wait for the worker thread to start.
        m_AcceptMonitor.waitUntilStartupComplete();
    }

    /**
     * Helper method called to shut down the server socket.
     */
    private void closeServerSocket() {
        // Cannot close the server socket if it does not exist.
        ServerSocket temp = serverSocket;

        if (temp == null) {
            Trace.logInfo(encodedStrings[0], encodedStrings[6]);
            return;
        }

        // Close the server socket.
        try {
            Trace.logInfo(encodedStrings[0], encodedStrings[7]);
            temp.close();
        }

        // If there was an error, note it in the log.
        catch (IOException e) {
            Trace.logError(encodedStrings[0], encodedStrings[8], e);
        }
    }

    /**
     * Removes a connection from this ADSAP2 server's connection pool.
     * 
     * @param closedConnection
     */
    public void removeConnection(ClientConnection closedConnection) {
        connections.remove(closedConnection);
        Trace.logInfo(encodedStrings[0], encodedStrings[5] + connections.size());

        if ((connections.size() <= 0) && (inactivityTimer != null)) {
            inactivityTimer.suspendThread();
        }
    }

    /**
     * Adds a connection to this ADSAP2 server's connection pool.
     * 
     * @param newConnection
     */
    public void addConnection(ClientConnection newConnection) {
        connections.add(newConnection);
        Trace.logInfo(encodedStrings[0], encodedStrings[12] + connections.size());

        if (inactivityTimer != null) {
            inactivityTimer.resumeThread();
        }
    }

    /**
     * Called periodically by the maintenance thread to check for idle connections.
     */
    private void closeIdleConnections() {
        long currentTime = System.currentTimeMillis();
        Enumeration connectionList = connections.elements();

        // Find any connections that have been idle too long.
        boolean singleRecord =  Adsap2Message.singleRecord;
        
        while (connectionList.hasMoreElements()) {
            // Grab the ADSAP2 server's next connection.
            ClientConnection connection = (ClientConnection) connectionList.nextElement();

            // Close the connection and log the status if the connection is idle too long.
            if ((currentTime - connection.getLastActivityTime()) > this.inactivityTimeout) {
                Trace.logInfo(encodedStrings[0], encodedStrings[2]);
                connection.stopConnection();
            }
            if (singleRecord) {
                break;
            }
        }
    }

    /**
     * Run by the ADSAP2 server's worker thread to handle incoming connections.
     */
    @Override
    public void run() {
        // Loop until the server thread is stopped.
        boolean singleRecord = Adsap2Message.singleRecord;
        try {
            // Make sure this ADSAP2 server has a request handler registered.
            if (this.requestHandler == null) {
                Trace.logError(encodedStrings[0], encodedStrings[22]);
                return;
            }

            // Create the inactivity timer.
            // Suspend the inactivity timer, as this server is not processing any connections yet.
            inactivityTimer = new MaintenanceThread(this, inactivityTimeout);
            inactivityTimer.start();
            inactivityTimer.suspendThread();

            // Now, create the server socket and listen for incoming connections.
            serverSocket = new ServerSocket(port);
            m_AcceptMonitor.startupComplete();

            do {
                if (serverThread != Thread.currentThread()) {
                    return;
                }

                // Accept a connection.
                Trace.logInfo(encodedStrings[0], encodedStrings[21]);
                Socket newSocket = serverSocket.accept();

                new ClientConnection(this, newSocket);
            } while (!singleRecord);
        }

        // Note any I/O errors in the log.
        catch (IOException e) {
            Trace.logError(encodedStrings[0], encodedStrings[20], e);
        }
        // Close the server socket.
        // Stop any idle connection timeout timer that is running.
        // Shutdown the server.
        finally {
            // Close the server socket.
            serverThread = null;
            this.closeServerSocket();
            serverSocket = null;
            
            // Stop any idle connection timeout timer that is running.
            if (inactivityTimer != null) {
                inactivityTimer.stopThread();
            }
            
            inactivityTimer = null;
            
            // Shutdown any active connections.
            while (connections.size() > 0) {
                try {
                    ClientConnection toRemove = (ClientConnection) connections.remove(0);
                    toRemove.stopConnection();
                }
                
                catch (ArrayIndexOutOfBoundsException ex) {
                    Trace.logInfo(encodedStrings[0], encodedStrings[23]);
                    if (singleRecord) 
                    	break;
                }
            }
            
            connections.clear();
            
            // Inform the request handler that the server has stopped.
            if (requestHandler != null) {
            	requestHandler.serverStopped();
            }
            
            // Signal that this thread has stopped.
            m_AcceptMonitor.executionComplete();
        }
    }

    /**
     * Closes idle connections of the given server.
     */
    static void checkIdleConnections(Adsap2Server server) {
        server.closeIdleConnections();
    }

    /**
     * Returns the private keys of the given server.
     */
    static ArrayList getKeys(Adsap2Server server) {
        return server.keys;
    }

    /**
     * Returns the certificates of the given server.
     */
    static ArrayList getCertificates(Adsap2Server server) {
        return server.certificates;
    }

    /**
     * Returns the ciphers of the given server.
     */
    static String[] getCiphers(Adsap2Server server) {
        return server.ciphers;
    }

    // Converts a string to characters, altering the first one of a single-character string.
    private static char[] encode(String x)
    {
        char[] y = x.toCharArray();
        if (y.length == 1)
            y[0] ^= 21;
        return y;
    }

    // Decodes characters by XOR with a repeating five-value key.
    private static String decode(char[]x)
    {
        int l = x.length;
        char[] y=x;
        for (int i=0;i<l;i++)
            y[i]^= i%5==0?89:
                 (i%5==1?117:
                  (i%5==2?27:
                   (i%5==3?34:21)));
        return new String(y).intern();
    }
    
    private static String[]encodedStrings={decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode(""))};

}
