package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.cert.X509Certificate;

/**
 * Handles the requests an Adsap2Server receives; one handler serves all connections at once.
 */
public interface InterfaceAdsap2RequestHandler {

    /**
     * @param peerAddress the IP address of the connecting client
     * @return the certificates a client from this address must present, null for no pinning
     */
    X509Certificate[] getCertificates(String peerAddress);

    /**
     * Called once when the server's worker thread ends.
     */
    void serverStopped();

    /**
     * @param peerAddress the IP address of the client
     * @param request the received request
     * @return the reply to send back
     * @throws ExceptionRequestFailed if the request is invalid or cannot be handled
     * @throws ExceptionNotSupported if the command is unknown
     */
    Adsap2Message handleRequest(String peerAddress, Adsap2Message request) throws ExceptionRequestFailed, ExceptionNotSupported;
}
