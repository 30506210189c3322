package com.valtarex.protocols.adsap2;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * The key of a pooled ADSAP2 client: the appliance address and the TLS keys and certificates of the session.
 */
public class Adsap2Key {

    private final String address;
    private final PrivateKey privateKey;
    private final X509Certificate[] clientCertificateChain;
    private final X509Certificate[] trustedCertificateChain;

    /**
     * @param address host name or IP address of the appliance
     * @param privateKey the client's private key
     * @param clientCertificateChain the client's certificate chain
     * @param trustedCertificateChain the certificates the appliance must present
     */
    public Adsap2Key(String address, PrivateKey privateKey, X509Certificate[] clientCertificateChain,
            X509Certificate[] trustedCertificateChain) {
        this.address = address;
        this.privateKey = privateKey;
        this.clientCertificateChain = clientCertificateChain;
        this.trustedCertificateChain = trustedCertificateChain;
    }

    String getAddress() {
        return this.address;
    }

    PrivateKey getPrivateKey() {
        return this.privateKey;
    }

    X509Certificate[] getClientCertificateChain() {
        return this.clientCertificateChain;
    }

    X509Certificate[] getTrustedCertificateChain() {
        return this.trustedCertificateChain;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Adsap2Key)) {
            return false;
        }
        Adsap2Key other = (Adsap2Key) obj;
        return (this.address == null ? other.address == null : this.address.equals(other.address))
                && (this.privateKey == null ? other.privateKey == null : this.privateKey.equals(other.privateKey))
                && Arrays.equals(this.clientCertificateChain, other.clientCertificateChain)
                && Arrays.equals(this.trustedCertificateChain, other.trustedCertificateChain);
    }

    public int hashCode() {
        return Arrays.hashCode(new Object[] { this.address, this.privateKey }) * 31
                + Arrays.hashCode(this.clientCertificateChain) * 17 + Arrays.hashCode(this.trustedCertificateChain);
    }
}
