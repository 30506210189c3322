/*
 * Stand-in (stubs module) for the outside SSH library's transport layer, which no
 * registry serves. The work is handed on to JSch: boot() runs the version exchange
 * and the key exchange over the given socket, the server's host key (RSA only) is
 * given to the event handler, and the session stops before authentication.
 */
package com.mindbright.ssh2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;

import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.JSchUnknownHostKeyException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;
import com.jcraft.jsch.UserInfo;
import com.mindbright.jca.security.PublicKey;
import com.mindbright.jca.security.interfaces.RSAPublicKey;
import com.mindbright.util.SecureRandomAndPad;

public class SSH2Transport {
    private static final int CONNECT_TIMEOUT = 30000;

    private final Socket socket;
    private final Session session;
    private SSH2TransportEventAdapter eventHandler;
    private volatile boolean hostAccepted;

    /**
     * The random generator is not handed on: JSch uses its own.
     */
    public SSH2Transport(Socket socket, SSH2Preferences preferences,
            SecureRandomAndPad random) throws IOException {
        this.socket = socket;
        try {
            session = new JSch().getSession(null,
                    socket.getInetAddress().getHostAddress(), socket.getPort());
        } catch (JSchException e) {
            throw new IOException(e.getMessage(), e);
        }
        session.setSocketFactory(new GivenSocket());
        session.setHostKeyRepository(new HostKeyCheck());
        session.setConfig("StrictHostKeyChecking", "yes");
        session.setConfig("server_host_key", "rsa-sha2-512,rsa-sha2-256,ssh-rsa");
    }

    public void setEventHandler(SSH2TransportEventAdapter eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Runs the key exchange. JSch asks the host key check, then stops with an
     * unknown host key, which is the normal end here.
     */
    public void boot() throws IOException {
        int timeout = socket.getSoTimeout() > 0 ? socket.getSoTimeout()
                : CONNECT_TIMEOUT;
        try {
            session.connect(timeout);
        } catch (JSchUnknownHostKeyException e) {
            // the host key was handed to the event handler
        } catch (JSchException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public void waitForKEXComplete() throws IOException {
        if (!hostAccepted) {
            throw new IOException("key exchange not completed: host key not accepted");
        }
    }

    public void normalDisconnect(String description) {
        session.disconnect();
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static PublicKey toPublicKey(byte[] blob) {
        int[] offset = { 0 };
        String type = new String(readString(blob, offset));
        if (!type.equals("ssh-rsa")) {
            return new PublicKey() {
            };
        }
        BigInteger exponent = new BigInteger(readString(blob, offset));
        BigInteger modulus = new BigInteger(readString(blob, offset));
        return new RSAPublicKey(modulus, exponent);
    }

    private static byte[] readString(byte[] blob, int[] offset) {
        int at = offset[0];
        int length = ((blob[at] & 0xff) << 24) | ((blob[at + 1] & 0xff) << 16)
                | ((blob[at + 2] & 0xff) << 8) | (blob[at + 3] & 0xff);
        byte[] value = new byte[length];
        System.arraycopy(blob, at + 4, value, 0, length);
        offset[0] = at + 4 + length;
        return value;
    }

    /** Hands JSch the socket this transport was given. */
    private class GivenSocket implements SocketFactory {
        public Socket createSocket(String host, int port) {
            return socket;
        }

        public InputStream getInputStream(Socket s) throws IOException {
            return s.getInputStream();
        }

        public OutputStream getOutputStream(Socket s) throws IOException {
            return s.getOutputStream();
        }
    }

    /**
     * Called by JSch once the server has proved that it holds the host key: the
     * event handler decides, and the key is never known, so JSch stops there.
     */
    private class HostKeyCheck implements HostKeyRepository {
        public int check(String host, byte[] key) {
            hostAccepted = eventHandler != null && eventHandler.kexAuthenticateHost(
                    SSH2Transport.this, new SSH2Signature(toPublicKey(key)));
            return NOT_INCLUDED;
        }

        public void add(HostKey hostkey, UserInfo ui) {
        }

        public void remove(String host, String type) {
        }

        public void remove(String host, String type, byte[] key) {
        }

        public String getKnownHostsRepositoryID() {
            return null;
        }

        public HostKey[] getHostKey() {
            return new HostKey[0];
        }

        public HostKey[] getHostKey(String host, String type) {
            return new HostKey[0];
        }
    }
}
