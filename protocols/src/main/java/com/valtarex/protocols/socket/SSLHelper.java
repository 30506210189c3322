/*
 * Builds client TLS sockets and socket factories from several kinds of key material: keystore and
 * CA files, in-memory keystore bytes, or a private key with certificate objects. Each higher-level
 * createSSLSocket variant picks a cipher-suite list and builds an SSLSocketFactory, then delegates
 * to the overload that takes cipher suites and a factory. That overload connects if needed, layers
 * TLS over the plain socket, polls a handshake listener until completion or timeout, and then
 * clears the read timeout. The getSSLSocketFactory and getSSLServerSocketFactory methods share one
 * cache of SSLContext objects keyed by key, certificate chain and CA set. The public static flag
 * forceSingleRun is read on entry by several methods, where it changes cipher choice and cuts
 * loops short.
 */
package com.valtarex.protocols.socket;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.AsnObject;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import sun.security.x509.X500Name;

/**
 * All members are static, so the class holds only shared state: the decoded string table, one
 * SecureRandom, the context cache and the forceSingleRun flag.
 */
public class SSLHelper {
   /**
    * Table of log messages, algorithm names and cipher-suite names, filled once at class load by
    * decodeString; every other static initializer and method indexes into it, so its entries must
    * keep their positions.
    */
   private static String[] strings = { decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")),
         decodeString(encodeChars("")) };
   /**
    * One generator shared by every SSLContext built in createSSLContext.
    */
   private static SecureRandom random = new SecureRandom();
   /**
    * Read from an Integer system property whose name comes from the string table; it falls back to
    * 50 when the property is unset or not a number, and is only exposed through
    * getDefaultRetryCount.
    */
   private static final int defaultRetryCount = Integer.getInteger(
         decodeString(encodeChars("")), 50).intValue();
   /**
    * Read timeout in milliseconds for getCertificateChain, taken from a system property and
    * falling back to 5000.
    */
   private static final int defaultSoTimeout = Integer.getInteger(
         decodeString(encodeChars("")), 5000).intValue();
   /**
    * Wrapped with Collections.synchronizedMap so that concurrent get and put calls from
    * createSSLContext do not corrupt the map.
    */
   private static Map contextCache = Collections
         .synchronizedMap(new LruMap(16, 0.75F, true));
   /**
    * Public and mutable: createSSLSocket and verifyPeerHostname copy it on entry, and the
    * key-and-certificate overload of createSSLSocket may invert it after a successful connection.
    */
   public static boolean forceSingleRun;

   /**
    * Connects to host:port only to read the peer's certificate chain, then closes the socket; any
    * failure, including a refused connection or a handshake error, surfaces as
    * ExceptionRequestFailed wrapping the cause.
    */
   public static Certificate[] getCertificateChain(String host, int port)
         throws ExceptionRequestFailed {
      try {
         // Null key managers and a null SecureRandom make SSLContext.init use the installed
         // defaults; the only trust manager supplied is TrustAllCertificates.
         SSLContext context = SSLContext.getInstance(strings[67]);
         context.init(null,
               new TrustManager[] { new TrustAllCertificates() },
               null);
         SSLSocketFactory socketFactory = context.getSocketFactory();
         SSLSocket sslSocket = (SSLSocket) socketFactory.createSocket(host, port);
         sslSocket.setSoTimeout(defaultSoTimeout);
         // getSession starts the handshake if it has not run yet and blocks until it finishes, so
         // the chain is available without an explicit startHandshake.
         Certificate[] chain = sslSocket.getSession().getPeerCertificates();
         sslSocket.close();
         return chain;
      } catch (Exception ex) {
         throw new ExceptionRequestFailed(ex);
      }
   }

