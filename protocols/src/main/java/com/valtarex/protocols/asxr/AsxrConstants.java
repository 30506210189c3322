package com.valtarex.protocols.asxr;

/**
 * Constants of the ASMP XML-RPC transport access.
 */
interface AsxrConstants {
  /**
   * Read timeout in milliseconds of the ID exchange.
   */
  int ID_TIMEOUT = 10000;
}
