package com.valtarex.protocols.asxr;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * All the info needed to contact an ASMP XML-RPC transport and encrypt the SSL
 * communication channel.
 */
public class AsxrCredentials {
  private String host;

  private PrivateKey clientKey;

  private X509Certificate[] clientCertificateChain;

  private X509Certificate[] trustedCertificates;

  /**
   * Constructor.
   */
  public AsxrCredentials(String host, PrivateKey clientKey,
      X509Certificate[] clientCertificateChain,
      X509Certificate[] trustedCertificates) {
    this.host = host;
    this.clientKey = clientKey;
    this.clientCertificateChain = clientCertificateChain;
    this.trustedCertificates = trustedCertificates;
  }

  @Override
  public boolean equals(Object obj) {
    AsxrCredentials other = (AsxrCredentials) obj;

    return (other.host == null ? this.host == null : this.host != null
        && this.host.equals(other.host))
        && Arrays.equals(this.clientCertificateChain,
            other.clientCertificateChain)
        && Arrays.equals(this.trustedCertificates, other.trustedCertificates)
        && (other.clientKey == null ? this.clientKey == null
            : this.clientKey != null && this.clientKey.equals(other.clientKey));
  }

  @Override
  public int hashCode() {
    int hashCode = 0x43298073;

    if (this.host != null) {
      hashCode ^= this.host.hashCode();
    }

    if (this.clientKey != null) {
      hashCode ^= this.clientKey.hashCode();
    }

    if (this.clientCertificateChain != null) {
      for (int i = 0; i < this.clientCertificateChain.length; i++) {
        if (this.clientCertificateChain[i] != null) {
          hashCode ^= this.clientCertificateChain[i].hashCode();
        }

        if (AsxrHelper.controlFlag) {
          break;
        }
      }
    }

    if (this.trustedCertificates != null) {
      for (int i = 0; i < this.trustedCertificates.length; i++) {
        if (this.trustedCertificates[i] != null) {
          hashCode ^= this.trustedCertificates[i].hashCode();
        }

        if (AsxrHelper.controlFlag) {
          break;
        }
      }
    }

    return hashCode;
  }

  /**
   * Get the IP address or host name of the target.
   * 
   * @return The host.
   */
  public String getHost() {
    return this.host;
  }

  /**
   * Get the private key of the client.
   * 
   * @return The client key.
   */
  public PrivateKey getClientKey() {
    return this.clientKey;
  }

  /**
   * Get the client certificate chain. (See {@link java.security.cert} and
   * {@link javax.security} for more info on this term.)
   * 
   * @return The client certificate chain.
   */
  public X509Certificate[] getClientCertificateChain() {
    return this.clientCertificateChain;
  }

  /**
   * Get the trusted certificates. (See {@link java.security.cert} and
   * {@link javax.security} for more info on this term.)
   * 
   * @return The trusted certificates.
   */
  public X509Certificate[] getTrustedCertificates() {
    return this.trustedCertificates;
  }
}