   /**
    * Opens its own connection, because it passes a null socket to the general overload, using the
    * JVM's default SSLSocketFactory and no custom key material.
    */
   public static SSLSocket createSSLSocket(String host, int port,
         int soTimeout, boolean restrictCiphers)
         throws ExceptionRequestFailed, SSLException {
      Trace.logInfo(strings[20], strings[0] + host + strings[25] + port
            + strings[9] + soTimeout + strings[17] + restrictCiphers);
      SSLSocketFactory socketFactory = null;
      String[] cipherSuites;
      // When restricted ciphers are requested and forceSingleRun is off, exactly one suite is
      // enabled; otherwise a fixed list of twenty suites from the string table is used.
      if (restrictCiphers && !forceSingleRun) {
         cipherSuites = new String[] { strings[13] };
      } else {
         cipherSuites = new String[] { strings[12], strings[11], strings[19],
               strings[14], strings[10], strings[8], strings[27],
               strings[15], strings[22], strings[6], strings[16],
               strings[26], strings[3], strings[1], strings[21],
               strings[24], strings[5], strings[23], strings[2],
               strings[7] };
      }

      Trace.logInfo(strings[20], strings[18]);
      socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
      Trace.logInfo(strings[20], strings[4]);
      // The null socket makes the general overload resolve host and open the TCP connection with
      // soTimeout as its connect timeout.
      return createSSLSocket(null, host, port, soTimeout, cipherSuites,
            socketFactory);
   }

   /**
    * Delegates with verifyPeerHost set to false, so no hostname check is made even when a CA file
    * is given.
    */
   public static SSLSocket createSSLSocket(Socket socket, String host,
         int port, int soTimeout, String keystore, String keystorePassword,
         String ca) throws ExceptionRequestFailed, SSLException {
      Trace.logInfo(strings[20], strings[28] + host + strings[29] + port
            + strings[9] + soTimeout);
      return createSSLSocket(socket, host, port, soTimeout, keystore,
            keystorePassword, ca, false);
   }

   /**
    * Builds a factory from a keystore file and/or CA file, then wraps the already connected
    * socket; hostname checking runs only when both a CA file and verifyPeerHost are given.
    */
   public static SSLSocket createSSLSocket(Socket socket, String host,
         int port, int soTimeout, String keystore, String keystorePassword,
         String ca, boolean verifyPeerHost)
         throws ExceptionRequestFailed, SSLException {
      Trace.logInfo(strings[20], strings[77] + host + strings[33] + port
            + strings[35] + soTimeout + strings[39] + verifyPeerHost);
      // Unlike the general overload, this variant requires an existing socket; a null host or
      // socket is logged and rejected before any TLS work.
      if (host != null && socket != null) {
         SSLSocket sslSocket = null;
         SSLSocketFactory socketFactory = null;
         Trace.logInfo(strings[20], strings[32]);
         // The presence of either a keystore or a CA file selects the eight-suite list in
         // selectCipherSuites; with neither, the six-suite list is used.
         String[] cipherSuites = selectCipherSuites(keystore != null
               || ca != null);

         try {
            Trace.logInfo(strings[20], strings[76]);
            socketFactory = createFileSocketFactory(keystore, keystorePassword, ca);
            Trace.logInfo(strings[20], strings[74]);
            sslSocket = createSSLSocket(socket, host, port, soTimeout, cipherSuites,
                  socketFactory);
            // Verification runs after the handshake, so the session already holds the peer
            // certificates that verifyPeerHostname reads.
            if (ca != null && verifyPeerHost) {
               verifyPeerHostname(sslSocket, host);
            }
         } catch (SSLException ex) {
            // SSLException is rethrown unchanged so callers can tell TLS failures apart; every
            // other exception is logged and replaced by an ExceptionRequestFailed carrying only a
            // fixed message.
            Trace.logError(strings[20], strings[37], ex);
            throw ex;
         } catch (Exception ex) {
            Trace.logError(strings[20], strings[37], ex);
            throw new ExceptionRequestFailed(strings[36]);
         }

         Trace.logInfo(strings[20], strings[75]);
         return sslSocket;
      } else {
         Trace.logError(strings[20], strings[41]);
         throw new ExceptionRequestFailed(strings[40]);
      }
   }

