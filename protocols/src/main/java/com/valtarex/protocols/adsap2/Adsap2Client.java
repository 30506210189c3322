package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An ADSAP2 protocol client.
 */
public class Adsap2Client implements InterfaceAdsap2 {
  private static final int maxRetries = Integer.getInteger(decode(toChars("")), 1);

  private InetAddress serverAddress = null;
  private int serverPort = 3871;
  private String[] ciphers = ADSAP2_CIPHERS;
  private PrivateKey privateKey = null;
  private X509Certificate[] clientCertificates = null;
  private X509Certificate[] trustedCertificates = null;
  private int timeout = Integer.parseInt(System.getProperty(strings[18], strings[16]));
  private boolean sessionActive = false;

  private SSLSocket socket = null;
  private Adsap2Session session = null;

  /**
   * ADSAP2 client constructor. The client requires a private key and a list of the client
   * certificates. The trusted certificates are the server CA certificates the client accepts.
   * 
   * @param serverAddress the remote peer address.
   * @param privateKey the client private key.
   * @param clientCertificates the client certificates.
   * @param trustedCertificates the trusted server CA certificates.
   */
  public Adsap2Client(InetAddress serverAddress, PrivateKey privateKey,
      X509Certificate[] clientCertificates, X509Certificate[] trustedCertificates) {
    this.privateKey = privateKey;
    this.clientCertificates = clientCertificates;

    try {
      setServerAddress(serverAddress);
      setTrustedCertificates(trustedCertificates);
    } catch (ExceptionRequestFailed erf) {
      Trace.logError(strings[0], strings[17], erf);
    }
  }

  /**
   * Checks the client state.
   * 
   * @return true if there is an established session.
   */
  public synchronized boolean isSessionActive() {
    return sessionActive;
  }

  /**
   * Sets the client state.
   * 
   * @param state the state.
   * 
   * @return true if the state was set to a desired value.
   */
  private synchronized boolean setSessionActive(boolean state) {
    boolean returnValue = true;

    if (state) {
      if (isSessionActive()) {
        Trace.logError(strings[0], strings[15]);
        returnValue = false;
      } else {
        sessionActive = true;

        if (Adsap2Message.singleRecord) {
          returnValue = true;
        }
      }
    } else {
      sessionActive = false;
    }

    return returnValue;
  }

  // ------------------------------------------------------------------------------------------
  // configuration
  // ------------------------------------------------------------------------------------------
  /**
   * Set the server address.
   * 
   * @param serverAddress the server address.
   * @throws ExceptionRequestFailed thrown if an attempt is made to set the parameters while the
   *         session is active.
   */
  public synchronized void setServerAddress(InetAddress serverAddress)
      throws ExceptionRequestFailed {
    if (isSessionActive()) {
      Trace.logError(strings[0], strings[4]);
      throw new ExceptionRequestFailed();
    }

    this.serverAddress = serverAddress;
  }

  /**
   * Sets the trusted CA certificates array.
   * 
   * @param trustedCertificates the trusted certificates array.
   * @throws ExceptionRequestFailed thrown if an attempt is made to set the parameters while the
   *         session is active.
   */
  public synchronized void setTrustedCertificates(X509Certificate[] trustedCertificates)
      throws ExceptionRequestFailed {
    if (isSessionActive()) {
      Trace.logError(strings[0], strings[1]);
      throw new ExceptionRequestFailed();
    }

    this.trustedCertificates = trustedCertificates;
  }

  /**
   * Sets the ADSAP 2 server port.
   * 
   * @param serverPort the server port.
   * @throws ExceptionRequestFailed thrown if an attempt is made to set the parameters while the
   *         session is active.
   */
  public synchronized void setServerPort(int serverPort) throws ExceptionRequestFailed {
    if (isSessionActive()) {
      Trace.logError(strings[0], strings[28]);
      throw new ExceptionRequestFailed();
    }

    this.serverPort = serverPort;
  }

  /**
   * Sets the communication timeout.
   * 
   * @param timeout the timeout.
   * @throws ExceptionRequestFailed thrown if an attempt is made to set the parameters while the
   *         session is active.
   */
  public synchronized void setTimeout(int timeout) throws ExceptionRequestFailed {
    if (isSessionActive()) {
      Trace.logError(strings[0], strings[5]);
      throw new ExceptionRequestFailed();
    }

    this.timeout = timeout;
  }

