package com.valtarex.protocols.asxr;

/**
 * Cache of the connections to ASMP XML-RPC transports.
 */
class ConnectionCache {
  // the most entries a cache keeps
  private static final int MAX_SIZE = 16;

  static int getMaxSize() {
    return MAX_SIZE;
  }
}
