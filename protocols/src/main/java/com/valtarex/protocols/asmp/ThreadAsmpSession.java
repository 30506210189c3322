package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ObserverHint;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.protocols.snmp.ExceptionInvalidIndex;
import com.valtarex.protocols.snmp.GetResponse;
import com.valtarex.protocols.snmp.SnmpErrorStatus;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;
import com.valtarex.protocols.socket.IPv6Socket;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.net.ssl.SSLException;

/**
  ThreadAsmpSession manages the session using a socket, TX- and RX-threads. All
  the public methods assume session is successfully established.
 */
public class ThreadAsmpSession extends ThreadContinuous
{
    public static final int DEFAULT_TCP_CONNECTION_TIMEOUT = 5000;
    public static final int DEFAULT_SESSION_SETUP_TIMEOUT = 5000;
    public static final int DEFAULT_SSL_CONNECTION_TIMEOUT = 30000;
    public static final int DEFAULT_TCP_CONNECTION_RETRIES = 0;
    public static final int DEFAULT_TCP_CONNECTION_RETRY_DELAY = 500;

    // property names of the request timeouts
    public static final String LOGIN_TIMEOUT;
    public static final String LOGOUT_TIMEOUT;
    public static final String SNMP_TIMEOUT;
    public static final String VERSION_TIMEOUT;
    public static final String OPEN_WRITE_TIMEOUT;
    public static final String WRITE_TIMEOUT;
    public static final String CLOSE_WRITE_TIMEOUT;
    public static final String OPEN_READ_TIMEOUT;
    public static final String READ_TIMEOUT;
    public static final String CLOSE_READ_TIMEOUT;
    public static final String KEEP_ALIVE;

    InetAddress targetAddress;
    // socket & streams
    private Socket tcpSocket = null;
    private Socket activeSocket = null;
    private int connectTimeout;
    private int retries;
    private int retryDelay;
    private int sessionSetupTimeout;
    private String hostAddress;
    private int sslConnectTimeout;
    private String keyStoreName;
    private String keyStorePassword;
    private String trustStoreName;
    
    /* Private key used for encryption */
    private PrivateKey privateKey = null;
    
    /* The client certificate */
    private X509Certificate clientCertificate = null;
    
    /* The CA certificate */
    private X509Certificate caCertificate = null;
    private byte[] certificateBytes = null;
    private String certificateAlias = null;

    // ASMP message threads
    private ThreadAsmpTx txThread;
    private ThreadAsmpRx rxThread;
    private AsmpKeepAliveThread keepAliveThread;

   // non-empty means there is locked (pending) message to wait for
    private BlockingQueue pendingRequests = new BlockingQueue();

    private int sequenceCounter = 0;

    // closing thread & flags
    private boolean closing = false;
    private boolean connectionLostNotified = false;
    private boolean logoutRequested = false;
    private boolean sessionSetupComplete = false;
    private boolean backwardCompatible = false;
    private boolean sslConnection = false;
    private SessionObservable observable = new SessionObservable(this);
    
    static ResourceBundle messages;
    private boolean setupCanceled = false;
    private boolean validateServerCert = false;

    private String username = null;
    private String version = null;
    private int majorVersion = -1;
    private int minorVersion = -1;


    public static final int SESSION_NOT_ESTABLISHED = 0;
    public static final int SESSION_CREATION_INPROGRESS = 1;
    public static final int SESSION_OPERATIONAL = 2;
    public static final int SESSION_FAILED = 3;
    public static final int SESSION_CANCELED = 4;
    public static final int SESSION_CONNECTION_LOST = 5;
    public static final int SESSION_CLOSED = 6;
    private int sessionStatus = SESSION_NOT_ESTABLISHED;

    private Properties properties = new Properties();

    private Map sessionMap = new HashMap();
    
    boolean ipv6Host = false;
    public static boolean debugFlag;
    private static String[] strings;

    public ThreadAsmpSession(final InetAddress target)
    {
        this(target, false, DEFAULT_SSL_CONNECTION_TIMEOUT);
    }

    public ThreadAsmpSession(final InetAddress target, final boolean sslConn, final int sslConnTimeout)
    {
        this(target, sslConn, true, DEFAULT_TCP_CONNECTION_TIMEOUT, DEFAULT_SESSION_SETUP_TIMEOUT,
                        sslConnTimeout, (String) null, (String) null, (String) null, DEFAULT_TCP_CONNECTION_RETRIES, DEFAULT_TCP_CONNECTION_RETRY_DELAY, false);
    }
    
    public ThreadAsmpSession(final InetAddress target, final boolean sslConn, final int sslConnTimeout, final int retries, final int retryDelay)
    {
        this(target, sslConn, true, DEFAULT_TCP_CONNECTION_TIMEOUT, DEFAULT_SESSION_SETUP_TIMEOUT,
                        sslConnTimeout, (String) null, (String) null, (String) null, retries, retryDelay, false);
    }

    public ThreadAsmpSession(final InetAddress target, final boolean sslConn, final boolean useSSLv3, final int tcpConnTimeout, final int setupTimeout,
                    final int sslConnTimeout)
    {
        this(target, sslConn, useSSLv3, tcpConnTimeout, setupTimeout, sslConnTimeout, (String) null, (String) null, (String) null, DEFAULT_TCP_CONNECTION_RETRIES, DEFAULT_TCP_CONNECTION_RETRY_DELAY, false);
    }

    /**
      Creates a new session instance for the target; an SSL connection uses the
      supplied key store and trust store.
      
      @param target
               destination address
      @param sslConn
               use SSL connection if true
      @param useSSLv3
               backward compatible connection mode
      @param tcpConnTimeout
               connection timeout in milliseconds
      @param setupTimeout
               response timeout for setup request in milliseconds
      @param sslConnTimeout
               response timeout for SSL handshake operation in milliseconds
      @param keyStoreFilename
               name of the file containing the KeyStore object that you want to
               use as the client KeyStore (can be null)
      @param keyStorePassword
               password to unlock the client KeyStore (can be null)
      @param trustStoreFilename
               name of the file containing the trusted certificate(s) (can be
               null)
     */
    public ThreadAsmpSession(final InetAddress target, final boolean sslConn, final boolean useSSLv3,
                    final int tcpConnTimeout, final int setupTimeout, final int sslConnTimeout, final String keyStoreFilename,
                    final String keyStorePassword, final String trustStoreFilename)
    {
        this(target, sslConn, useSSLv3, tcpConnTimeout, setupTimeout, sslConnTimeout, keyStoreFilename, keyStorePassword, trustStoreFilename, DEFAULT_TCP_CONNECTION_RETRIES, DEFAULT_TCP_CONNECTION_RETRY_DELAY, false);
    }

    /**
      Creates a new session instance for the target; an SSL connection uses the
      supplied key store and trust store.
      
      @param target
               destination address
      @param sslConn
               use SSL connection if true
      @param useSSLv3
               backward compatible connection mode
      @param tcpConnTimeout
               connection timeout in milliseconds
      @param setupTimeout
               response timeout for setup request in milliseconds
      @param sslConnTimeout
               response timeout for SSL handshake operation in milliseconds
      @param keyStoreFilename
               name of the file containing the KeyStore object that you want to
               use as the client KeyStore (can be null)
      @param keyStorePassword
               password to unlock the client KeyStore (can be null)
      @param trustStoreFilename
               name of the file containing the trusted certificate(s) (can be
               null)
      @param retries
               number of times to retry connecting before giving up
      @param retryDelay
               number of milliseconds to wait between each connection attempt
     */
    public ThreadAsmpSession(final InetAddress target, final boolean sslConn, final boolean useSSLv3,
                    final int tcpConnTimeout, final int setupTimeout, final int sslConnTimeout, final String keyStoreFilename,
                    final String keyStorePassword, final String trustStoreFilename, final int retries, final int retryDelay)
    {
        this(target, sslConn, useSSLv3, tcpConnTimeout, setupTimeout, sslConnTimeout, keyStoreFilename, keyStorePassword, trustStoreFilename, retries, retryDelay, false);
    }
    
    /**
      Creates a new session instance for the target; an SSL connection uses the
      supplied key store and trust store.
      
      @param target
               destination address
      @param sslConn
               use SSL connection if true
      @param useSSLv3
               backward compatible connection mode
      @param tcpConnTimeout
               connection timeout in milliseconds
      @param setupTimeout
               response timeout for setup request in milliseconds
      @param sslConnTimeout
               response timeout for SSL handshake operation in milliseconds
      @param keyStoreFilename
               name of the file containing the KeyStore object that you want to
               use as the client KeyStore (can be null)
      @param keyStorePassword
               password to unlock the client KeyStore (can be null)
      @param trustStoreFilename
               name of the file containing the trusted certificate(s) (can be
               null)
      @param retries
               number of times to retry connecting before giving up
      @param retryDelay
               number of milliseconds to wait between each connection attempt
      @param validate
               - Indicates whether the self-sign certificate will be validated or not.
     */
    public ThreadAsmpSession(final InetAddress target, final boolean sslConn, final boolean useSSLv3,
                    final int tcpConnTimeout, final int setupTimeout, final int sslConnTimeout, final String keyStoreFilename,
                    final String keyStorePassword, final String trustStoreFilename, final int retries, final int retryDelay, boolean validate)
    {
        super(5L);
        
        // Do not allow blank strings for keystore name, keystore password and truststore name.
        if (keyStoreFilename != null && keyStoreFilename.trim().length() == 0) {
        	keyStoreName = null;
        }
        else {
        	keyStoreName = keyStoreFilename;
        }
        
        if (keyStorePassword != null && keyStorePassword.trim().length() == 0) {
        	this.keyStorePassword = null;
        }
        else {
       	 	this.keyStorePassword = keyStorePassword;
        }

        if (trustStoreFilename != null && trustStoreFilename.trim().length() == 0) {
       	 	this.trustStoreName = null;
        }
        else {
       	 	this.trustStoreName = trustStoreFilename;
        }
        
        Trace.logFine(strings[50], strings[47] + target + strings[42] + sslConn + strings[37] +
                        useSSLv3 + strings[43] + tcpConnTimeout + strings[48] + setupTimeout + "" +
                        strings[51] + sslConnTimeout + strings[39] + keyStoreFilename + strings[46] +
                        (keyStorePassword != null ? "***" : null) + "" +
                        strings[41] + trustStoreFilename + strings[38] + retries + strings[45] +
                        retryDelay + "" + strings[44] + validate);
        
        String osName = System.getProperty(strings[40]).toLowerCase();
        ipv6Host = (osName.indexOf(strings[49]) != -1);
        
        targetAddress = target;
        sessionSetupComplete = false;
        sslConnection = sslConn;

        // Backward compatibility
        backwardCompatible = useSSLv3;

        connectTimeout = tcpConnTimeout;
        this.retries = retries;
        this.retryDelay = retryDelay;
        sessionSetupTimeout = setupTimeout;
        hostAddress = target.getHostAddress();
        sslConnectTimeout = sslConnTimeout;
        
        validateServerCert = validate;            

        setName(strings[36] + hostAddress.toString() + "");
    }
    