  /**
   * Sets the communication cipher suite.
   * 
   * @param ciphers the cipher suite.
   * @throws ExceptionRequestFailed thrown if an attempt is made to set the parameters while the
   *         session is active.
   */
  public synchronized void setCiphers(String[] ciphers) throws ExceptionRequestFailed {
    if (isSessionActive()) {
      Trace.logError(strings[0], strings[14]);
      throw new ExceptionRequestFailed();
    }

    this.ciphers = ciphers;
  }

  // ------------------------------------------------------------------------------------------
  // open and close
  // ------------------------------------------------------------------------------------------
  /**
   * Opens a secure communication channel with the server.
   * 
   * @throws ExceptionRequestFailed thrown when the server induced error occurs.
   * @throws java.io.IOException thrown when network communication error occurs.
   */
  public void establishSession() throws ExceptionRequestFailed, IOException {
    if (!setSessionActive(true)) {
      Trace.logError(strings[0], strings[19]);
      throw new ExceptionRequestFailed();
    }

    if ((serverAddress == null) || (privateKey == null) || (clientCertificates == null)) {
      Trace.logError(strings[0], strings[21]);
      setSessionActive(false);

      throw new ExceptionRequestFailed();
    }

    try {
      Trace.logInfo(strings[0], strings[22]);

      // create the SSL socket factory.
      SSLSocketFactory ssf = SSLHelper.getSSLSocketFactory(privateKey, clientCertificates,
          trustedCertificates);

      // create the SSL socket.
      socket =
          SSLHelper.createSSLSocket(null, this.serverAddress.getHostAddress(), serverPort, timeout,
              ciphers, ssf);
    } catch (IOException ioexc) {
      Trace.logError(strings[0], strings[23], ioexc);
      setSessionActive(false);

      throw ioexc;
    } catch (ExceptionRequestFailed erf) {
      Trace.logError(strings[0], strings[23], erf);
      setSessionActive(false);

      throw erf;
    }

    Trace.logInfo(strings[0], strings[20]);
    try {
      socket.setSoTimeout(timeout);

      session = new Adsap2Session(socket);
      session.startSession();
    } catch (IOException ioexc) {
      stopSession();

      throw ioexc;
    }
  }

  /**
   * Stops the communication session.
   * 
   * @throws ExceptionRequestFailed thrown when the server induced error occurs.
   * @throws java.io.IOException thrown when network communication error occurs.
   */
  public synchronized void stopSession() throws ExceptionRequestFailed, IOException {
    Trace.logInfo(strings[0], strings[11]);
    setSessionActive(false);

    if (socket != null) {
      socket.close();
    }

    socket = null;
    session = null;
  }

  // ------------------------------------------------------------------------------------------
  // ADSAP2 API
  // ------------------------------------------------------------------------------------------
  /**
   * ADSAP2 set certificate command.
   * 
   * @param clientCertificate the new client certificate.
   * @param thirdPartyCertificate the third party certificate.
   * @param newKey the new client private key
   * @return the set certificate reply.
   * @throws ExceptionRequestFailed thrown on request failure.
   */
  public Adsap2StatusReply setCertificates(X509Certificate clientCertificate,
      X509Certificate thirdPartyCertificate, PrivateKey newKey) throws ExceptionRequestFailed {
    Trace.logInfo(strings[0], strings[25]);
    Adsap2SetCertificatesRequest request =
        Adsap2SetCertificatesRequest.createSetCertificatesRequest(clientCertificate,
            thirdPartyCertificate, newKey);

    Trace.logInfo(strings[0], strings[24]);
    return (Adsap2StatusReply) sendRequest(request);
  }

  /**
   * ADSAP2 clear certificate command.
   * 
   * @return the clear certificate reply.
   * @throws ExceptionRequestFailed thrown on request failure.
   * 
   */
  public Adsap2StatusReply clearCertificates() throws ExceptionRequestFailed {
    Trace.logInfo(strings[0], strings[2]);
    Adsap2ClearCertificatesRequest request =
        Adsap2ClearCertificatesRequest.createClearCertificatesRequest();

    Trace.logInfo(strings[0], strings[3]);
    return (Adsap2StatusReply) sendRequest(request);
  }

  /**
   * ADSAP2 preauthorize command.
   * 
   * @param clientCertificate the client certificate.
   * 
   * @return the preauthorize reply.
   * @throws ExceptionRequestFailed thrown on request failure.
   */
  public Adsap2PreauthorizeReply preAuthorize(X509Certificate clientCertificate)
      throws ExceptionRequestFailed {
    Trace.logInfo(strings[0], strings[27]);
    Adsap2PreauthorizeRequest request =
        Adsap2PreauthorizeRequest.createPreauthorizeRequest(clientCertificate);

    Trace.logInfo(strings[0], strings[26]);
    return (Adsap2PreauthorizeReply) sendRequest(request);
  }

