/*
 * Serves one accepted client socket on its own worker thread. The constructor registers the
 * connection with the server and starts the thread. The run method wraps the plain socket in
 * server-side TLS, trying the server's key and certificate pairs in order, and requires a client
 * certificate. It then starts an Adsap2Session and loops, passing each request to the server's
 * request handler and refreshing the activity timestamp. On any setup or request failure it calls
 * stopConnection, which clears the thread field, closes whichever socket is live and deregisters
 * the connection.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.IOException;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class ClientConnection implements Runnable {
    final Adsap2Server server;

    /**
     * Worker thread. It is null before startThread and after stopConnection. Clearing this field
     * is the stop signal, because run only proceeds while the field is the thread running it.
     */
    private Thread thread;

    /**
     * Accepted plain socket. It is set to null once the TLS socket wraps it, so from then on
     * stopConnection closes only the TLS layer.
     */
    private Socket socket;

    /**
     * Stays null until one key and certificate pair produces a TLS socket; run tests for null to
     * detect that every pair failed.
     */
    private SSLSocket sslSocket;

    //this Timestamp is the last time of an event that constitutes activity
    private long lastActivityTime;

    public ClientConnection(final Adsap2Server server, final Socket socket) {
        super();
        this.server = server;
        this.sslSocket = null;
        this.socket = null;
        this.thread = null;
        this.lastActivityTime = System.currentTimeMillis();
        this.socket = socket;
        //we have accepted a socket. Do stuff with it.
        this.server.addConnection(this);
        startThread();

    }

    public synchronized long getLastActivityTime() {
        return this.lastActivityTime;
    }

    private synchronized void updateActivityTime() {
        this.lastActivityTime = System.currentTimeMillis();

    }

    private void startThread() {

        // Guards against starting a second worker for the same connection; the call only logs and
        // returns.
        if (this.thread != null) {
            Trace.logError(strings[3], //$NON-NLS-1$
                    strings[4]); //$NON-NLS-1$

            return;
        }
        this.thread = new Thread(this, strings[5] //$NON-NLS-1$
                + socket.getInetAddress().getHostAddress() + "" //$NON-NLS-1$
                + socket.getPort() + ""); //$NON-NLS-1$

        thread.start();
    }

    /**
     * A second call finds the thread field already null, logs and returns, so cleanup and
     * removeConnection happen only once.
     */
    public void stopConnection() {
        if (this.thread == null) {
            Trace.logInfo(strings[3], strings[0]); //$NON-NLS-1$
            return;
        }

        Thread threadToStop = this.thread;
        // The field is cleared before the interrupt so the run loop's identity check fails on its
        // next pass, including when run itself called this method.
        this.thread = null;

        if (threadToStop != null) {
            threadToStop.interrupt();
        }

        // The TLS socket is preferred because it was created with autoClose true, so closing it
        // also closes the wrapped plain socket.
        if (this.sslSocket != null) {
            try {
                this.sslSocket.close();
            } catch (IOException e) {
                Trace.logError(strings[3], strings[1], e); //$NON-NLS-1$
            }
        } else if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException e) {
                Trace.logError(strings[3], strings[2], e); //$NON-NLS-1$
            }
        }
        this.sslSocket = null;
        this.socket = null;

        this.server.removeConnection(this);
    }

    public void run() {
        Adsap2Session session = null;
        if (this.thread == Thread.currentThread()) {
            String host = this.socket.getInetAddress().getHostAddress();
            // Trusted client certificates are looked up by the remote host address and shared by
            // every factory attempt below.
            X509Certificate[] trustedCertificates = this.server.requestHandler
                    .getCertificates(host);

            SSLSocketFactory sslSocketFactory;
            int keyIndex = 0;
            // The server's key list and certificate list are used as parallel lists, where index i
            // pairs key i with chain i. If pair 0 throws IOException, it is logged with index 0
            // and pair 1 is tried. The first success breaks out of the loop.
            while (keyIndex < Adsap2Server.getKeys(this.server).size()) {
                try {
                    sslSocketFactory = SSLHelper.getSSLSocketFactory((PrivateKey) Adsap2Server
                            .getKeys(this.server).get(keyIndex),
                            (X509Certificate[]) Adsap2Server.getCertificates(this.server)
                                    .get(keyIndex), trustedCertificates);
                    // autoClose true ties the plain socket's lifetime to the TLS socket.
                    this.sslSocket = (SSLSocket) sslSocketFactory.createSocket(
                            this.socket, host, this.socket.getPort(), true);
                    break;
                } catch (IOException e) {
                    Trace.logError(strings[3], //$NON-NLS-1$
                            strings[11] + keyIndex, e); //$NON-NLS-1$
                }
                keyIndex++;
            }
            // Reached when every pair failed or the key list was empty.
            if (this.sslSocket == null) {
                Trace.logError(strings[3], strings[8]);
                stopConnection();
                return;
            }
            this.socket = null;
            this.sslSocket.setEnabledCipherSuites(Adsap2Server.getCiphers(this.server));
            this.sslSocket.setEnableSessionCreation(true);
            // Server mode with mandatory client authentication. These settings are made before the
            // session performs any I/O, which is when the handshake runs.
            this.sslSocket.setNeedClientAuth(true);
            this.sslSocket.setUseClientMode(false);

            try {
                Trace.logInfo(strings[3], //$NON-NLS-1$
                        strings[13]); //$NON-NLS-1$
                // Any exception while creating or starting the session ends the connection.
                session = new Adsap2Session(this.sslSocket);
                session.startSession();
            } catch (Exception e) {
                Trace.logError(strings[3], //$NON-NLS-1$
                        strings[6], //$NON-NLS-1$
                        e);
                stopConnection();
                return;
            }
        }

        updateActivityTime(); //importantly, after connection startup creation not before

        // Each pass handles one request. The loop ends when stopConnection clears the thread
        // field, or by the break after an error.
        while (this.thread == Thread.currentThread()) {
            try {
                Trace.logInfo(strings[3], //$NON-NLS-1$
                        strings[10]); //$NON-NLS-1$
                session.processRequest(server.requestHandler);
                // The timestamp moves only after a request completes without an exception.
                updateActivityTime();
            } catch (ExceptionRequestFailed e) {
                Trace.logError(strings[3], //$NON-NLS-1$
                        strings[9], //$NON-NLS-1$
                        e);
                stopConnection();
                break;

            } catch (ExceptionNotSupported e) {
                Trace.logError(strings[3], //$NON-NLS-1$
                        strings[12], //$NON-NLS-1$
                        e);
                stopConnection();
                break;

            } catch (IOException e) {
                Trace.logError(strings[3], //$NON-NLS-1$
                        strings[7], //$NON-NLS-1$
                        e);
                stopConnection();
                break;
            }

        }//end is running loop
    }//end run()'

    /**
     * Log messages and the thread-name prefix, filled once when the class loads.
     */
    private static String[] strings;
    static {
        strings = new String[14];

        strings[13] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[12] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[11] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[10] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[9] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[8] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[7] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[6] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[5] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[4] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[3] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[2] = xorDecode(toXorChars(""));

        strings[1] = xorDecode(toXorChars(""));

        strings[0] = xorDecode(toXorChars("")); //$NON-NLS-1$

    }//end static constructor()'

    /**
     * A one-character input is XORed with 0x36 here and again by xorDecode at position 0 (key 57).
     * Its net key is therefore 57 ^ 54 = 15; longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String encoded) {

        char[] eChars = encoded.toCharArray();
        if (eChars.length == 1) {
            eChars[0] ^= 0x36;
        }

        return eChars;
    }
    /**
     * Each character is XORed in place with a key chosen by position mod 5. Positions 0 to 4 use
     * 57, 67, 72, 109 and 54, and position 5 uses 57 again. The result is interned.
     */
    private static String xorDecode(char[] eChars) {
        for (int i = 0; i < eChars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 54;
                    break;
            }
            eChars[i] = (char) (eChars[i] ^ key);
        }
        return new String(eChars).intern();

    }

}//end class