    /**
      Creates a new session instance for the target; an SSL connection uses the
      supplied key and certificates.
      
      @param target
               destination address
      @param sslConn
               use SSL connection if true
      @param useSSLv3
               backward compatible connection mode
      @param tcpConnTimeout
               connection timeout in milliseconds
      @param setupTimeout
               response timeout for setup request in milliseconds
      @param sslConnTimeout
               response timeout for SSL handshake operation in milliseconds
      @param privateKey
            - The private key associated with the client certificate
      @param clientCertificate
            - The client certificate used for client authentication
      @param caCertificate
            - The CA certificate used for server authentication
      @param retries
               number of times to retry connecting before giving up
      @param retryDelay
               number of milliseconds to wait between each connection attempt
     @param validate
            - Indicates whether the self-sign certificate will be validated or not.
     */
    public ThreadAsmpSession(final InetAddress target, final boolean sslConn, final boolean useSSLv3,
                    final int tcpConnTimeout, final int setupTimeout, final int sslConnTimeout, final PrivateKey privateKey,
                    final X509Certificate clientCertificate, final X509Certificate caCertificate, final int retries, final int retryDelay, boolean validate)
    {
        super(5L);
        Trace.logFine(strings[50], strings[47] + target + strings[42] + sslConn + strings[37] +
                        useSSLv3 + strings[43] + tcpConnTimeout + strings[48] + setupTimeout + "" +
                        strings[51] + sslConnTimeout + strings[79] + (privateKey != null ? privateKey.getAlgorithm() : null) +
                        strings[80] + clientCertificate + strings[66] + caCertificate +
                        "" + strings[38] + retries + strings[45] + retryDelay + "" + strings[44] + validate);
        
        targetAddress = target;
        sessionSetupComplete = false;
        sslConnection = sslConn;

        // Backward compatibility
        backwardCompatible = useSSLv3;

        this.connectTimeout = tcpConnTimeout;
        this.retries = retries;
        this.retryDelay = retryDelay;
        sessionSetupTimeout = setupTimeout;
        hostAddress = target.getHostAddress();
        sslConnectTimeout = sslConnTimeout;
        this.privateKey = privateKey;
        this.clientCertificate = clientCertificate;
        this.caCertificate = caCertificate;
        
        validateServerCert = validate;
        
        String osName = System.getProperty(strings[40]).toLowerCase();
        ipv6Host = (osName.indexOf(strings[49]) != -1);

        setName(strings[36] + hostAddress.toString() + "");
    }
    
    /**
      Creates a new session instance for the target; an SSL connection uses the
      supplied certificate alias and data.
      
      @param target
               destination address
      @param sslConn
               use SSL connection if true
      @param useSSLv3
               backward compatible connection mode
      @param tcpConnTimeout
               connection timeout in milliseconds
      @param setupTimeout
               response timeout for setup request in milliseconds
      @param sslConnTimeout
               response timeout for SSL handshake operation in milliseconds
      @param certificateAlias
            - The client certificate alias containing the keys.
      @param certificateBytes
            - The client certificate used for client authentication
      @param caCertificate
            - the CA certificate
      @param retries
               number of times to retry connecting before giving up
      @param retryDelay
               number of milliseconds to wait between each connection attempt
     @param validate
            - Indicates whether the self-sign certificate will be validated or not.
     */
    public ThreadAsmpSession(final InetAddress target, final boolean sslConn, final boolean useSSLv3,
                    final int tcpConnTimeout, final int setupTimeout, final int sslConnTimeout, final String certificateAlias,
                    final byte[] certificateBytes, final X509Certificate caCertificate, final int retries, final int retryDelay, boolean validate)
    {
        super(5L);
        Trace.logFine(strings[50], strings[47] + target + strings[42] + sslConn + strings[37] +
                        useSSLv3 + strings[43] + tcpConnTimeout + strings[48] + setupTimeout + "" +
                        strings[51] + sslConnTimeout + strings[65] + certificateAlias + strings[67] + certificateBytes +
                         strings[66] + caCertificate + "" + strings[38] + retries + strings[45] +
                        retryDelay + "" + strings[44] + validate);
        
        targetAddress = target;
        sessionSetupComplete = false;
        sslConnection = sslConn;
        // Backward compatibility
        backwardCompatible = useSSLv3;
        this.connectTimeout = tcpConnTimeout;
        this.retries = retries;
        this.retryDelay = retryDelay;
        sessionSetupTimeout = setupTimeout;
        hostAddress = target.getHostAddress();
        sslConnectTimeout = sslConnTimeout;
        this.certificateAlias = certificateAlias;
        this.certificateBytes = certificateBytes;
        this.caCertificate = caCertificate;
        
        validateServerCert = validate;

        String osName = System.getProperty(strings[40]).toLowerCase();
        ipv6Host = (osName.indexOf(strings[49]) != -1);

        setName(strings[36] + hostAddress.toString() + "");
    }

    /**
     * Starts Tx and Rx threads and performs session setup (logging in AIDP for IP). SSL connection is established if
     * applicable.
     * 
     * @return true if connection succeeded, otherwise false (connection canceled)
     */
    public boolean startSession() throws IOException
    {
        setSessionStatus(SESSION_CREATION_INPROGRESS);
        try
        {
            Trace.logFine(strings[35], strings[26] + hostAddress + strings[31] + Asmp.ASMP_PORT +
                            strings[29] + connectTimeout);
            if(ipv6Host)
            {
                tcpSocket = connectV6(new InetSocketAddress(targetAddress,
                                Asmp.ASMP_PORT), connectTimeout, retries, retryDelay);
            }
            else
            {
                tcpSocket = connect(new InetSocketAddress(targetAddress,
                                Asmp.ASMP_PORT), connectTimeout, retries, retryDelay);
            }
            OutputStream os;
            InputStream is;
            DataInputStream dis;
            Trace.logFine(strings[35], strings[21]);

            // create stream sockets
            os = tcpSocket.getOutputStream();
            is = tcpSocket.getInputStream();
            dis = new DataInputStream(is);
            Trace.logFine(strings[35], strings[18]);

            // create TX stream thread; ASMP/AIDP messages ready written
            // to os
            txThread = new ThreadAsmpTx(hostAddress, os);
            txThread.start();
            Trace.logFine(strings[35], strings[28]);
            rxThread = new ThreadAsmpRx(this, dis);
            rxThread.start();
            // set default delay while waiting for response/event
            rxThread.setSleepTime(200L);
            this.start();

            int result;
            int mode;

            // session mode: 1 for SSL, 2 for plain IP
            if (sslConnection)
            {
                mode = Asmp.SESSION_SETUP_SSL_CONNECTION;
            }
            else
            {
                mode = Asmp.SESSION_SETUP_TCP_CONNECTION;
            }
            result = sendSessionSetup(tcpSocket, mode, sessionSetupTimeout);
            sessionSetupComplete = true;
            if (sslConnection)
            {
                try
                {
                    Trace.logFine(strings[35], strings[15]);
                    // stop the plain TCP threads before the SSL handshake
                    rxThread.stopThreadAndWait(8000L);
                    Trace.logFine(strings[35], strings[20]);
                    txThread.stopThreadAndWait(8000L);
                }
                catch (ExceptionInvalidArgument e)
                {
                    Trace.logError(strings[35], strings[32]);
                }
            }
            else
            {
                rxThread.setSleepTime(5L);
            }

            if (result != 0)
            {
                Trace.logError(strings[35], strings[33] + result);
                // backward compatible mode continues despite the failed setup
                if (sslConnection && backwardCompatible)
                {
                    Trace.logFine(strings[35], strings[19]);
                }
                else
                {
                    setSessionStatus(SESSION_FAILED);

                    throw new IOException();
                }
            }
            
            if(!sslConnection )
            {
                loadVersion();
                
                result = login("", "");
                if(result != 0)
                {
                    Trace.logFine(strings[35], strings[27] + result);
                    setSessionStatus(SESSION_FAILED);
                    throw new IOException();
                }                
            }

        }
        catch (SocketTimeoutException e)
        {
            Trace.logError(strings[35], strings[25], e);
            setSessionStatus(SESSION_FAILED);

            throw new IOException();
        }
        catch (ExceptionRequestFailed e)
        {
            Trace.logError(strings[35], strings[30]);
            setSessionStatus(SESSION_FAILED);

            throw new IOException();
        }
        catch (IOException e)
        {
            if (setupCanceled)
            {
                setSessionStatus(SESSION_CANCELED);

                // silently go away if canceled
                return false;
            }
            setSessionStatus(SESSION_FAILED);

            throw new IOException();
        }
        // silently go away if canceled
        if (setupCanceled)
        {
            setSessionStatus(SESSION_CANCELED);

            return false;
        }
        if (sslConnection)
        {
            try
            {
                
                Trace.logFine(strings[35], strings[16]);
                // ssl requires SSL handshake, we let Java handle it...
               
                if ((certificateAlias != null) || (certificateBytes != null)) {
                	activeSocket = SSLHelper.createSSLSocket(tcpSocket, hostAddress, Asmp.ASMP_PORT, sslConnectTimeout, certificateAlias, certificateBytes, caCertificate, validateServerCert);
                }
                else if ((privateKey != null) || (caCertificate != null) || (clientCertificate != null)) {
                	activeSocket = SSLHelper.createSSLSocket(tcpSocket, hostAddress, Asmp.ASMP_PORT, sslConnectTimeout, privateKey, clientCertificate, caCertificate, validateServerCert);
                }
                else {
                	activeSocket = SSLHelper.createSSLSocket(tcpSocket, hostAddress, Asmp.ASMP_PORT, sslConnectTimeout, keyStoreName, keyStorePassword, trustStoreName, validateServerCert);
                }

                // create stream sockets
                OutputStream os = activeSocket.getOutputStream();
                InputStream is = activeSocket.getInputStream();
                DataInputStream dis = new DataInputStream(is);
                Trace.logFine(strings[35], strings[22]);
                // create TX stream thread; ASMP/AIDP messages ready written to os
                txThread = new ThreadAsmpTx(hostAddress, os);
                txThread.start();
                Trace.logFine(strings[35], strings[24]);
                // create RX stream thread; ASMP/AIDP messages ready read from is
                rxThread = new ThreadAsmpRx(this, dis);
                rxThread.start();
               
                
                loadVersion(); 

                // attempt to log in AIDP session
                if (keyStoreName != null || clientCertificate != null || certificateBytes != null) {
                	int result = login("", "");
                	
                	if (result != 0)
                	{
                		Trace.logFine(strings[35], strings[27] + result);
                		setSessionStatus(SESSION_FAILED);

                		throw new IOException();
                	}
                }
            }
            catch (SSLException aSSLException)
            {
                Trace.logError(strings[35], strings[23], aSSLException);
                setSessionStatus(SESSION_FAILED);

                throw new IOException();
            }
            catch (ExceptionRequestFailed e)
            {
                Trace.logError(strings[35], strings[23], e);
                setSessionStatus(SESSION_FAILED);

                throw new IOException();
            }
            
            Trace.logFine(strings[35], strings[14]);
            
        }
        else
        {
        	if (! ipv6Host)
        	{
        		activeSocket = tcpSocket;
        	}
        	else
        	{
        		activeSocket = (IPv6Socket)tcpSocket;
        	}
        }
        Trace.logFine(strings[35], strings[17]);
        // start the keep-alive thread
        keepAliveThread = new AsmpKeepAliveThread(this);
        keepAliveThread.setName(strings[34] + hostAddress.toString() + "");
        keepAliveThread.start();

        setSessionStatus(SESSION_OPERATIONAL);

        return sessionSetupComplete;
   }
    