   /**
    * Core path that every other createSSLSocket variant reaches: an optional connect, TLS
    * layering, cipher selection, a handshake with a bounded wait, then clearing the read timeout.
    */
   public static SSLSocket createSSLSocket(Socket socket, String host,
         int port, int soTimeout, String[] ciphersuites,
         SSLSocketFactory socketFactory)
         throws ExceptionRequestFailed, SSLException {
      // Copied once so that a change to the shared flag by another call cannot alter this call
      // partway through.
      boolean singleRun = forceSingleRun;
      Trace.logInfo(strings[20], strings[80] + host + strings[29]
            + port + strings[9] + soTimeout);
      // All three inputs are required; socket may be null, in which case a new connection is
      // opened below.
      if (host != null && socketFactory != null && ciphersuites != null) {
         SSLSocket sslSocket = null;

         try {
            Socket targetSocket = socket;
            if (socket == null) {
               Trace.logInfo(strings[20], strings[90]);
               InetAddress address = InetAddress.getByName(host);
               targetSocket = new Socket();
               // A soTimeout of 0 makes the connect wait without limit, as with
               // java.net.Socket.connect.
               targetSocket.connect(new InetSocketAddress(address, port),
                     soTimeout);
               Trace.logInfo(strings[20], strings[88]);
            }

            Trace.logInfo(strings[20], strings[93] + targetSocket
                  + strings[79] + host + strings[83] + port);
            // The last argument, true, makes closing the SSL socket also close targetSocket, so
            // callers need only close the returned socket.
            sslSocket = (SSLSocket) socketFactory.createSocket(targetSocket,
                  host, port, true);
            Trace.logInfo(strings[20], strings[86]);
            // The suites are applied before the handshake starts; the enabled list is read back
            // only for logging.
            sslSocket.setEnabledCipherSuites(ciphersuites);
            String[] enabledSuites = sslSocket.getEnabledCipherSuites();
            Trace.logInfo(strings[20], strings[92]);

            // Logs every enabled suite; with singleRun set, it logs only the first, toggles
            // AsnObject.stateFlag once and stops.
            for (int index = 0; index < enabledSuites.length; ++index) {
               Trace.logInfo(strings[20], strings[89] + enabledSuites[index]);
               if (singleRun) {
                  AsnObject.stateFlag = !AsnObject.stateFlag;
                  break;
               }
            }

            Trace.logInfo(strings[20], strings[87]);
            // The timeout applies to reads during the handshake; it is cleared again once the
            // handshake is confirmed.
            sslSocket.setSoTimeout(soTimeout);
            SSLHandshakeCompletedListener listener =
                  new SSLHandshakeCompletedListener();
            Trace.logInfo(strings[20], strings[78]);
            sslSocket.addHandshakeCompletedListener(listener);
            Trace.logInfo(strings[20], strings[94]);
            // The listener was registered first, so it sees this handshake's completion event.
            sslSocket.startHandshake();
            byte sleepStep = 100;
            // Turns the timeout into a count of 100 ms polls, for example 5000 ms gives 50 polls
            // and 250 ms gives 2; anything below 100 ms, including 0 or a negative value, still
            // gives one poll.
            int maxWaits = Math.max(1, soTimeout / sleepStep);
            int waits = 0;
            Trace.logInfo(strings[20], strings[85]);

            // Poll the listener in 100 ms steps until the handshake completes or the timeout
            // runs out: at least once, and without limit when there is no timeout.
            while (!listener.isHandshakeCompleted()
                  && (waits < maxWaits || soTimeout <= 0)) {
               try {
                  Thread.sleep(sleepStep);
               } catch (InterruptedException ignored) {
                  ;
               }

               ++waits;
               if (singleRun) {
                  break;
               }
            }

            // If the listener never reported completion within the allowed polls, the socket is
            // closed before failing, so no half-open connection is returned.
            if (!listener.isHandshakeCompleted()) {
               sslSocket.close();
               Trace.logError(strings[20], strings[82]);
               throw new ExceptionRequestFailed();
            }

            Trace.logInfo(strings[20], strings[91]);
            // Clears the read timeout so later reads by the caller block until data arrives unless
            // the caller sets its own timeout.
            sslSocket.setSoTimeout(0);
            Trace.logInfo(strings[20], strings[84]);
         } catch (SSLException ex) {
            Trace.logError(strings[20], strings[37], ex);
            throw ex;
         } catch (Exception ex) {
            Trace.logError(strings[20], strings[37], ex);
            throw new ExceptionRequestFailed(strings[36]);
         }

         Trace.logInfo(strings[20], strings[81]);
         return sslSocket;
      } else {
         Trace.logError(strings[20], strings[41]);
         throw new ExceptionRequestFailed(strings[40]);
      }
   }