  /**
   * ADSAP2 authorize command.
   * 
   * @param sessionCertificate the session certificate.
   * 
   * @return the authorize reply.
   * @throws ExceptionRequestFailed thrown on request failure.
   */
  public Adsap2AuthorizeReply authorize(X509Certificate sessionCertificate) throws ExceptionRequestFailed {
    Trace.logInfo(strings[0], strings[12]);
    Adsap2AuthorizeRequest request = Adsap2AuthorizeRequest.createAuthorizeRequest(sessionCertificate);

    Trace.logInfo(strings[0], strings[13]);
    return (Adsap2AuthorizeReply) sendRequest(request);
  }

  /**
   * ADSAP2 authorize command using a public key.
   * 
   * @param username the user name.
   * @param publicKey the public key.
   * @param sessionMode the session mode.
   * @param addressLevels the address levels.
   * 
   * @return the authorize reply.
   * @throws ExceptionRequestFailed thrown on request failure.
   */
  public Adsap2AuthorizeReply authorize(String username, PublicKey publicKey, String sessionMode,
      String[] addressLevels) throws ExceptionRequestFailed {
    Trace.logInfo(strings[0], strings[12]);
    Adsap2AuthorizeRequest request =
        Adsap2AuthorizeRequest.createAuthorizeRequest(username, publicKey, sessionMode, addressLevels);

    Trace.logInfo(strings[0], strings[13]);
    return (Adsap2AuthorizeReply) sendRequest(request);
  }

  /**
   * ADSAP2 authorize command using a password.
   * 
   * @param username the user name.
   * @param password the password.
   * @param sessionMode the session mode.
   * @param addressLevels the address levels.
   * 
   * @return the authorize reply.
   * @throws ExceptionRequestFailed thrown on request failure.
   */
  public Adsap2AuthorizeReply authorize(String username, String password, String sessionMode,
      String[] addressLevels) throws ExceptionRequestFailed {
    Trace.logInfo(strings[0], strings[12]);
    Adsap2AuthorizeRequest request =
        Adsap2AuthorizeRequest.createAuthorizeRequest(username, password, sessionMode, addressLevels);

    Trace.logInfo(strings[0], strings[13]);
    return (Adsap2AuthorizeReply) sendRequest(request);
  }

  // ------------------------------------------------------------------------------------------
  // Library functions.
  // ------------------------------------------------------------------------------------------

  /**
   * The base method used to send requests to the ADSAP2 server and receive responses. On a
   * communication error the session is restarted and the request retried.
   * 
   * @param request the ADSAP2 request.
   * 
   * @return the ADSAP2 response.
   * @throws ExceptionRequestFailed thrown when the server induced error occurs.
   */
  private Adsap2Message sendRequest(Adsap2Message request) throws ExceptionRequestFailed {
    Trace.logInfo(strings[0], strings[8]);

    if (session == null) {
      Trace.logError(strings[0], strings[6]);
      throw new ExceptionRequestFailed();
    }

    for (int i = 0; true; i++) {
      try {
        return session.performRequest(request);
      } catch (IOException ioexc) {
        Trace.logError(strings[0], strings[7], ioexc);

        try {
          stopSession();
        } catch (Exception exc) {
          Trace.logError(strings[0], strings[10], exc);
        }

        if (i < Adsap2Client.maxRetries) {
          try {
            establishSession();
          } catch (Exception exc) {
            Trace.logError(strings[0], strings[9], exc);
            throw new ExceptionRequestFailed();
          }
        } else {
          throw new ExceptionRequestFailed();
        }
      }
    }
  }

  private static String[] strings = {
      decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars(""))};

  private static char[] toChars(String str) {
    char[] result = str.toCharArray();
    if (result.length == 1) {
      result[0] = (char) (result[0] ^ 0x6F);
    }
    return result;
  }

  private static String decode(char[] encoded) {
    for (int i = 0; i < encoded.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 0x0F;
          break;
        case 1:
          key = 0x5A;
          break;
        case 2:
          key = 0x0C;
          break;
        case 3:
          key = 0x2D;
          break;
        default:
          key = 0x6F;
          break;
      }
      encoded[i] = (char) (encoded[i] ^ key);
    }

    return new String(encoded).intern();
  }
}
