package com.valtarex.protocols.asxr;

/**
 * Supplies the credentials that contact an ASMP XML-RPC transport. Implemented
 * by the application and set with {@link AsxrHelper#setCredentialFactory}.
 */
public interface AsxrCredentialFactory {
  /**
   * Get the credentials for a key.
   * 
   * @param key The object passed to the helper.
   * @return The credentials, or null if there are none for the key.
   */
  AsxrCredentials getCredentials(Object key);

  /**
   * Get the credentials used when a key has none of its own.
   * 
   * @param host The IP address or host name of the target.
   * @return The credentials.
   */
  AsxrCredentials getDefaultCredentials(String host);
}