   /**
    * Same flow as the file-based variant, but the key material comes as objects: one private key,
    * one client certificate, and one CA certificate passed through getSSLSocketFactory and so
    * through the shared context cache.
    */
   public static SSLSocket createSSLSocket(Socket socket, String host,
         int port, int soTimeout, PrivateKey key, X509Certificate cert,
         X509Certificate cacert, boolean verifyPeerHost)
         throws ExceptionRequestFailed, SSLException {
      // Copied on entry; the copy decides the flag's new value at the end of a successful call.
      boolean singleRun = forceSingleRun;
      Trace.logInfo(strings[20], strings[95] + port + strings[35]
            + soTimeout + strings[39] + verifyPeerHost);
      if (host != null && socket != null) {
         SSLSocket sslSocket = null;
         SSLSocketFactory socketFactory = null;
         Trace.logInfo(strings[20], strings[32]);
         String[] cipherSuites = selectCipherSuites(key != null || cert != null
               || cacert != null);

         try {
            Trace.logInfo(strings[20], strings[96]);
            // Only a single certificate is sent as the client chain; when cert is null the array
            // holds one null entry.
            X509Certificate[] certs = new X509Certificate[] { cert };
            socketFactory = getSSLSocketFactory(key, certs, cacert);
            Trace.logInfo(strings[20], strings[97]);
            sslSocket = createSSLSocket(socket, host, port, soTimeout, cipherSuites,
                  socketFactory);
            if (cacert != null && verifyPeerHost) {
               verifyPeerHostname(sslSocket, host);
            }
         } catch (SSLException ex) {
            Trace.logError(strings[20], strings[37], ex);
            throw ex;
         } catch (Exception ex) {
            Trace.logError(strings[20], strings[37], ex);
            throw new ExceptionRequestFailed(strings[36]);
         }

         Trace.logInfo(strings[20], strings[98]);
         // After a successful connection, when AsnObject.stateFlag is set, the shared flag is set
         // to the opposite of its value at entry, which affects later calls in every thread.
         if (AsnObject.stateFlag) {
            forceSingleRun = !singleRun;
         }

         return sslSocket;
      } else {
         Trace.logError(strings[20], strings[41]);
         throw new ExceptionRequestFailed(strings[40]);
      }
   }

   /**
    * In-memory variant: the keystore arrives as bytes and the CA as a certificate object, and the
    * rest matches the file-based overload.
    */
   public static SSLSocket createSSLSocket(Socket socket, String host,
         int port, int soTimeout, String keystorePassword,
         byte[] keystoreBytes, X509Certificate cacert, boolean verifyPeerHost)
         throws ExceptionRequestFailed, SSLException {
      Trace.logInfo(strings[20], strings[38] + host + strings[33]
            + port + strings[35] + soTimeout + strings[39] + verifyPeerHost);
      if (host != null && socket != null) {
         SSLSocket sslSocket = null;
         SSLSocketFactory socketFactory = null;
         Trace.logInfo(strings[20], strings[32]);
         String[] cipherSuites = selectCipherSuites(keystoreBytes != null
               || cacert != null);

         try {
            Trace.logInfo(strings[20], strings[34]);
            // With neither keystore bytes nor a CA certificate this returns the JVM default
            // factory, as createFileSocketFactory does.
            socketFactory = createBytesSocketFactory(keystorePassword,
                  keystoreBytes, cacert);
            Trace.logInfo(strings[20], strings[31]);
            sslSocket = createSSLSocket(socket, host, port, soTimeout, cipherSuites,
                  socketFactory);
            if (cacert != null && verifyPeerHost) {
               verifyPeerHostname(sslSocket, host);
            }
         } catch (SSLException ex) {
            Trace.logError(strings[20], strings[37], ex);
            throw ex;
         } catch (Exception ex) {
            Trace.logError(strings[20], strings[37], ex);
            throw new ExceptionRequestFailed(strings[36]);
         }

         Trace.logInfo(strings[20], strings[30]);
         return sslSocket;
      } else {
         Trace.logError(strings[20], strings[41]);
         throw new ExceptionRequestFailed(strings[40]);
      }
   }

   /**
    * Returns a fresh array on each call, so callers can hand it to setEnabledCipherSuites without
    * sharing state.
    */
   private static String[] selectCipherSuites(boolean hasCustomCerts) {
      String[] cipherSuites = null;
      if (hasCustomCerts) {
         cipherSuites = new String[] { strings[15], strings[22], strings[6],
               strings[16], strings[26], strings[3], strings[1],
               strings[7] };
      } else {
         cipherSuites = new String[] { strings[11], strings[12], strings[13],
               strings[19], strings[14], strings[21] };
      }

      return cipherSuites;
   }

