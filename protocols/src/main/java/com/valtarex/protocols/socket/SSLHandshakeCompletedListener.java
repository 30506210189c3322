package com.valtarex.protocols.socket;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

/**
 * Records that the handshake of the socket it listens to has completed. The
 * event may arrive on another thread.
 */
class SSLHandshakeCompletedListener implements HandshakeCompletedListener {
   private volatile boolean handshakeCompleted;

   public void handshakeCompleted(HandshakeCompletedEvent event) {
      handshakeCompleted = true;
   }

   boolean isHandshakeCompleted() {
      return handshakeCompleted;
   }
}
