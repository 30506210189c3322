/*
 * Checks that a recycled key pair is the one getKeyPair hands out next. It also checks that
 * getCertificateExtensionValue returns an extension's bytes from a certificate, or null for an
 * identifier the certificate lacks.
 */
package com.valtarex.lib.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class PKIHelperTest
{
    /**
     * The timeout fails the test after ten seconds instead of letting it hang.
     */
    @Test(timeout = 10000)
    public void recycledKeyPairIsHandedOutAgain() throws Exception
    {
        KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        PKIHelper.recycleKeyPair(kp);
        assertSame(kp, PKIHelper.getKeyPair());
    }

    @Test
    public void extensionValueIsReadFromTheCertificate() throws Exception
    {
        // made with keytool -ext 1.2.3.4=0403010203
        X509Certificate cert;
        // Reads the certificate from a PEM resource beside this class, and try-with-resources
        // closes the stream.
        try (InputStream in = getClass().getResourceAsStream("extension.pem"))
        {
            cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        // The expected bytes are the same ones given to keytool when the certificate was made.
        assertArrayEquals(new byte[] { 4, 3, 1, 2, 3 }, PKIHelper.getCertificateExtensionValue(cert, "1.2.3.4"));
        assertNull(PKIHelper.getCertificateExtensionValue(cert, "1.2.3.5"));
    }
}