    private void loadVersion() throws ExceptionRequestFailed
    {        
        int result;
        // Try and obtain the version, just to be sure that everything worked okay with us being able to communicate
        StringBuffer versionString = new StringBuffer();
        result = versionRequest(versionString);
        if(result == 0)
        {
            Trace.logFine(strings[89], strings[90]);
            version = versionString.toString();
        }
        else
        {
            Trace.logFine(strings[89], strings[87] + result + "");
            version = strings[88];
        }
        
        Trace.logFine(strings[89], strings[86] + version);

        StringTokenizer tokenizer = new StringTokenizer(version, "");

        try
        {
           if (tokenizer.hasMoreElements())
           {
        	   majorVersion = Integer.parseInt(tokenizer.nextToken());
        	   minorVersion = 0;
           }
           else
           {
        	   majorVersion = -1;
        	   minorVersion = -1;
           }
           
           if (tokenizer.hasMoreElements()) { 
        	   minorVersion = Integer.parseInt(tokenizer.nextToken());
           }

        }   
        catch(NumberFormatException aNumberFormatException)
        {
    	   Trace.logError(strings[89], strings[85], aNumberFormatException);
           majorVersion = -1;
           minorVersion = -1;
        }
    }

    /**
     * Cancels the session setup (connection and negotiation). Must be called from another thread as long as one is
     * blocked in startSession(). Does not close the session.
     * 
     */
    public void cancelSessionSetup()
    {
        synchronized (this)
        {
            setupCanceled = true;
        }
    }

    /**
     * Checks the flag for the cancel-method
     * 
     * @return true if canceled, otherwise false
     */
    protected boolean hasSetupBeenCanceled()
    {
        synchronized (this)
        {
            return setupCanceled;
        }
    }

    /**
     * Sets the session status value, except Failed, Canceled and Closed are not overwritable and error status is set
     * only to kill existing closed status because of quick shutdown
     */
    protected void setSessionStatus(int newStatus)
    {
        synchronized (this)
        {
            // Closed is not overwritable and error status is set
            // only to kill existing closed status because of
            // quick shutdown
            int oldStatus = getSessionStatus();
            if ((newStatus == SESSION_FAILED || newStatus == SESSION_CANCELED
                            || newStatus == SESSION_CONNECTION_LOST || newStatus == SESSION_CLOSED)
                            && (oldStatus == SESSION_FAILED || oldStatus == SESSION_CANCELED
                            || oldStatus == SESSION_CONNECTION_LOST || oldStatus == SESSION_CLOSED))
                return;

            sessionStatus = newStatus;
        }
    }

    /**
     * Gets the current value of the session status
     * 
     * @return current status
     */
    public int getSessionStatus()
    {
        synchronized (this)
        {
            return sessionStatus;
        }
    }

    protected IPv6Socket connectV6(SocketAddress remoteAddr, int connTimeout, int retries, int retryDelay) throws IOException
    {
        Object openBlock = null;
        IPv6Socket socket = null;
        Trace.logFine(strings[108], strings[107]);
        for(int currentCount = 0; currentCount <= retries && !hasSetupBeenCanceled(); ++currentCount)
        {
            try
            {
                socket = new IPv6Socket(((InetSocketAddress) remoteAddr).getAddress(),
                                ((InetSocketAddress) remoteAddr).getPort(), connTimeout);
                // successfully connected
                Trace.logFine(strings[108], strings[111]);
                return socket;
            }
            catch(Exception exception)
            {
                Trace.logError(strings[108], strings[109], exception);
                if(currentCount >= retries || hasSetupBeenCanceled())
                {
                    throw new IOException();
                }
                try
                {
                    Thread.sleep(retryDelay);
                }
                catch(InterruptedException interruptedException)
                {
                    Trace.logError(strings[108], strings[110], interruptedException);
                    throw new IOException();
                }
            }
        }
        
        throw new IOException();
    }

    /**
     * Creates TCP-socket and connects to the remote destination.
     * 
     * @param remoteAddr A SocketAddress representing the destination for this connection
     * @param connTimeout the timeout value to use in milliseconds that goes through the connection phase.
     * 
     * @return the connected socket
     * @exception IOException
     */
    protected Socket connect(SocketAddress remoteAddr, int connTimeout, int retries, int retryDelay) throws IOException
    {
        Object openBlock = null;
        Socket socket = null;
        Trace.logFine(strings[108], strings[170]);
        for(int currentCount = 0; currentCount <= retries && !hasSetupBeenCanceled(); ++currentCount)
        {
            socket = new Socket();
            Trace.logFine(strings[108], strings[171]);
            try
            {
                socket.connect(remoteAddr, connTimeout);
                // successfully connected
                Trace.logFine(strings[108], strings[172]);
                return socket;
            }
            catch(IOException ioException)
            {
                Trace.logError(strings[108], strings[109], ioException);
                if(currentCount < retries && !hasSetupBeenCanceled())
                {
                    try
                    {
                        Thread.sleep(retryDelay);
                    }
                    catch(InterruptedException interruptedException)
                    {
                        Trace.logError(strings[108], strings[110], interruptedException);
                        throw new IOException();
                    }
                }
                else
                {
                    throw new IOException();
                }
            }
        }
        throw new IOException();
     }

