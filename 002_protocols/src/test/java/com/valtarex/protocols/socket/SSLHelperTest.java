package com.valtarex.protocols.socket;

import static org.junit.Assert.*;

import java.io.IOException;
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

import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

public class SSLHelperTest {
   private static KeyPair serverKeys;
   private static X509Certificate serverCert;
   private static X509Certificate otherCert;

   @BeforeClass
   public static void makeCertificates() throws Exception {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      serverKeys = generator.generateKeyPair();
      serverCert = selfSigned("CN=server", serverKeys);
      otherCert = selfSigned("CN=other", generator.generateKeyPair());
   }

   private static X509Certificate selfSigned(String dn, KeyPair keys)
         throws Exception {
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
      SSLServerSocket server = (SSLServerSocket) context(serverKeys.getPrivate(),
            new X509Certificate[] { serverCert }, null).getServerSocketFactory()
            .createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
      Thread accepter = new Thread(() -> {
         try (Socket peer = server.accept()) {
            peer.getInputStream().read();
         } catch (IOException ignored) {
         }
      });
      accepter.start();
      SSLSocketFactory factory = context(null, null,
            new X509Certificate[] { serverCert }).getSocketFactory();

      // no timeout (0): the handshake listener must still be polled
      SSLSocket socket = SSLHelper.createSSLSocket(null, "127.0.0.1",
            server.getLocalPort(), 0, factory.getDefaultCipherSuites(), factory);
      assertEquals(serverCert, socket.getSession().getPeerCertificates()[0]);
      socket.close();
      accepter.join();
      server.close();
   }

   @Test
   public void serverTrustManagerAcceptsOnlyPinnedCertificates() throws Exception {
      ServerTrustManager pinned = new ServerTrustManager(
            new X509Certificate[] { serverCert });
      pinned.checkServerTrusted(new X509Certificate[] { serverCert }, "RSA");
      try {
         pinned.checkServerTrusted(new X509Certificate[] { otherCert }, "RSA");
         fail("an unpinned certificate was trusted");
      } catch (CertificateException expected) {
      }

      ServerTrustManager open = new ServerTrustManager(new X509Certificate[] { null });
      open.checkClientTrusted(new X509Certificate[] { otherCert }, "RSA");
      assertEquals(0, open.getAcceptedIssuers().length);
   }
}
