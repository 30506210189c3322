/*
 * Tests SSLHelper against loopback TLS servers that use self-signed certificates made once at
 * class setup. One test connects with a pinned certificate through createSSLSocket, and another
 * drives ServerTrustManager directly. Two more call the private verifyPeerHostname by reflection.
 * They check that it uses the common name when a certificate has no subject alternative names and
 * otherwise only the DNS names, comparing without case. Each server thread reads one byte, so the
 * handshake completes and the connection stays open until the client closes.
 */
package com.valtarex.protocols.socket;

import static org.junit.Assert.*;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.junit.BeforeClass;
import org.junit.Test;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateExtensions;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.DNSName;
import sun.security.x509.GeneralName;
import sun.security.x509.GeneralNames;
import sun.security.x509.SubjectAlternativeNameExtension;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

public class SSLHelperTest {
   /**
    * Shared by serverCert and namedCert, so both certificates carry the same public key.
    */
   private static KeyPair serverKeys;
   private static X509Certificate serverCert;
   /**
    * Self-signed with a different key, so a trust manager pinned to serverCert refuses it.
    */
   private static X509Certificate otherCert;
   /**
    * Has the same subject and key as serverCert, but adds DNS subject alternative names.
    */
   private static X509Certificate namedCert;

   /**
    * Runs once before all tests, so every test sees the same keys and certificates.
    */
   @BeforeClass
   public static void makeCertificates() throws Exception {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      serverKeys = generator.generateKeyPair();
      serverCert = selfSigned("CN=server", serverKeys);
      otherCert = selfSigned("CN=other", generator.generateKeyPair());
      namedCert = selfSigned("CN=server", serverKeys, "first.test", "second.test");
   }