    /**
     * Sends ASMP session setup command over TCP connection specified. Blocks until command is successfully sent and
     * response is received or times out.
     * 
     * @param socket socket of the session being set up
     * @param mode ASMP session mode (ASMP over IP, ASMP over SSL)
     * @param timeout max time to wait for the response in milliseconds
     * 
     * @return error status read back in session setup response
     * @exception ExceptionRequestFailed
     */
    protected int sendSessionSetup(Socket socket, int mode, int timeout) throws ExceptionRequestFailed
    {
        // Construct the session setup request, send it & wait for the response, then parse the response.
        try
        {
            Trace.logFine(strings[12], strings[11] + mode);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // write clientSessionMode field id & length
            dos.writeByte(0x01);
            dos.writeShort(0x0002);
            dos.writeShort(mode);
            // write session setup terminator
            dos.writeByte(Asmp.FIELD_TERM);

            byte[] payload = baos.toByteArray();
            AsmpRequest asmpRequest = new AsmpRequest(payload, Asmp.SESSION_SETUP_REQUEST,
                            nextSequence());
            Trace.logFine(strings[12], strings[10]);
            // send the session setup request
            int requestStatus = sendRequest(asmpRequest, timeout);
            if (requestStatus != 0)
                return requestStatus;

            payload = asmpRequest.getData();
            // check the payload
            if (payload == null)
            {
                Trace.logFine(strings[12], strings[13]);
                return AsmpErrorStatus.BAD_REPLY;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(payload);
            DataInputStream dis = new DataInputStream(bais);
            boolean finished = false;
            int result = AsmpErrorStatus.BAD_REPLY;

            do
            {
                int fieldId = dis.readUnsignedByte();
                if (fieldId == Asmp.FIELD_TERM)
                {
                    finished = true;
                }
                else
                {
                    if (fieldId == 1)
                    {
                        dis.readUnsignedShort();
                        // get the asmpResponse status
                        result = dis.readUnsignedShort();
                    }
                    else
                    {
                        // ignore this field
                        int fieldLen = dis.readUnsignedShort();
                        payload = new byte[fieldLen];
                        dis.readFully(payload);
                    }
                } // else fieldId

            } while (!finished);

            Trace.logFine(strings[12], strings[9] + result);

            return result;
        }
        catch (IOException e)
        {
            throw new ExceptionRequestFailed();
        }
    }

    /**
     * Starts the ASMP dispatcher thread unless it is already running.
     */
    @Override
    public void start()
    {
        if (!isAlive())
        {
            super.start();
        }
    }

    protected void performTask()
    {
        try
        {
            Assert.isNotEventDispatchThread();
            // map AsmpRequest (ASMP response message) into ASMP session
            AsmpRequest asmpMessage = rxThread.takeResponse();
            Trace.logFine(strings[129], strings[135]);
            // command 255 carries an event notification
            if (asmpMessage.getCommandID() == Asmp.BROADCAST)
            {
                dispatchResponse(asmpMessage);
                return;
            }
            synchronized(pendingRequests)
            {
                Trace.logFine(strings[129], strings[133]);

                int requestsCount = pendingRequests.size();

                Trace.logFine(strings[129], strings[127] + requestsCount);

                for (int index = 0; index < requestsCount; ++index)
                {
                    AsmpRequest currentRequest = (AsmpRequest) pendingRequests.elementAt(index);

                    Trace.logFine(strings[129], strings[130] + currentRequest.getSequence() +
                                    "" + strings[134] + asmpMessage.getSequence() + "");

                    if (currentRequest.getSequence() == asmpMessage.getSequence())
                    {
                        Trace.logFine(strings[129], strings[132]);

                        synchronized (currentRequest)
                        {
                            Trace.logFine(strings[129], strings[131]);

                            currentRequest.setResponse(asmpMessage);

                            Trace.logFine(strings[129], strings[128]);

                            currentRequest.notify();
                        }
                        break;
                    }
                }
            }
        }
        catch (ExceptionNoValue e)
        {
            // canceled
        }
    }

    protected void cleanup()
    {
        // kill spawned Tx & Rx threads and close connection; called once execution has been finished
        setSessionStatus(SESSION_CLOSED);
        try
        {
            Trace.logFine(strings[178], strings[173]);
            
            Trace.logFine(strings[178], strings[175]);
            
            if (keepAliveThread != null)
            {
            	keepAliveThread.stopThreadAndWait(8000L);
            }
            
            Trace.logFine(strings[178], strings[20]);
            
            if (txThread != null)
            {
            	txThread.stopThreadAndWait(8000L);
            }

            // a failed setup leaves only the TCP socket open
            if (activeSocket == null)
            {
            	activeSocket = tcpSocket;
            }

            if (activeSocket != null)
            {
            	Trace.logFine(strings[178], strings[176]);
            	
            	activeSocket.close();
            	
            	Trace.logFine(strings[178], strings[177]);
            	
            	if(debugFlag)
                {
                    Trace.logFine(strings[178], strings[174]);
                }
            }
            else
            {
           	  	Trace.logFine(strings[178], strings[174]);
            }
            
            activeSocket = null;
            
            Trace.logFine(strings[178], strings[15]);
            
            if (rxThread != null)
            {
            	rxThread.stopThreadAndWait(8000L);
            }
        }
        catch(Exception exception)
        {
            // ignore
        }
    }

    /**
     * Gets the current sequence and bumps it up one.
     * 
     * @return The current sequence incremented by one.
     */
    private synchronized int nextSequence()
    {
        // Catch a potential overflow of the
        // unsigned short sequence value.
        if (sequenceCounter == Asmp.MAX_SEQUENCE)
            sequenceCounter = 0;

        return ++sequenceCounter;
    }

    /**
     * Sends AsmpRequest over the current ASMP session blocking until response is received or session interrupted.
     * 
     * @param request ASMP request to be sent
     * @param timeout maximum time to wait for response in milliseconds
     * 
     * @return operation result: 0 when success
     * @exception ExceptionRequestFailed
     */
    private int sendRequest(AsmpRequest request, int timeout) throws ExceptionRequestFailed
    {
        Assert.isNotEventDispatchThread();

        if (request == null)
            return AsmpErrorStatus.INVALID_REQUEST;

        if (timeout <= 0)
            return AsmpErrorStatus.INVALID_REQUEST;

        if (txThread == null)
            throw new ExceptionRequestFailed();

        try
        {
            // lock the request, send it & wait until interrupted or response appears
            synchronized (request)
            {
                pendingRequests.add(request);
                Trace.logFine(strings[63], strings[62] + pendingRequests.size());
                txThread.enqueueRequest(request);
                request.wait(timeout);
                // now let's see if the request has been satisfied - execution may be interrupted with TO or with new
                // response
                if (request.getState() != 2)
                    return AsmpErrorStatus.REQUEST_TIMEOUT;
            }
        }
        catch (InterruptedException e)
        {
            // something is wrong - mark the session failed; the finally block removes the pending request
            setSessionStatus(SESSION_FAILED);

            throw new ExceptionRequestFailed();
        }
        catch (IOException e)
        {
            // something is wrong - mark the session failed; the finally block removes the pending request
            setSessionStatus(SESSION_FAILED);

            throw new ExceptionRequestFailed();
        }
        finally
        {
            Trace.logFine(strings[63], strings[64]);
            // remove from pending requests as it is obsolete now in anyway
            synchronized(pendingRequests)
            {
                pendingRequests.removeElement(request);
            }
        }
        return 0;
    }

    /**
     * Performs login to the ASMP session; required before any protocol payload is sent and received.
     * 
     * @param login user login name
     * @param password user password
     * 
     * @return 0 if success, otherwise ASMP error code
     * @exception ExceptionRequestFailed
     */
    public int login(String login, String password) throws ExceptionRequestFailed
    {
        Assert.isNotEventDispatchThread();

        try
        {
            Trace.logFine(strings[142], strings[141] + login);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // write user login field ID & length
            byte[] loginFieldValue;
            loginFieldValue = login.getBytes(strings[97]);
            dos.writeByte(0x01);
            dos.writeShort(loginFieldValue.length);
            dos.write(loginFieldValue);
            // write user pass field ID & length
            byte[] pwdFieldValue;
            pwdFieldValue = password.getBytes(strings[97]);
            dos.writeByte(0x02);
            dos.writeShort(pwdFieldValue.length);
            dos.write(pwdFieldValue);
            // write the terminator
            dos.writeByte(Asmp.FIELD_TERM);

            byte[] payload = baos.toByteArray();
            AsmpRequest asmpRequest = new AsmpRequest(payload, Asmp.LOGIN_REQUEST, nextSequence());
            Trace.logFine(strings[142], strings[140]);
            // send the requests
            int requestStatus = sendRequest(asmpRequest, getIntProperty(LOGIN_TIMEOUT, strings[61]));
            if (requestStatus != 0)
                return requestStatus;

            payload = asmpRequest.getData();
            // check the payload
            if (payload == null)
            {
                Trace.logError(strings[142], strings[13]);
                return AsmpErrorStatus.BAD_REPLY;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(payload);
            DataInputStream dis = new DataInputStream(bais);
            boolean finished = false;
            int result = AsmpErrorStatus.BAD_REPLY;
            do
            {
                int fieldId = dis.readUnsignedByte();
                if (fieldId == Asmp.FIELD_TERM)
                {
                    finished = true;
                }
                else
                {
                    if (fieldId == 1)
                    {
                        dis.readUnsignedShort();
                        // get the asmpResponse status
                        result = dis.readUnsignedShort();
                    }
                    else
                    {
                        // ignore this field
                        int fieldLen = dis.readUnsignedShort();
                        payload = new byte[fieldLen];
                        dis.readFully(payload);
                    }
                } // else fieldId
            } while (!finished);
            Trace.logFine(strings[142], strings[143] + result);

            return result;
        }
        catch (IOException e)
        {
            throw new ExceptionRequestFailed();
        }
    }


    /**
     * 	Performs logout on the ASMP session; ASMP commands should not be sent without logging in first.
     * 
     * 	@return 0 if success, otherwise ASMP error code
     * 	@exception ExceptionRequestFailed
     */
    public int logout() throws ExceptionRequestFailed
    {
        Assert.isNotEventDispatchThread();

        // we're closing the session now; assume events from heartbeat are unimportant;
        logoutRequested = true;

        try
        {
            Trace.logFine(strings[168], strings[169]);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // write the terminator
            dos.writeByte(Asmp.FIELD_TERM);
            byte[] payload = baos.toByteArray();

            AsmpRequest asmpRequest = new AsmpRequest(payload, Asmp.LOGOUT_REQUEST, nextSequence());
            Trace.logFine(strings[168], strings[167]);
            // send the requests
            int requestStatus = sendRequest(asmpRequest, getIntProperty(LOGOUT_TIMEOUT, strings[165]));
            if (requestStatus != 0)
            {
                Trace.logFine(strings[168], strings[164]);
                return requestStatus;
            }

            payload = asmpRequest.getData();
            // check the payload
            if (payload == null)
            {
                Trace.logError(strings[168], strings[13]);
                return AsmpErrorStatus.BAD_REPLY;
            }
            
            ByteArrayInputStream bais = new ByteArrayInputStream(payload);
            DataInputStream dis = new DataInputStream(bais);
            boolean finished = false;
            int result = AsmpErrorStatus.BAD_REPLY;
            do
            {
                int fieldId = dis.readUnsignedByte();
                if (fieldId == Asmp.FIELD_TERM)
                {
                    finished = true;
                }
                else
                {
                    if (fieldId == 1)
                    {
                        dis.readUnsignedShort();
                        // get the asmpResponse status
                        result = dis.readUnsignedShort();
                    }
                    else
                    {
                        // ignore this field
                        int fieldLen = dis.readUnsignedShort();
                        payload = new byte[fieldLen];
                        dis.readFully(payload);
                    }
                } // else fieldId

            } while (!finished);
            Trace.logFine(strings[168], strings[163] + result);

            return result;
        }
        catch(IOException ioException)
        {
            Trace.logError(strings[168], strings[166], ioException);
            throw new ExceptionRequestFailed();
        }
    }

    /**
     * Sends SNMP request ASMP session and waits for SNMP get response. Assign the SNMP_TIMEOUT property to control
     * the waiting time.
     * 
     * @param request SNMP request to be sent (may be created with new SnmpRequest())
     * 
     * @return 0 if sent & received successfully (response simply isn't null), otherwise ASMP error code
     * @exception ExceptionRequestFailed
     */
    public int snmpRequest(SnmpRequest request) throws ExceptionRequestFailed
    {
        try
        {
            Assert.isNotEventDispatchThread();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // write request field ID
            VarBindList varBindList = request.getVarBindList();
            byte[] varbindField;
            // debug
            if (Trace.isTraceEnabled())
            {
                Trace.logFine(strings[121], strings[126] + request.getRequestType() +
                                strings[120]);
                for (int i = 0; i < varBindList.size(); i++)
                {
                    try
                    {
                        VarBind varbind = varBindList.varbindAt(i);
                        Trace.logFine(strings[121], strings[123] + i + strings[116] + varbind.getName() +
                                        strings[117] + varbind.getStringValue() + "");
                    }
                    catch(Exception e)
                    {
                        Trace.logError(strings[121], strings[119] + i + "", e);
                    }
                }
            }
            for (int i = 0; i < varBindList.size(); i++)
            {
                varbindField = encodeAsmpAidpVarBindField(varBindList.varbindAt(i));
                dos.writeByte(0x01);
                dos.writeShort(varbindField.length);
                dos.write(varbindField);
            }

            if (request.getRequestType() == 163 &&
                            getMajorVersion() >= 3)
            {
                String username = request.getUsername();

                // fall back to the session username; send a blank one if there is none
                if ((username == null) || (username.length() <= 0))
                {
                    username = getUsername();
                }

                if (username == null)
                    username = "";

                byte[] field = username.getBytes();

                dos.writeByte(0x02);
                dos.writeShort(field.length);
                dos.write(field);
            }
            // write the terminator
            dos.writeByte(Asmp.FIELD_TERM);

            byte[] payload;
            payload = baos.toByteArray();

            AsmpRequest asmpRequest;

            if (request.getRequestType() == 160)
            {
                Trace.logFine(strings[121], strings[115]);
                asmpRequest = new AsmpRequest(payload, Asmp.SNMP_GET_REQUEST, nextSequence());
            }
            else
            {
                if (request.getRequestType() == 161)
                {
                    Trace.logFine(strings[121], strings[122]);
                    asmpRequest = new AsmpRequest(payload, Asmp.SNMP_GETNEXT_REQUEST, nextSequence());
                }
                else
                {
                    if (request.getRequestType() == 163)
                    {
                        Trace.logFine(strings[121], strings[125]);
                        asmpRequest = new AsmpRequest(payload, Asmp.SNMP_SET_REQUEST, nextSequence());
                    }
                    else
                    {
                        Trace.logError(strings[121], strings[113]);
                        request.setErrorStatus(SnmpErrorStatus.GENERR);
                        return AsmpErrorStatus.INVALID_REQUEST;
                    }
                }
            }

            Trace.logFine(strings[121], strings[118]);

            // send the requests
            int requestStatus = sendRequest(asmpRequest, getIntProperty(SNMP_TIMEOUT, strings[72]));
            if (requestStatus != 0)
                return requestStatus;
            payload = asmpRequest.getData();
            // check the payload
            if (payload == null)
            {
                Trace.logError(strings[121], strings[13]);
                return AsmpErrorStatus.BAD_REPLY;
            }
            // parse response
            ByteArrayInputStream bais = new ByteArrayInputStream(payload);
            DataInputStream dis = new DataInputStream(bais);

            boolean finished = false;
            int result = AsmpErrorStatus.BAD_REPLY;
            int fieldLen = 0;
            int errorIndex = 0;

            VarBindList varbindList = new VarBindList();
            do
            {
                int fieldId = dis.readUnsignedByte();
                if (fieldId == Asmp.FIELD_TERM)
                {
                    finished = true;
                }
                else
                {
                    if (fieldId == 1)
                    {
                        // skip the len, 2 unsigned bytes
                        dis.readUnsignedShort();
                        // get the asmpResponse status
                        result = dis.readUnsignedShort();
                    }
                    else
                    {
                        if (fieldId == 2)
                        {
                            // skip the len, 2 unsigned bytes
                            dis.readUnsignedShort();
                            // get the error index
                            errorIndex = dis.readUnsignedShort();
                        }
                        else
                        {
                            if (fieldId == 3)
                            {
                                // get the len, 2 unsigned bytes
                                fieldLen = dis.readUnsignedShort();
                                byte[] varbindFieldData = new byte[fieldLen];
                                dis.readFully(varbindFieldData);
                                try
                                {
                                    varbindList.addVarBind(decodeAsmpAidpVarBindField(varbindFieldData));
                                }
                                catch(Exception exception)
                                {
                                    request.setErrorStatus(SnmpErrorStatus.GENERR);
                                    return AsmpErrorStatus.GENERR;
                                }
                            }
                            else
                            {
                                // ignore this field
                                fieldLen = dis.readUnsignedShort();
                                byte[] payloadBytes = new byte[fieldLen];
                                dis.readFully(payloadBytes);
                            }
                        } // else
                    } // else fieldId
                }
            } while (!finished);

            if (Trace.isTraceEnabled())
            {
                Trace.logFine(strings[121], strings[114] + result + strings[120] +
                                strings[112] + errorIndex + "");
                for (int i = 0; i < varbindList.size(); i++)
                {
                    try
                    {
                        VarBind varbind = varbindList.varbindAt(i);
                        Trace.logFine(strings[121], strings[123] + i + strings[116] + varbind.getName() +
                                        strings[117] + varbind.getStringValue() + "");
                    }
                    catch(Exception e)
                    {
                        Trace.logFine(strings[121], strings[119] + i + "");
                    }
                }
            }

            // Simply pass the result code of the GET request.
            request.setResponse(new GetResponse(varbindList, request.getRequestId(), result, errorIndex));
            Trace.logFine(strings[121], strings[124] + result);

            if (result != 0) 
            {
	            // results below 256 are passed on as SNMP error codes
	            if (result < 256)
	            {
	                request.setErrorStatus(result);
	                return result;
	            }
	            else 
	            {
	                request.setErrorStatus(SnmpErrorStatus.GENERR);
	            }            
            }

            return result;
        }
        catch (IOException e)
        {
            throw new ExceptionRequestFailed();
        }
        catch (ExceptionInvalidIndex e)
        {
            Trace.logError(strings[121], strings[113], e);
            // Invalid response to column OBJECT
            request.setErrorStatus(SnmpErrorStatus.GENERR);
            return AsmpErrorStatus.REQUEST_TIMEOUT;
        }
        catch (ExceptionNoValue e)
        {
            Trace.logError(strings[121], strings[113], e);
            // Invalid response to column NAME
            request.setErrorStatus(SnmpErrorStatus.GENERR);
            return AsmpErrorStatus.REQUEST_TIMEOUT;
        }
    }

    public int versionRequest(StringBuffer dest) throws ExceptionRequestFailed
    {
        if(dest == null)
        {
            Trace.logError(strings[73], strings[78]);
            throw new ExceptionRequestFailed();
        }
        try
        {
            Assert.isNotEventDispatchThread();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            byte[] fieldValue = strings[74].getBytes();
            
            dos.writeByte(1);
            dos.writeShort(fieldValue.length);
            dos.write(fieldValue);
            dos.writeByte(Asmp.FIELD_TERM);
            
            byte[] payload = baos.toByteArray();
                        
            Trace.logFine(strings[73], strings[76]);
            AsmpRequest asmpRequest =
                new AsmpRequest(payload, Asmp.VERSION_REQUEST, nextSequence());

            Trace.logFine(strings[73], strings[75]);
            int requestStatus = sendRequest(asmpRequest, getIntProperty(VERSION_TIMEOUT, strings[72]));
            if(requestStatus != 0)
            {
                return requestStatus;
            }

            payload = asmpRequest.getData();
            // check the payload
            if(payload == null)
            {
                Trace.logError(strings[73], strings[13]);
                return AsmpErrorStatus.BAD_REPLY;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(payload);
            DataInputStream dis = new DataInputStream(bais);

            boolean finished = false;
            int result = AsmpErrorStatus.BAD_REPLY;
            String data = null;
            do
            {
                int fieldId = dis.readUnsignedByte();
                if(fieldId == Asmp.FIELD_TERM)
                {
                    finished = true;
                }
                else
                {
                    if(fieldId == 1)
                    {
                        dis.readUnsignedShort();
                        // get the asmpResponse status
                        result = dis.readUnsignedShort();
                    }
                    else
                    {
                        if(fieldId == 2)
                        {
                            int fieldLen = dis.readUnsignedShort();
                            payload = new byte[fieldLen];
                            dis.readFully(payload);
                            data = new String(payload);
                        }
                        else
                        {
                            // ignore this field
                            int fieldLen = dis.readUnsignedShort();
                            payload = new byte[fieldLen];
                            dis.readFully(payload);
                        }
                    }
                }
            } while(!finished);
            if(result == 0)
            {
                if(data == null)
                {
                    Trace.logError(strings[73], strings[70]);
                    result = AsmpErrorStatus.BAD_REPLY;
                }
                else
                {
                    Trace.logFine(strings[73], strings[77] + data + "");
                    dest.replace(0, dest.length(), data);
                }
            }
            Trace.logFine(strings[73], strings[71] + result);
            return result;
        }
        catch(IOException e)
        {
            throw new ExceptionRequestFailed();
        }
    }

    /**
     * Decodes VarBind (VarBindField) from the adapter protocol format used in ASMP. Each OID sub-identifier is a
     * four-octet integer, highest octet first.
     * 
     * @return decoded <code>VarBind</code>
     * @exception ExceptionRequestFailed
     */
    public static VarBind decodeAsmpAidpVarBindField(byte[] varBindField) throws ExceptionRequestFailed
    {
        try
        {
            VarBind varbind = new VarBind();
        
            ByteArrayInputStream bais = new ByteArrayInputStream(varBindField);
            DataInputStream dis = new DataInputStream(bais);
            
            // read obj ID
            if (dis.readUnsignedByte() != 6)
            {
                Trace.logError(strings[137], strings[136]);
                throw new ExceptionRequestFailed();
            }
            int octetsCount = dis.readUnsignedShort();
            octetsCount = octetsCount / 4;
            int[] value = new int[octetsCount];

            String oidName = "";
            for(int i = 0; i < octetsCount; i++)
            {
                int nextInt = dis.readInt();
                if(oidName.length() > 0)
                {
                    oidName += "";
                }
                oidName += nextInt;
            }
            varbind.setName(oidName);

            // read value
            int valueType = dis.readUnsignedByte();
            octetsCount = dis.readUnsignedShort();
            switch(valueType)
            {
                case 2:
                    varbind.setIntegerValue(dis.readInt());
                    break;
                case 65:
                    varbind.setUnsignedValue(dis.readInt(), 65);
                    break;
                case 66:
                    varbind.setUnsignedValue(dis.readInt(), 66);
                    break;
                case 67:
                    varbind.setUnsignedValue(dis.readInt(), 67);
                    break;
                case 64:
                case 4:
                {
                    if(valueType == 64)
                    {
                        if(octetsCount != 4)
                        {
                            Trace.logError(strings[137], strings[138]);
                            throw new ExceptionRequestFailed();
                        }
                        byte[] ipAddressData = new byte[octetsCount];
                        dis.readFully(ipAddressData);
                        varbind.setIpAddressValue(new IpAddress(ipAddressData));
                    }
                    else
                    {
                        byte[] octetStringData = new byte[octetsCount];
                        dis.readFully(octetStringData);
                        varbind.setOctetStringValue(octetStringData);
                    }
                    break;
                }
                case 6:
                {
                    int oidOctets = octetsCount / 4;
                    int[] oidValue = new int[oidOctets];
                    for(int i = 0; i < oidOctets; i++)
                    {
                        oidValue[i] = dis.readInt();
                    }
                    varbind.setOidValue(oidValue);
                    break;
                }
                default:
                    varbind.setNullValue();
            }
            return varbind;
        }
        catch(Exception exception)
        {
            Trace.logError(strings[137], strings[139] + exception, exception);
            throw new ExceptionRequestFailed();
        }
    }

    public static byte[] encodeAsmpAidpVarBindField(VarBind varBind) throws ExceptionNoValue
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            int[] oidName = varBind.getOidName().getOidValue();
            dos.writeByte(6);
            dos.writeShort(oidName.length * 4);
            for(int i = 0; i < oidName.length; i++)
            {
                dos.writeInt(oidName[i]);
            }

            switch(varBind.getSyntax())
            {
                case 4:
                {
                    byte[] octetString = varBind.getOctetStringValue();
                    if(octetString == null)
                    {
                        dos.writeByte(varBind.getSyntax());
                        dos.writeShort(0);
                    }
                    else
                    {
                        dos.writeByte(varBind.getSyntax());
                        dos.writeShort(octetString.length);
                        dos.write(octetString);
                    }
                    break;
                }
                case 2:
                    dos.writeByte(varBind.getSyntax());
                    dos.writeShort(4);
                    dos.writeInt(varBind.getIntegerValue());
                    break;
                case 65:
                case 66:
                case 67:
                    dos.writeByte(varBind.getSyntax());
                    dos.writeShort(4);
                    dos.writeInt((int) varBind.getUnsignedValue());
                    break;
                case 64:
                {
                    byte[] data = varBind.getIpAddressValue().getBytes();
                    dos.writeByte(varBind.getSyntax());
                    dos.writeShort(data.length);
                    dos.write(data);
                    break;
                }
                case 6:
                {
                    int[] internal = varBind.getOidValue();
                    dos.writeByte(varBind.getSyntax());
                    dos.writeShort(4 * internal.length);
                    for(int i = 0; i < internal.length; i++)
                    {
                        dos.writeInt(internal[i]);
                    }
                    break;
                }
                default:
                {
                    dos.writeByte(varBind.getSyntax());
                    dos.writeShort(0);
                }
            }
            return baos.toByteArray();
        }
        catch(Exception exception)
        {
            Trace.logError(strings[180], strings[179] + exception);
            throw new ExceptionNoValue();
        }
    }

    /**
     * Sends session open-write request to the ASMP session blocking until response is received. Assign the
     * OPEN_WRITE_TIMEOUT property to control the waiting time.
     * 
     * @param fileInfo the <code>AsmpFileInfo</code> object specifying the filename, file size, and file type
     * 
     * @return 0 if accepted, otherwise ASMP rejection error code
     * @exception ExceptionRequestFailed
     */
    public int openWrite(AsmpFileInfo fileInfo) throws ExceptionRequestFailed
    {
        Assert.isNotEventDispatchThread();

        String fileName = fileInfo.getFilename();
        long fileSize = fileInfo.getFileSize();
        int fileType = fileInfo.getFileType();

        Trace.logFine(strings[149], strings[146] + fileName);
        Trace.logFine(strings[149], strings[145] + fileSize);
        Trace.logFine(strings[149], strings[148] + fileType);

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // add filename
            dos.writeByte(1);
            dos.writeShort(fileName.length());
            dos.writeBytes(fileName);
            // add file size
            dos.writeByte(2);
            dos.writeShort(4);
            dos.writeInt((int) fileSize);
            // add file type
            dos.writeByte(3);
            dos.writeShort(2);
            dos.writeShort(fileType);
            // write the terminator
            dos.writeByte(Asmp.FIELD_TERM);

            byte[] payload = baos.toByteArray();
            AsmpRequest asmpRequest = new AsmpRequest(payload, Asmp.OPEN_WRITE_REQUEST, nextSequence());
            Trace.logFine(strings[149], strings[144]);
            // send the requests
            int requestStatus = sendRequest(asmpRequest, getIntProperty(OPEN_WRITE_TIMEOUT, strings[61]));

            if (requestStatus != 0)
                return requestStatus;

            payload = asmpRequest.getData();
            // check the payload
            if (payload == null)
            {
                Trace.logFine(strings[149], strings[13]);
                return AsmpErrorStatus.BAD_REPLY;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(payload);
            DataInputStream dis = new DataInputStream(bais);
            boolean finished = false;
            int result = AsmpErrorStatus.BAD_REPLY;
            do
            {
                int fieldId = dis.readUnsignedByte();
                if (fieldId == Asmp.FIELD_TERM)
                {
                    finished = true;
                }
                else
                {
                    if (fieldId == 1)
                    {
                        dis.readUnsignedShort();
                        // get the asmpResponse status
                        result = dis.readUnsignedShort();
                    }
                    else
                    {
                        // ignore any field data
                        int fieldLen = dis.readUnsignedShort();
                        payload = new byte[fieldLen];
                        dis.readFully(payload);
                    }
                } // else fieldId
            } while (!finished);

            Trace.logFine(strings[149], strings[147] + result);

            return result;
        }
        catch (IOException e)
        {
            throw new ExceptionRequestFailed();
        }
    }

    /**
     * Sends session write message to the ASMP session blocking until response is received. Assign the WRITE_TIMEOUT
     * property to control the waiting time.
     * 
     * @param fileData the <code>AsmpFileData</code> object specifying the block number and data being written
     * 
     * @return 0 if accepted, otherwise ASMP rejection error code
     * @exception ExceptionRequestFailed
     */
    public int write(AsmpFileData fileData) throws ExceptionRequestFailed
    {
        Assert.isNotEventDispatchThread();

        Trace.logFine(strings[155], strings[156] + fileData.getBlockNumber());

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // write block number
            dos.writeByte(1);
            dos.writeShort(2);
            dos.writeShort((short) fileData.getBlockNumber());
            // write data field
            byte[] data = fileData.getData();
            dos.writeByte(2);
            dos.writeShort(data.length);
            dos.write(data);
            // write the terminator
            dos.writeByte(Asmp.FIELD_TERM);

            byte[] payload = baos.toByteArray();
            AsmpRequest asmpRequest = new AsmpRequest(payload, Asmp.WRITE_REQUEST, nextSequence());
            Trace.logFine(strings[155], strings[154]);
            // send the requests
            int requestStatus = sendRequest(asmpRequest, getIntProperty(WRITE_TIMEOUT, strings[61]));

            if (requestStatus != 0)
                return requestStatus;

            payload = asmpRequest.getData();
            // check the payload
            if (payload == null)
            {
                Trace.logFine(strings[155], strings[13]);
                return AsmpErrorStatus.BAD_REPLY;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(payload);
            DataInputStream dis = new DataInputStream(bais);
            boolean finished = false;
            int result = AsmpErrorStatus.BAD_REPLY;
            do
            {
                int fieldId = dis.readUnsignedByte();
                if (fieldId == Asmp.FIELD_TERM)
                {
                    finished = true;
                }
                else
                {
                    if (fieldId == 1)
                    {
                        dis.readUnsignedShort();
                        // get the asmpResponse status
                        result = dis.readUnsignedShort();
                    }
                    else
                    {
                        // ignore any field data
                        int fieldLen = dis.readUnsignedShort();
                        payload = new byte[fieldLen];
                        dis.readFully(payload);
                    }
                } // else fieldId
            } while (!finished);

            Trace.logFine(strings[155], strings[157] + result);

            return result;
        }
        catch (IOException e)
        {
            throw new ExceptionRequestFailed();
        }
    }

    /**
     * Sends session close-write message to the ASMP session blocking until response is received. Assign the
     * CLOSE_WRITE_TIMEOUT property to control the waiting time.
     * 
     * @return 0 if accepted, otherwise ASMP rejection error code
     * @exception ExceptionRequestFailed
     */
    public int closeWrite() throws ExceptionRequestFailed
    {
        Assert.isNotEventDispatchThread();

        Trace.logFine(strings[181], strings[185]);

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // write the terminator
            dos.writeByte(Asmp.FIELD_TERM);

            byte[] payload = baos.toByteArray();
            AsmpRequest asmpRequest = new AsmpRequest(payload, Asmp.CLOSE_WRITE_REQUEST, nextSequence());
            Trace.logFine(strings[181], strings[184]);
            // send the requests
            int requestStatus = sendRequest(asmpRequest, getIntProperty(CLOSE_WRITE_TIMEOUT, strings[61]));

            if (requestStatus != 0)
                return requestStatus;

            payload = asmpRequest.getData();
            // check the payload
            if (payload == null)
            {
                Trace.logFine(strings[181], strings[13]);
                return AsmpErrorStatus.BAD_REPLY;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(payload);
            DataInputStream dis = new DataInputStream(bais);
            boolean finished = false;
            int result = AsmpErrorStatus.BAD_REPLY;
            do
            {
                int fieldId = dis.readUnsignedByte();
                if (fieldId == Asmp.FIELD_TERM)
                {
                    finished = true;
                }
                else
                {
                    if (fieldId == 1)
                    {
                        dis.readUnsignedShort();
                        // get the asmpResponse status
                        result = dis.readUnsignedShort();
                    }
                    else
                    {
                        // ignore any field data
                        int fieldLen = dis.readUnsignedShort();
                        payload = new byte[fieldLen];
                        dis.readFully(payload);
                    }
                } // else fieldId
            } while (!finished);

            Trace.logFine(strings[181], strings[182] + result);

            return result;
        }
        catch (IOException e)
        {
        	Trace.logError(strings[50], strings[183], e);
            throw new ExceptionRequestFailed();
        }
    }

    /**
     * Sends session open-read request to the ASMP session blocking until response is received. Assign the
     * OPEN_READ_TIMEOUT property to control the waiting time.
     * 
     * @param fileInfo the <code>AsmpFileInfo</code> object specifying the filename and receiving the file size
     * 
     * @return 0 if accepted, otherwise ASMP rejection error code
     * @exception ExceptionRequestFailed
     */
    public int openRead(AsmpFileInfo fileInfo) throws ExceptionRequestFailed
    {
        Assert.isNotEventDispatchThread();

        String fileName = fileInfo.getFilename();

        Trace.logFine(strings[161], strings[162] + fileName);
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // add filename
            dos.writeByte(1);
            dos.writeShort(fileName.length());
            dos.writeBytes(fileName);

            // write the terminator
            dos.writeByte(Asmp.FIELD_TERM);

            byte[] payload = baos.toByteArray();
            AsmpRequest asmpRequest = new AsmpRequest(payload, Asmp.OPEN_READ_REQUEST, nextSequence());
            // send the requests
            Trace.logFine(strings[161], strings[159]);
            int requestStatus = sendRequest(asmpRequest, getIntProperty(OPEN_READ_TIMEOUT, strings[61]));
            if (requestStatus != 0)
                return requestStatus;

            payload = asmpRequest.getData();
            // check the payload
            if (payload == null)
            {
                Trace.logError(strings[161], strings[13]);
                return AsmpErrorStatus.BAD_REPLY;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(payload);
            DataInputStream dis = new DataInputStream(bais);
            boolean finished = false;
            int result = AsmpErrorStatus.BAD_REPLY;
            do
            {
                int fieldId = dis.readUnsignedByte();
                if (fieldId == Asmp.FIELD_TERM)
                {
                    finished = true;
                }
                else
                {
                    if (fieldId == 1)
                    {
                        dis.readUnsignedShort();
                        // get the asmpResponse status
                        result = dis.readUnsignedShort();
                    }
                    else if (fieldId == 2)
                    {
                        dis.readUnsignedShort();
                        fileInfo.setFileSize(dis.readInt());
                    }
                    else
                    {
                        // ignore any field data
                        int fieldLen = dis.readUnsignedShort();
                        payload = new byte[fieldLen];
                        dis.readFully(payload);
                    }
                } // else fieldId
            } while (!finished);

            Trace.logFine(strings[161], strings[160] + result);

            return result;
        }
        catch (IOException e)
        {
            Trace.logError(strings[161], strings[158], e);

            throw new ExceptionRequestFailed();
        }
    }

    /**
     * Sends session read message to the ASMP session blocking until response is received. Assign the READ_TIMEOUT
     * property to control the waiting time.
     * 
     * @param fileData the <code>AsmpFileData</code> object supplying the block number and receiving the length of data
     *        read and data
     * 
     * @return 0 if request was accepted, otherwise ASMP rejection error code
     * @exception ExceptionRequestFailed
     */
    public int read(AsmpFileData fileData) throws ExceptionRequestFailed
    {
        Assert.isNotEventDispatchThread();

        Trace.logFine(strings[59], strings[58] + fileData.getBlockNumber());

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // write block number
            dos.writeByte(1);
            dos.writeShort(2);
            dos.writeShort(fileData.getBlockNumber());
            // write the terminator
            dos.writeByte(Asmp.FIELD_TERM);

            byte[] payload = baos.toByteArray();
            AsmpRequest asmpRequest = new AsmpRequest(payload, Asmp.READ_REQUEST, nextSequence());
            Trace.logFine(strings[59], strings[57]);
            // send the requests
            int requestStatus = sendRequest(asmpRequest, getIntProperty(READ_TIMEOUT, strings[61]));
            if (requestStatus != 0)
                return requestStatus;

            payload = asmpRequest.getData();
            // check the payload
            if (payload == null)
            {
                Trace.logError(strings[59], strings[13]);
                return AsmpErrorStatus.BAD_REPLY;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(payload);
            DataInputStream dis = new DataInputStream(bais);
            boolean finished = false;
            int result = AsmpErrorStatus.BAD_REPLY;
            do
            {
                int fieldId = dis.readUnsignedByte();
                if (fieldId == Asmp.FIELD_TERM)
                {
                    finished = true;
                }
                else
                {
                    if (fieldId == 1)
                    {
                        dis.readUnsignedShort();
                        // get the asmpResponse status
                        result = dis.readUnsignedShort();
                    }
                    else
                    {
                        if (fieldId == 2)
                        {
                            // skip the len, 2 unsigned bytes
                            dis.readUnsignedShort();
                            // get the block number
                            int blockNumber = dis.readUnsignedShort();
                            fileData.setBlockNumber(blockNumber);
                        }
                        else
                        {
                            if (fieldId == 3)
                            {

                                // get the data length
                                int dataLen = dis.readUnsignedShort();
                                byte[] data = new byte[dataLen];
                                dis.readFully(data);
                                fileData.setData(data);
                            }
                            else
                            {
                                // ignore any field data
                                int fieldLen = dis.readUnsignedShort();
                                payload = new byte[fieldLen];
                                dis.readFully(payload);
                            }
                        } // else
                    } // else fieldId
                }
            } while (!finished);

            Trace.logFine(strings[59], strings[60] + result);

            return result;
        }
        catch (IOException e)
        {
            throw new ExceptionRequestFailed();
        }
    }

    /**
     * Sends session close-read message to the ASMP session blocking until response is received. Assign the
     * CLOSE_READ_TIMEOUT property to control the waiting time.
     * 
     * @return 0 if accepted, otherwise ASMP rejection error code
     * @exception ExceptionRequestFailed
     */
    public int closeRead() throws ExceptionRequestFailed
    {
        Assert.isNotEventDispatchThread();

        Trace.logFine(strings[153], strings[152]);

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // write the terminator
            dos.writeByte(Asmp.FIELD_TERM);

            byte[] payload = baos.toByteArray();
            AsmpRequest asmpRequest = new AsmpRequest(payload, Asmp.CLOSE_READ_REQUEST, nextSequence());
            Trace.logFine(strings[153], strings[150]);
            // send the requests
            int requestStatus = sendRequest(asmpRequest, getIntProperty(CLOSE_READ_TIMEOUT, strings[61]));
            if (requestStatus != 0)
                return requestStatus;

            payload = asmpRequest.getData();
            // check the payload
            if (payload == null)
            {
                Trace.logError(strings[153], strings[13]);
                return AsmpErrorStatus.BAD_REPLY;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(payload);
            DataInputStream dis = new DataInputStream(bais);
            boolean finished = false;
            int result = AsmpErrorStatus.BAD_REPLY;
            do
            {
                int fieldId = dis.readUnsignedByte();
                if (fieldId == Asmp.FIELD_TERM)
                {
                    finished = true;
                }
                else
                {
                    if (fieldId == 1)
                    {
                        dis.readUnsignedShort();
                        // get the asmpResponse status
                        result = dis.readUnsignedShort();
                    }
                    else
                    {
                        // ignore any field data
                        int fieldLen = dis.readUnsignedShort();
                        payload = new byte[fieldLen];
                        dis.readFully(payload);
                    }
                } // else fieldId
            } while (!finished);

            Trace.logFine(strings[153], strings[151] + result);

            return result;
        }
        catch (IOException e)
        {
            throw new ExceptionRequestFailed();
        }
    }


    /**
     * Assigns an observer to listen to the event ASMP messages
     */
    public void addObserver(Observer observer)
    {
    	Trace.logFine(strings[55], strings[56]);
    	observable.addObserver(observer);
    	Trace.logFine(strings[55], strings[54] + observable.countObservers());
    }

    /**
     * Removes an observer Observer
     */
    public void removeObserver(Observer pObserver)
    {
        Trace.logFine(strings[55], strings[69]);
        observable.deleteObserver(pObserver);
        Trace.logFine(strings[55], strings[68] + observable.countObservers());
    }

    private void dispatchResponse(AsmpRequest asmpResponse)
    {
        synchronized (observable)
        {
            try
            {
                Assert.isNotEventDispatchThread();
                Trace.logFine(strings[55], strings[94]);
                byte[] payload = asmpResponse.getData();
                // check the payload
                if (payload == null)
                {
                    Trace.logError(strings[55], strings[96]);
                    return;
                }

                ByteArrayInputStream bais = new ByteArrayInputStream(payload);
                DataInputStream dis = new DataInputStream(bais);

                byte[] data;

                int notificationType = 0;
                String notifyData = "";
                int notifyError = 0;
                Trace.logFine(strings[55], strings[91]);

                do
                {
                    int fieldId = dis.readUnsignedByte();

                    if (fieldId == Asmp.FIELD_TERM)
                    {
                        // Done, exit
                        break;
                    }

                    if (fieldId == 1)
                    {
                        Trace.logFine(strings[55], strings[99]);

                        // get data length
                        int dataLen = dis.readUnsignedShort();
                        notificationType = dis.readUnsignedShort();
                        Trace.logFine(strings[55], strings[93] + dataLen);
                        Trace.logFine(strings[55], strings[100] + notificationType);
                    }

                    else if (fieldId == 2)
                    {
                        Trace.logFine(strings[55], strings[104]);
                        // get data length
                        int dataLen = dis.readUnsignedShort();
                        data = new byte[dataLen];
                        dis.readFully(data);
                        notifyData = new String(data, strings[97]);
                        Trace.logFine(strings[55], strings[93] + dataLen);
                        Trace.logFine(strings[55], strings[92] + notifyData);
                    }
                    else if (fieldId == 3)
                    {
                        Trace.logFine(strings[55], strings[102]);
                        // get the data length
                        int dataLen = dis.readUnsignedShort();
                        notifyError = dis.readUnsignedShort();
                        Trace.logFine(strings[55], strings[93] + dataLen);
                        Trace.logFine(strings[55], strings[98] + notifyError);
                    }
                    else
                    {
                        Trace.logFine(strings[55], strings[103] + fieldId);
                        // ignore this field
                        int fieldLen = dis.readUnsignedShort();
                        payload = new byte[fieldLen];
                        dis.readFully(payload);
                    }
                } while (true);
                ObserverHint hint;
                if (notificationType == Asmp.BROADCAST_TYPE_CONN_TERMINATED &&
                                notifyError > 0)
                {
                    Trace.logFine(strings[55], strings[106]);
                    hint = new ObserverHint(1, new Integer(notifyError));

                    observable.notifyObservers(hint);

                    Trace.logFine(strings[55], observable.countObservers() + strings[3]);
                    connectionLostNotified = true;
                }
                else if (notificationType == Asmp.BROADCAST_TYPE_CONN_TERMINATED &&
                                (notifyData.length() > 0))
                {
                    Trace.logFine(strings[55], strings[101]);
                    hint = new ObserverHint(1, notifyData);

                    observable.notifyObservers(hint);

                    Trace.logFine(strings[55], observable.countObservers() + strings[3]);
                    connectionLostNotified = true;
                }
                else
                {
                    Trace.logError(strings[55], strings[105]);
                    return;
                }
            }
            catch (Exception e)
            {
                Trace.logError(strings[55], strings[95], e);
            }
        }
    }

    public void notifyObserverConnectionLost(String reason)
    {
        synchronized (observable)
        {
            // Backward compatibility
            if (sslConnection && backwardCompatible && !sessionSetupComplete)
            {
                Trace.logFine(strings[1], strings[6]);
                try
                {
                    abortRequests();
                    Trace.logFine(strings[1], strings[7]);
                    if (!ipv6Host)
                    {
                    	tcpSocket = new Socket();
                    }
                    else
                    {
                    	tcpSocket = new IPv6Socket();
                    }
                    tcpSocket.connect(new InetSocketAddress(targetAddress, Asmp.ASMP_PORT), connectTimeout);
                    Trace.logFine(strings[1], strings[5]);
                    // Kills Tx & Rx threads
                    rxThread.stopThread();
                    txThread.stopThread();
                }
                catch (IOException ioe)
                {
                    Trace.logError(strings[1], strings[0], ioe);
                    setSessionStatus(SESSION_CONNECTION_LOST);

                    stopThread();
                }
            }
            else
            {
                // in case of threads waiting for response they are waken
                abortRequests();

                // We probably forced the disconnect, so the logout requirement is met
                if (logoutRequested)
                {
                    Trace.logFine(strings[1], strings[4]);

                    setSessionStatus(SESSION_CLOSED);

                    stopThread();
                    return;
                }

                Trace.logFine(strings[1], strings[8]);

                if (connectionLostNotified)
                {
                    Trace.logFine(strings[1], strings[2]);
                }
                else
                {
                    connectionLostNotified = true;

                    ObserverHint hint = new ObserverHint(2, reason);

                    observable.notifyObservers(hint);

                    Trace.logFine(strings[1], observable.countObservers() + strings[3]);
                }
                setSessionStatus(SESSION_CONNECTION_LOST);

                stopThread();
            }
        }
    }

    /**
     * Wakes up all the AsmpRequests in the ASMP session that are waiting for the response.
     * Synchronized to pendingRequests
     */
    protected void abortRequests()
    {
        synchronized(pendingRequests)
        {
            int requestsCount = pendingRequests.size();

            Trace.logFine(strings[84], strings[82] + requestsCount);

            for (int index = 0; index < requestsCount; ++index)
            {
                AsmpRequest currentRequest = (AsmpRequest) pendingRequests.elementAt(index);

                synchronized (currentRequest)
                {
                    Trace.logFine(strings[84], strings[83] + currentRequest.getCommandID() + strings[81]);

                    // The request state is not changed
                    currentRequest.notify();
                }
            }
        }
    }

    
    public InetAddress getLocalIpAddress()
    {
    	InetAddress laddr = null;
    	 
    	if (activeSocket != null) {
    		laddr = activeSocket.getLocalAddress();
    		Trace.logFine(strings[53], strings[52] +  laddr.getHostName() + "" + laddr.getHostAddress());
    	}
    	
    	return laddr;
    }
    
    public InetAddress getTargetAddress() 
    {
    	return targetAddress;
    }
    
    public String getUsername()
    {
        return username;
    }

    public void setUsername(String aUsername)
    {
    	 this.username = aUsername;  
    }
    
    public String getVersion()
    {
        return version;
    }
    
    public int getMajorVersion() 
    {
    	return majorVersion;
    }

    public int getMinorVersion()
    {
    	return minorVersion;
    }


    public boolean isSessionSetupComplete() 
    {
    	return sessionSetupComplete;
    }


    public boolean isBackwardCompatible() 
    {
    	return backwardCompatible;
    }


    public boolean isSslConnection() 
    {
    	return sslConnection;
    }

    public void setProperty(String id, String value)
    {
        properties.setProperty(id, value );
    }
    
    public int getIntProperty(String id, String defaultValue)
    {
        return Integer.valueOf(properties.getProperty(id, defaultValue).trim()).intValue();
    }
    
    public Map getSessionMap()
    {
    	return sessionMap;
    }

    // package access to the sequence counter of a session
    static int accessNextSequence(ThreadAsmpSession session)
    {
        return session.nextSequence();
    }

    // package access to sending a request over a session
    static int accessSendRequest(ThreadAsmpSession session, AsmpRequest request, int timeout) throws ExceptionRequestFailed
    {
        return session.sendRequest(request, timeout);
    }

    // string table; entries are decoded at class load
    static
    {
        String[] decoded = new String[186];
        LOGIN_TIMEOUT = decode(prepare(""));
        OPEN_READ_TIMEOUT = decode(prepare(""));
        OPEN_WRITE_TIMEOUT = decode(prepare(""));
        KEEP_ALIVE = decode(prepare(""));
        WRITE_TIMEOUT = decode(prepare(""));
        READ_TIMEOUT = decode(prepare(""));
        CLOSE_READ_TIMEOUT = decode(prepare(""));
        LOGOUT_TIMEOUT = decode(prepare(""));
        CLOSE_WRITE_TIMEOUT = decode(prepare(""));
        VERSION_TIMEOUT = decode(prepare(""));
        SNMP_TIMEOUT = decode(prepare(""));
        decoded[0] = decode(prepare(""));
        decoded[1] = decode(prepare(""));
        decoded[2] = decode(prepare(""));
        decoded[3] = decode(prepare(""));
        decoded[4] = decode(prepare(""));
        decoded[5] = decode(prepare(""));
        decoded[6] = decode(prepare(""));
        decoded[7] = decode(prepare(""));
        decoded[8] = decode(prepare(""));
        decoded[9] = decode(prepare(""));
        decoded[10] = decode(prepare(""));
        decoded[11] = decode(prepare(""));
        decoded[12] = decode(prepare(""));
        decoded[13] = decode(prepare(""));
        decoded[14] = decode(prepare(""));
        decoded[15] = decode(prepare(""));
        decoded[16] = decode(prepare(""));
        decoded[17] = decode(prepare(""));
        decoded[18] = decode(prepare(""));
        decoded[19] = decode(prepare(""));
        decoded[20] = decode(prepare(""));
        decoded[21] = decode(prepare(""));
        decoded[22] = decode(prepare(""));
        decoded[23] = decode(prepare(""));
        decoded[24] = decode(prepare(""));
        decoded[25] = decode(prepare(""));
        decoded[26] = decode(prepare(""));
        decoded[27] = decode(prepare(""));
        decoded[28] = decode(prepare(""));
        decoded[29] = decode(prepare(""));
        decoded[30] = decode(prepare(""));
        decoded[31] = decode(prepare(""));
        decoded[32] = decode(prepare(""));
        decoded[33] = decode(prepare(""));
        decoded[34] = decode(prepare(""));
        decoded[35] = decode(prepare(""));
        decoded[36] = decode(prepare(""));
        decoded[37] = decode(prepare(""));
        decoded[38] = decode(prepare(""));
        decoded[39] = decode(prepare(""));
        decoded[40] = decode(prepare(""));
        decoded[41] = decode(prepare(""));
        decoded[42] = decode(prepare(""));
        decoded[43] = decode(prepare(""));
        decoded[44] = decode(prepare(""));
        decoded[45] = decode(prepare(""));
        decoded[46] = decode(prepare(""));
        decoded[47] = decode(prepare(""));
        decoded[48] = decode(prepare(""));
        decoded[49] = decode(prepare(""));
        decoded[50] = decode(prepare(""));
        decoded[51] = decode(prepare(""));
        decoded[52] = decode(prepare(""));
        decoded[53] = decode(prepare(""));
        decoded[54] = decode(prepare(""));
        decoded[55] = decode(prepare(""));
        decoded[56] = decode(prepare(""));
        decoded[57] = decode(prepare(""));
        decoded[58] = decode(prepare(""));
        decoded[59] = decode(prepare(""));
        decoded[60] = decode(prepare(""));
        decoded[61] = decode(prepare(""));
        decoded[62] = decode(prepare(""));
        decoded[63] = decode(prepare(""));
        decoded[64] = decode(prepare(""));
        decoded[65] = decode(prepare(""));
        decoded[66] = decode(prepare(""));
        decoded[67] = decode(prepare(""));
        decoded[68] = decode(prepare(""));
        decoded[69] = decode(prepare(""));
        decoded[70] = decode(prepare(""));
        decoded[71] = decode(prepare(""));
        decoded[72] = decode(prepare(""));
        decoded[73] = decode(prepare(""));
        decoded[74] = decode(prepare(""));
        decoded[75] = decode(prepare(""));
        decoded[76] = decode(prepare(""));
        decoded[77] = decode(prepare(""));
        decoded[78] = decode(prepare(""));
        decoded[79] = decode(prepare(""));
        decoded[80] = decode(prepare(""));
        decoded[81] = decode(prepare(""));
        decoded[82] = decode(prepare(""));
        decoded[83] = decode(prepare(""));
        decoded[84] = decode(prepare(""));
        decoded[85] = decode(prepare(""));
        decoded[86] = decode(prepare(""));
        decoded[87] = decode(prepare(""));
        decoded[88] = decode(prepare(""));
        decoded[89] = decode(prepare(""));
        decoded[90] = decode(prepare(""));
        decoded[91] = decode(prepare(""));
        decoded[92] = decode(prepare(""));
        decoded[93] = decode(prepare(""));
        decoded[94] = decode(prepare(""));
        decoded[95] = decode(prepare(""));
        decoded[96] = decode(prepare(""));
        decoded[97] = decode(prepare(""));
        decoded[98] = decode(prepare(""));
        decoded[99] = decode(prepare(""));
        decoded[100] = decode(prepare(""));
        decoded[101] = decode(prepare(""));
        decoded[102] = decode(prepare(""));
        decoded[103] = decode(prepare(""));
        decoded[104] = decode(prepare(""));
        decoded[105] = decode(prepare(""));
        decoded[106] = decode(prepare(""));
        decoded[107] = decode(prepare(""));
        decoded[108] = decode(prepare(""));
        decoded[109] = decode(prepare(""));
        decoded[110] = decode(prepare(""));
        decoded[111] = decode(prepare(""));
        decoded[112] = decode(prepare(""));
        decoded[113] = decode(prepare(""));
        decoded[114] = decode(prepare(""));
        decoded[115] = decode(prepare(""));
        decoded[116] = decode(prepare(""));
        decoded[117] = decode(prepare(""));
        decoded[118] = decode(prepare(""));
        decoded[119] = decode(prepare(""));
        decoded[120] = decode(prepare(""));
        decoded[121] = decode(prepare(""));
        decoded[122] = decode(prepare(""));
        decoded[123] = decode(prepare(""));
        decoded[124] = decode(prepare(""));
        decoded[125] = decode(prepare(""));
        decoded[126] = decode(prepare(""));
        decoded[127] = decode(prepare(""));
        decoded[128] = decode(prepare(""));
        decoded[129] = decode(prepare(""));
        decoded[130] = decode(prepare(""));
        decoded[131] = decode(prepare(""));
        decoded[132] = decode(prepare(""));
        decoded[133] = decode(prepare(""));
        decoded[134] = decode(prepare(""));
        decoded[135] = decode(prepare(""));
        decoded[136] = decode(prepare(""));
        decoded[137] = decode(prepare(""));
        decoded[138] = decode(prepare(""));
        decoded[139] = decode(prepare(""));
        decoded[140] = decode(prepare(""));
        decoded[141] = decode(prepare(""));
        decoded[142] = decode(prepare(""));
        decoded[143] = decode(prepare(""));
        decoded[144] = decode(prepare(""));
        decoded[145] = decode(prepare(""));
        decoded[146] = decode(prepare(""));
        decoded[147] = decode(prepare(""));
        decoded[148] = decode(prepare(""));
        decoded[149] = decode(prepare(""));
        decoded[150] = decode(prepare(""));
        decoded[151] = decode(prepare(""));
        decoded[152] = decode(prepare(""));
        decoded[153] = decode(prepare(""));
        decoded[154] = decode(prepare(""));
        decoded[155] = decode(prepare(""));
        decoded[156] = decode(prepare(""));
        decoded[157] = decode(prepare(""));
        decoded[158] = decode(prepare(""));
        decoded[159] = decode(prepare(""));
        decoded[160] = decode(prepare(""));
        decoded[161] = decode(prepare(""));
        decoded[162] = decode(prepare(""));
        decoded[163] = decode(prepare(""));
        decoded[164] = decode(prepare(""));
        decoded[165] = decode(prepare(""));
        decoded[166] = decode(prepare(""));
        decoded[167] = decode(prepare(""));
        decoded[168] = decode(prepare(""));
        decoded[169] = decode(prepare(""));
        decoded[170] = decode(prepare(""));
        decoded[171] = decode(prepare(""));
        decoded[172] = decode(prepare(""));
        decoded[173] = decode(prepare(""));
        decoded[174] = decode(prepare(""));
        decoded[175] = decode(prepare(""));
        decoded[176] = decode(prepare(""));
        decoded[177] = decode(prepare(""));
        decoded[178] = decode(prepare(""));
        decoded[179] = decode(prepare(""));
        decoded[180] = decode(prepare(""));
        decoded[181] = decode(prepare(""));
        decoded[182] = decode(prepare(""));
        decoded[183] = decode(prepare(""));
        decoded[184] = decode(prepare(""));
        decoded[185] = decode(prepare(""));
        strings = decoded;
        messages = ResourceBundle.getBundle(decode(prepare("")));
    }

    private static char[] prepare(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    private static String decode(char[] chars)
    {
        int length = chars.length;
        for (int i = 0; i < length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
