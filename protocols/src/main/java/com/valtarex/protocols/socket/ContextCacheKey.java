/*
 * Compares the private key with equals and the two certificate arrays element by element, and
 * derives hashCode from the same three parts so that equal keys hash alike.
 */
package com.valtarex.protocols.socket;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * Key of the SSL context cache: the private key, the certificate chain and
 * the trusted certificates, compared by content.
 */
class ContextCacheKey {
   private final PrivateKey key;
   private final X509Certificate[] certs;
   private final X509Certificate[] cacerts;

   ContextCacheKey(PrivateKey key, X509Certificate[] certs,
         X509Certificate[] cacerts) {
      this.key = key;
      this.certs = certs;
      this.cacerts = cacerts;
   }

   public boolean equals(Object other) {
      if (!(other instanceof ContextCacheKey)) {
         return false;
      }

      ContextCacheKey that = (ContextCacheKey) other;
      // A null key equals only another null key, and Arrays.equals treats two null arrays as
      // equal.
      return (key == null ? that.key == null : key.equals(that.key))
            && Arrays.equals(certs, that.certs)
            && Arrays.equals(cacerts, that.cacerts);
   }

   public int hashCode() {
      // Nulls count as 0; the result is 31*(31*k + c) + a for key hash k, chain hash c and CA hash
      // a.
      return 31 * (31 * (key == null ? 0 : key.hashCode())
            + Arrays.hashCode(certs)) + Arrays.hashCode(cacerts);
   }
}