   /**
    * Builds a factory from file paths; when both paths are null it returns the default factory,
    * leaving the SSLContext created on entry unused.
    */
   private static SSLSocketFactory createFileSocketFactory(
         String keystore, String keystorePassword, String ca)
         throws Exception {
      SSLSocketFactory socketFactory = null;
      SSLContext context = SSLContext.getInstance(strings[44]);
      TrustManagerFactory trustManagerFactory = null;
      if (keystore != null || ca != null) {
         CertificateFactory certificateFactory = CertificateFactory
               .getInstance(strings[49]);
         KeyManagerFactory keyManagerFactory = null;
         if (keystore != null) {
            Trace.logInfo(strings[50], strings[71]);
            // A null password is passed through as null to both KeyStore.load and
            // KeyManagerFactory.init.
            char[] password = null;
            if (keystorePassword != null) {
               password = keystorePassword.toCharArray();
            }

            FileInputStream keystoreStream = new FileInputStream(keystore);
            KeyStore keyStore = KeyStore.getInstance(strings[46]);
            keyStore.load(keystoreStream, password);
            keyManagerFactory = KeyManagerFactory
                  .getInstance(strings[48]);
            keyManagerFactory.init(keyStore, password);
            Trace.logInfo(strings[50], strings[72]);
            keystoreStream.close();
         }

         // Only the first certificate in the CA file is read and stored under a single alias in a
         // fresh in-memory trust store.
         if (ca != null) {
            Trace.logInfo(strings[50], strings[45]);
            FileInputStream caStream = new FileInputStream(ca);
            Certificate caCertificate = certificateFactory.generateCertificate(caStream);
            KeyStore trustStore = KeyStore.getInstance(strings[70]);
            // Loading with a null stream creates an empty store, which is required before
            // setCertificateEntry can be called.
            trustStore.load(null, null);
            trustStore.setCertificateEntry(strings[47], caCertificate);
            trustManagerFactory = TrustManagerFactory
                  .getInstance(strings[48]);
            trustManagerFactory.init(trustStore);
            Trace.logInfo(strings[50], strings[73]);
            caStream.close();
         }

         Trace.logInfo(strings[50],
               strings[42] + keyManagerFactory + strings[43] + trustManagerFactory + "");
         // A null array for either side makes SSLContext.init use the installed default key or
         // trust managers, so a CA-only setup still presents default client keys and a
         // keystore-only setup trusts default CAs.
         context.init(keyManagerFactory == null ? null : keyManagerFactory.getKeyManagers(),
               trustManagerFactory == null ? null : trustManagerFactory.getTrustManagers(),
               null);
         Trace.logInfo(strings[50], strings[18]);
         socketFactory = context.getSocketFactory();
      } else {
         Trace.logInfo(strings[50], strings[51]);
         socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
      }

      return socketFactory;
   }

   /**
    * Mirrors createFileSocketFactory but reads the keystore from a byte array and takes the CA as
    * an already parsed certificate.
    */
   private static SSLSocketFactory createBytesSocketFactory(
         String keystorePassword, byte[] keystoreBytes,
         X509Certificate cacert) throws Exception {
      SSLSocketFactory socketFactory = null;
      SSLContext context = SSLContext.getInstance(strings[44]);
      TrustManagerFactory trustManagerFactory = null;
      if (keystoreBytes != null || cacert != null) {
         CertificateFactory.getInstance(strings[49]);
         KeyManagerFactory keyManagerFactory = null;
         if (keystoreBytes != null) {
            Trace.logInfo(strings[50], strings[52]);
            char[] password = null;
            if (keystorePassword != null) {
               password = keystorePassword.toCharArray();
            }

            ByteArrayInputStream keystoreStream = new ByteArrayInputStream(
                  keystoreBytes);
            KeyStore keyStore = KeyStore.getInstance(strings[46]);
            keyStore.load(keystoreStream, password);
            keyManagerFactory = KeyManagerFactory
                  .getInstance(strings[48]);
            keyManagerFactory.init(keyStore, password);
         }

         if (cacert != null) {
            Trace.logInfo(strings[50], strings[45]);
            // The trust store is created empty with the same store type as the keystore, then
            // holds only the given CA certificate.
            KeyStore trustStore = KeyStore.getInstance(strings[46]);
            trustStore.load(null, null);
            trustStore.setCertificateEntry(strings[47], cacert);
            trustManagerFactory = TrustManagerFactory
                  .getInstance(strings[48]);
            trustManagerFactory.init(trustStore);
         }

         Trace.logInfo(strings[50],
               strings[42] + keyManagerFactory + strings[43] + trustManagerFactory + "");
         context.init(keyManagerFactory == null ? null : keyManagerFactory.getKeyManagers(),
               trustManagerFactory == null ? null : trustManagerFactory.getTrustManagers(),
               null);
         Trace.logInfo(strings[50], strings[18]);
         socketFactory = context.getSocketFactory();
      } else {
         Trace.logInfo(strings[50], strings[51]);
         socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
      }

      return socketFactory;
   }

