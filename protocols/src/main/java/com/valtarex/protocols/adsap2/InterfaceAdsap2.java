package com.valtarex.protocols.adsap2;

import javax.net.ssl.SSLSocketFactory;

/**
 * Constants shared by the ADSAP2 client, server and messages.
 */
public interface InterfaceAdsap2 {

    /**
     * The cipher suites enabled by default on ADSAP2 client and server sockets: the JVM's default suites.
     */
    String[] ADSAP2_CIPHERS = ((SSLSocketFactory) SSLSocketFactory.getDefault()).getDefaultCipherSuites();
}
