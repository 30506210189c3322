package com.valtarex.protocols.asmp;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * The key of an <code>AsmpConnectionPool</code> session: the target address and either
 * user name and password, or private key and certificates. Unused values are null.
 * Keys holding equal values select the same pooled sessions.
 */
public final class AsmpKey
{
    private final String address;
    private final String username;
    private final String password;
    private final PrivateKey privateKey;
    private final X509Certificate clientCertificate;
    private final X509Certificate trustedCertificate;

    public AsmpKey(String address, String username, String password, PrivateKey privateKey,
                    X509Certificate clientCertificate, X509Certificate trustedCertificate)
    {
        this.address = address;
        this.username = username;
        this.password = password;
        this.privateKey = privateKey;
        this.clientCertificate = clientCertificate;
        this.trustedCertificate = trustedCertificate;
    }

    String getAddress()
    {
        return address;
    }

    String getUsername()
    {
        return username;
    }

    String getPassword()
    {
        return password;
    }

    PrivateKey getPrivateKey()
    {
        return privateKey;
    }

    X509Certificate getClientCertificate()
    {
        return clientCertificate;
    }

    X509Certificate getTrustedCertificate()
    {
        return trustedCertificate;
    }

    /**
     * @return true when the session logs in with a client certificate instead of a password
     */
    boolean isCertificateBased()
    {
        return clientCertificate != null;
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof AsmpKey))
        {
            return false;
        }
        AsmpKey key = (AsmpKey) other;
        return Arrays.equals(values(), key.values());
    }

    public int hashCode()
    {
        return Arrays.hashCode(values());
    }

    private Object[] values()
    {
        return new Object[] {address, username, password, privateKey, clientCertificate, trustedCertificate};
    }
}