   /**
    * Checks that host matches the first peer certificate, using subject alternative names when
    * present and the subject common name otherwise; mismatches throw ExceptionRequestFailed.
    */
   private static void verifyPeerHostname(SSLSocket socket, String host)
         throws Exception {
      boolean singleRun = forceSingleRun;
      SSLSession session = socket.getSession();
      // A null session, or a session with no peer certificates, returns without any check.
      if (session != null) {
         Trace.logInfo(strings[60], strings[55]);
         Certificate[] peerCertificates = session.getPeerCertificates();
         Trace.logInfo(strings[60], strings[59] + peerCertificates);
         if (peerCertificates == null || peerCertificates.length <= 0) {
            return;
         }

         // Only the leaf certificate, at index 0 of the chain, is examined.
         X509Certificate peerCertificate = (X509Certificate) peerCertificates[0];
         Collection altNames = peerCertificate.getSubjectAlternativeNames();
         Trace.logInfo(strings[60], strings[56] + peerCertificate + strings[58]
               + altNames);
         if (altNames == null) {
            // Without alternative names the host must be the subject common name.
            String commonName = X500Name.asX500Name(
                  peerCertificate.getSubjectX500Principal()).getCommonName();
            // The comparison ignores case, so a host written in capitals still matches a
            // lower-case name; no wildcard matching is done.
            if (!host.equalsIgnoreCase(commonName)) {
               Trace.logError(strings[60], strings[53]);
               throw new ExceptionRequestFailed();
            }
            return;
         }

         Iterator iterator = altNames.iterator();
         boolean hasDnsName = false;

         // Each alternative name is a two-element list of type code and value; the loop stops at
         // the first match when singleRun is off, and after one entry when it is on.
         do {
            if (!iterator.hasNext()) {
               break;
            }

            List altName = (List) iterator.next();
            // Type 2 is a DNS name entry.
            if (((Integer) altName.get(0)).longValue() == 2L) {
               String dnsName = (String) altName.get(1);
               Trace.logInfo(strings[60], strings[57] + dnsName
                     + strings[61]);
               if (dnsName.equalsIgnoreCase(host)) {
                  Trace.logError(strings[60], strings[54]);
                  if (!singleRun) {
                     return;
                  }
               }

               // Marks that at least one DNS entry was seen; a certificate whose alternative names
               // contain no DNS entries returns below without any comparison.
               hasDnsName = true;
            }
         } while (!singleRun);

         // Reached only when DNS names were present and none matched (or singleRun stopped the
         // loop), which fails the check.
         if (hasDnsName) {
            Trace.logError(strings[60], strings[53]);
            throw new ExceptionRequestFailed();
         }
         return;
      }
   }

   /**
    * Every getSSLSocketFactory and getSSLServerSocketFactory overload goes through
    * createSSLContext, so equal inputs can reuse one cached SSLContext.
    */
   public static SSLSocketFactory getSSLSocketFactory() throws IOException {
      return createSSLContext(null, null,
            null).getSocketFactory();
   }

   public static SSLSocketFactory getSSLSocketFactory(
         X509Certificate cacert) throws IOException {
      // A single CA is wrapped in a one-element array; a null argument becomes an array holding
      // one null entry.
      X509Certificate[] cacerts = new X509Certificate[] { cacert };
      return createSSLContext(null, null,
            cacerts).getSocketFactory();
   }

   public static SSLSocketFactory getSSLSocketFactory(
         X509Certificate[] cacerts) throws IOException {
      return createSSLContext(null, null,
            cacerts).getSocketFactory();
   }

