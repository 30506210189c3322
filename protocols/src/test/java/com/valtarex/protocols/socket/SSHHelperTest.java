/*
 * Starts an in-process SSH server on loopback with a freshly generated RSA host key and runs only
 * the transport's key exchange against it. It then checks that the helper's event adapter received
 * that same key, comparing modulus and exponent.
 */
package com.valtarex.protocols.socket;

import static org.junit.Assert.*;

import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Properties;

import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.junit.Test;

import com.mindbright.jca.security.interfaces.RSAPublicKey;
import com.mindbright.ssh2.SSH2Preferences;
import com.mindbright.ssh2.SSH2Transport;

public class SSHHelperTest {
   // the key exchange hands the server's RSA host key to the helper's event adapter
   @Test
   public void capturesServerHostKey() throws Exception {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      KeyPair hostKeys = generator.generateKeyPair();
      SshServer server = SshServer.setUpDefaultServer();
      server.setHost("127.0.0.1");
      // Port 0 lets the system pick a free port, which is read back when connecting.
      server.setPort(0);
      server.setKeyPairProvider(KeyPairProvider.wrap(hostKeys));
      server.start();
      SSH2Transport transport = null;
      try {
         Socket sock = new Socket("127.0.0.1", server.getPort());
         // No random generator is given, and the transport ignores that argument.
         transport = new SSH2Transport(sock, new SSH2Preferences(new Properties()), null);
         HelperSSH2TransportEventAdapter eventHandler = new HelperSSH2TransportEventAdapter();
         transport.setEventHandler(eventHandler);
         transport.boot();
         // Throws unless the event handler accepted the host key during the check, so reaching the
         // next line means the adapter took the key.
         transport.waitForKEXComplete();

         // The cast holds because an RSA host key's blob has type ssh-rsa, which the transport
         // turns into an RSAPublicKey.
         RSAPublicKey key = (RSAPublicKey) eventHandler.getPublicKey();
         java.security.interfaces.RSAPublicKey expected =
               (java.security.interfaces.RSAPublicKey) hostKeys.getPublic();
         assertEquals(expected.getModulus(), key.getModulus());
         assertEquals(expected.getPublicExponent(), key.getPublicExponent());
      } finally {
         if (transport != null)
            transport.normalDisconnect("");
         server.stop(true);
      }
   }
}