   /**
    * Builds a version 3 certificate whose issuer equals its subject and signs it with the pair's
    * own private key; it is valid from now for 86400000 ms, that is 24 hours.
    */
   private static X509Certificate selfSigned(String dn, KeyPair keys,
         String... dnsNames) throws Exception {
      X509CertInfo info = new X509CertInfo();
      info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
      info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(1));
      info.set(X509CertInfo.ALGORITHM_ID,
            new CertificateAlgorithmId(AlgorithmId.get("SHA256withRSA")));
      info.set(X509CertInfo.SUBJECT, new X500Name(dn));
      info.set(X509CertInfo.ISSUER, new X500Name(dn));
      info.set(X509CertInfo.KEY, new CertificateX509Key(keys.getPublic()));
      info.set(X509CertInfo.VALIDITY, new CertificateValidity(new Date(),
            new Date(System.currentTimeMillis() + 86400000L)));
      // Without DNS names no extension is added, so the certificate has no subject alternative
      // names and hostname checks fall back to the common name.
      if (dnsNames.length > 0) {
         GeneralNames names = new GeneralNames();
         for (String name : dnsNames) {
            names.add(new GeneralName(new DNSName(name)));
         }
         CertificateExtensions extensions = new CertificateExtensions();
         extensions.set(SubjectAlternativeNameExtension.NAME,
               new SubjectAlternativeNameExtension(names));
         info.set(X509CertInfo.EXTENSIONS, extensions);
      }
      X509CertImpl cert = new X509CertImpl(info);
      cert.sign(keys.getPrivate(), "SHA256withRSA");
      return cert;
   }

   // the context SSLHelper.createSSLContext builds, with the protocol name it hides
   private static SSLContext context(PrivateKey key, X509Certificate[] certs,
         X509Certificate[] cacerts) throws Exception {
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(new KeyManager[] { new ClientKeyManager(key, certs) },
            new TrustManager[] { new ServerTrustManager(cacerts) },
            new SecureRandom());
      return context;
   }

   @Test(timeout = 30000)
   public void createSSLSocketConnectsToPinnedServer() throws Exception {
      // Port 0 picks a free port, with a backlog of 1, bound to loopback only.
      SSLServerSocket server = (SSLServerSocket) context(serverKeys.getPrivate(),
            new X509Certificate[] { serverCert }, null).getServerSocketFactory()
            .createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
      // Accepting and reading one byte makes the server side run the handshake, and the read then
      // blocks until the client closes.
      Thread accepter = new Thread(() -> {
         try (Socket peer = server.accept()) {
            peer.getInputStream().read();
         } catch (IOException ignored) {
         }
      });
      accepter.start();
      // The client has no key and trusts only serverCert.
      SSLSocketFactory factory = context(null, null,
            new X509Certificate[] { serverCert }).getSocketFactory();

      // no timeout (0): the handshake listener must still be polled
      SSLSocket socket = SSLHelper.createSSLSocket(null, "127.0.0.1",
            server.getLocalPort(), 0, factory.getDefaultCipherSuites(), factory);
      // The session's first peer certificate is the server's own, so the pinned handshake
      // completed.
      assertEquals(serverCert, socket.getSession().getPeerCertificates()[0]);
      // Closing the client first ends the accepter's read, so join returns; the server socket is
      // closed last.
      socket.close();
      accepter.join();
      server.close();
   }

   @Test
   public void serverTrustManagerAcceptsOnlyPinnedCertificates() throws Exception {
      ServerTrustManager pinned = new ServerTrustManager(
            new X509Certificate[] { serverCert });
      // Returns normally for the pinned certificate.
      pinned.checkServerTrusted(new X509Certificate[] { serverCert }, "RSA");
      try {
         pinned.checkServerTrusted(new X509Certificate[] { otherCert }, "RSA");
         fail("an unpinned certificate was trusted");
      } catch (CertificateException expected) {
      }

      // With a trust array that holds only null, client chains pass unchecked and no accepted
      // issuers are reported.
      ServerTrustManager open = new ServerTrustManager(new X509Certificate[] { null });
      open.checkClientTrusted(new X509Certificate[] { otherCert }, "RSA");
      assertEquals(0, open.getAcceptedIssuers().length);
   }

   // a socket from SSLHelper.createSSLSocket to a loopback server presenting cert
   private static SSLSocket connect(X509Certificate cert) throws Exception {
      SSLServerSocket server = (SSLServerSocket) context(serverKeys.getPrivate(),
            new X509Certificate[] { cert }, null).getServerSocketFactory()
            .createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
      new Thread(() -> {
         // Try-with-resources closes both the connection and the listening socket once the read
         // ends, so each server serves exactly one client.
         try (SSLServerSocket listener = server; Socket peer = server.accept()) {
            peer.getInputStream().read();
         } catch (IOException ignored) {
         }
      }).start();
      SSLSocketFactory factory = context(null, null,
            new X509Certificate[] { cert }).getSocketFactory();
      // Uses a 5000 ms timeout, where the first test used 0.
      return SSLHelper.createSSLSocket(null, "127.0.0.1", server.getLocalPort(),
            5000, factory.getDefaultCipherSuites(), factory);
   }

   // SSLHelper.verifyPeerHostname: true when it accepts host
   private static boolean hostAccepted(SSLSocket socket, String host)
         throws Exception {
      // verifyPeerHostname is private, so it is found by reflection and made accessible; null is
      // passed as the receiver because the method is static.
      Method verify = SSLHelper.class.getDeclaredMethod("verifyPeerHostname",
            SSLSocket.class, String.class);
      verify.setAccessible(true);
      try {
         verify.invoke(null, socket, host);
         return true;
      } catch (InvocationTargetException ex) {
         assertTrue(ex.getCause() instanceof ExceptionRequestFailed);
         return false;
      }
   }

   @Test(timeout = 30000)
   public void hostnameCheckUsesCommonNameWithoutAlternativeNames()
         throws Exception {
      SSLSocket socket = connect(serverCert);
      // The certificate's common name is server, and the check ignores case.
      assertTrue(hostAccepted(socket, "Server"));
      assertFalse(hostAccepted(socket, "elsewhere"));
      socket.close();
   }

   @Test(timeout = 30000)
   public void hostnameCheckMatchesAnyAlternativeDnsName() throws Exception {
      SSLSocket socket = connect(namedCert);
      assertTrue(hostAccepted(socket, "first.test"));
      // Either DNS name matches, regardless of case.
      assertTrue(hostAccepted(socket, "Second.TEST"));
      // The common name server is refused once DNS names are present.
      assertFalse(hostAccepted(socket, "server"));
      socket.close();
   }
}