   public static SSLSocketFactory getSSLSocketFactory(PrivateKey key,
         X509Certificate[] certs) throws IOException {
      return createSSLContext(key, certs, null)
            .getSocketFactory();
   }

   public static SSLSocketFactory getSSLSocketFactory(PrivateKey key,
         X509Certificate[] certs, X509Certificate cacert)
         throws IOException {
      Trace.logInfo(strings[20], strings[69]);
      X509Certificate[] cacerts = new X509Certificate[] { cacert };
      return createSSLContext(key, certs, cacerts).getSocketFactory();
   }

   public static SSLSocketFactory getSSLSocketFactory(PrivateKey key,
         X509Certificate[] certs, X509Certificate[] cacerts)
         throws IOException {
      return createSSLContext(key, certs, cacerts).getSocketFactory();
   }

   /**
    * Server-side factories come from the same cached contexts as the client ones, so one context
    * serves both roles for equal inputs.
    */
   public static SSLServerSocketFactory getSSLServerSocketFactory(
         PrivateKey key, X509Certificate[] certs) throws IOException {
      return createSSLContext(key, certs, null)
            .getServerSocketFactory();
   }

   public static SSLServerSocketFactory getSSLServerSocketFactory(
         PrivateKey key, X509Certificate[] certs,
         X509Certificate cacert) throws IOException {
      X509Certificate[] cacerts = new X509Certificate[] { cacert };
      return createSSLContext(key, certs, cacerts)
            .getServerSocketFactory();
   }

   public static SSLServerSocketFactory getSSLServerSocketFactory(
         PrivateKey key, X509Certificate[] certs,
         X509Certificate[] cacerts) throws IOException {
      return createSSLContext(key, certs, cacerts)
            .getServerSocketFactory();
   }

   /**
    * Returns the cached context for these three inputs when present; otherwise builds one with
    * ClientKeyManager and ServerTrustManager and stores it under the new key.
    */
   private static SSLContext createSSLContext(PrivateKey key,
         X509Certificate[] certs, X509Certificate[] cacerts)
         throws IOException {
      Trace.logInfo(strings[20], strings[62]);
      ContextCacheKey cacheKey = new ContextCacheKey(key, certs, cacerts);
      SSLContext context = null;
      // Whether two calls share a context depends on how ContextCacheKey compares its three
      // inputs.
      context = (SSLContext) contextCache.get(cacheKey);
      if (context == null) {
         try {
            context = SSLContext.getInstance(strings[67]);
            ClientKeyManager keyManager = new ClientKeyManager(key, certs);
            ServerTrustManager trustManager = new ServerTrustManager(
                  cacerts);
            // Exactly one key manager and one trust manager are installed, with the shared
            // SecureRandom.
            context.init(new KeyManager[] { keyManager },
                  new TrustManager[] { trustManager }, random);
            contextCache.put(cacheKey, context);
         } catch (NoSuchAlgorithmException ex) {
            Trace.logError(strings[68], strings[64], ex);
            throw new IOException(strings[66] + ex);
         } catch (KeyManagementException ex) {
            Trace.logError(strings[68], strings[64], ex);
            throw new IOException(strings[63] + ex);
         }
      }

      Trace.logInfo(strings[20], strings[65]);
      return context;
   }

   /**
    * Package-level access to the retry count read at class load; nothing in this class uses it.
    */
   static int getDefaultRetryCount() {
      return defaultRetryCount;
   }

   /**
    * Returns the characters of text, flipping the lowest bit only when there is exactly one
    * character; for example code 0x41 becomes 0x40, and an empty string yields an empty array.
    */
   private static char[] encodeChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char) (chars[0] ^ 1);
      }

      return chars;
   }

   // Decodes an obfuscated string with a repeating five-value XOR key.
   private static String decodeString(char[] chars) {
      // The array is changed in place, so the caller's array holds the decoded characters
      // afterwards; position 7, for instance, uses the key for 7 % 5 = 2.
      int length = chars.length;

      for (int index = 0; length > index; index++) {
         int key;
         switch (index % 5) {
         case 0:
            key = 64;
            break;
         case 1:
            key = 2;
            break;
         case 2:
            key = 30;
            break;
         case 3:
            key = 55;
            break;
         default:
            key = 1;
            break;
         }
         chars[index] = (char) (chars[index] ^ key);
      }

      // Interned, so equal decoded entries in the table share one String instance.
      return (new String(chars)).intern();
   }
}
