/*
 * Replaces the socket setup of Axis's HTTPSender so each SOAP call goes over a TLS socket. That
 * socket is built from the client key, client certificate chain and trusted certificates of the
 * credentials given at construction.
 */
package com.valtarex.protocols.asxr;

import com.valtarex.protocols.socket.SSLHelper;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.axis.MessageContext;
import org.apache.axis.components.net.BooleanHolder;
import org.apache.axis.transport.http.HTTPSender;
import org.apache.axis.transport.http.SocketHolder;

/**
 * The transport of a service stub: sends the SOAP calls over TLS with the key
 * and certificates of the credentials.
 */
class CredentialsHandler extends HTTPSender {
  private AsxrCredentials credentials;

  /**
   * Constructor.
   */
  CredentialsHandler(AsxrCredentials credentials) {
    this.credentials = credentials;
  }

  @Override
  protected void getSocket(SocketHolder sockHolder, MessageContext msgContext,
      String protocol, String host, int port, int timeout,
      StringBuffer otherHeaders, BooleanHolder useFullURL) throws Exception {
    // Created unconnected so the connect below can apply the Axis timeout; the protocol, header
    // and URL arguments are not used.
    Socket socket = SSLHelper.getSSLSocketFactory(
        this.credentials.getClientKey(),
        this.credentials.getClientCertificateChain(),
        this.credentials.getTrustedCertificates()).createSocket();

    socket.connect(new InetSocketAddress(host, port), timeout);
    // Handing the connected socket to the holder makes HTTPSender write the request over it.
    sockHolder.setSocket(socket);
  }
}
