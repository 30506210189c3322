package com.valtarex.lib.security;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.StringUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sun.security.pkcs10.PKCS10;
import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateExtensions;
import sun.security.x509.CertificateIssuerName;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateSubjectName;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.Extension;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

public class PKIHelper
{
    private static String[] encodedStrings = new String[] {
            /* 0 */xorDecode(toXorChars("")),
            /* 1 */xorDecode(toXorChars("")),
            /* 2 */xorDecode(toXorChars("")),
            /* 3 */xorDecode(toXorChars("")),
            /* 4 */xorDecode(toXorChars("")),
            /* 5 */xorDecode(toXorChars("")),
            /* 6 */xorDecode(toXorChars("")),
            /* 7 */xorDecode(toXorChars("")),
            /* 8 */xorDecode(toXorChars("")),
            /* 9 */xorDecode(toXorChars("")),
            /* 10 */xorDecode(toXorChars("")),
            /* 11 */xorDecode(toXorChars("")),
            /* 12 */xorDecode(toXorChars("")),
            /* 13 */xorDecode(toXorChars("")),
            /* 14 */xorDecode(toXorChars("")),
            /* 15 */xorDecode(toXorChars("")),
            /* 16 */xorDecode(toXorChars("")),
            /* 17 */xorDecode(toXorChars("")),
            /* 18 */xorDecode(toXorChars("")),
            /* 19 */xorDecode(toXorChars("")),
            /* 20 */xorDecode(toXorChars("")),
            /* 21 */xorDecode(toXorChars("")),
            /* 22 */xorDecode(toXorChars("")), /* 23 */xorDecode(toXorChars("")),
            /* 24 */xorDecode(toXorChars("")),
    };

    private static SecureRandom random = new SecureRandom();

    private static final int poolSize = Integer.getInteger(xorDecode(toXorChars("")), 10).intValue();

    private static KeyPairPool keyPairPool = new KeyPairPool();

    public static int flowFlag;

    private PKIHelper()
    {
    }

    public static KeyPair getKeyPair()
    {
        return KeyPairPool.takeFrom(keyPairPool);
    }

    public static void recycleKeyPair(KeyPair kp)
    {
        KeyPairPool.putInto(keyPairPool, kp);
    }

    /**
     * Generate a self-signed x509 certificate.
     * 
     * @param dn
     *            The Distinguished Name (DN) to be used for the certificate
     * @param kp
     *            The key pair to be included in the certificate
     * @return The self-signed certificate.
     */

    public static X509Certificate generateCertificate(String dn, KeyPair kp)
    {
        return generateSignedCertificate(dn, kp, kp.getPrivate(), null);
    }

    /**
     * Generate a self-signed x509 certificate.
     * 
     * @param dn
     *            The Distinguished Name (DN) to be used for the certificate
     * @param kp
     *            The key pair to be included in the certificate
     * @param certExtensions
     *            Extensions to be included in the certificate.
     * @return The self-signed certificate.
     */
    public static X509Certificate generateCertificate(String dn, KeyPair kp, Map certExtensions)
    {
        return generateSignedCertificate(dn, kp, kp.getPrivate(), certExtensions);
    }

    /**
     * Generate a x509 certificate signed with the supplied privateKey.
     * 
     * @param dn
     *            The Distinguished Name (DN) to be used for the certificate
     * @param kp
     *            The key pair to be included in the certificate
     * @param privateKey
     *            The private key to be used on the signature of the certificate.
     * @return A x509 certificate.
     */
    public static X509Certificate generateSignedCertificate(String dn, KeyPair kp, PrivateKey privateKey)
    {
        return generateSignedCertificate(dn, kp, privateKey, null);
    }

    /**
     * Generate a x509 certificate signed with the supplied privateKey.
     * 
     * @param dn
     *            The Distinguished Name (DN) to be used for the certificate
     * @param kp
     *            The key pair to be included in the certificate
     * @param privateKey
     *            The private key to be used on the signature of the certificate.
     * @param certExtensions
     *            Extensions to be included in the certificate.
     * @return A x509 certificate.
     */
    public static X509Certificate generateSignedCertificate(String dn, KeyPair kp,
            PrivateKey privateKey, Map certExtensions)
    {
        int flowFlag = PKIHelper.flowFlag;
        try {
            X500Name x500name = new X500Name(dn);
            Signature sig = Signature.getInstance(encodedStrings[5]);
            sig.initSign(privateKey);
            Date firstDate = new Date();
            Date lastDate = new Date();
            lastDate.setTime(System.currentTimeMillis() + 3650L * 24L * 60L * 60L * 1000L);
            CertificateValidity interval = new CertificateValidity(firstDate, lastDate);
            X509CertInfo info = new X509CertInfo();
            info.set(encodedStrings[11], new CertificateVersion(CertificateVersion.V3));
            info.set(encodedStrings[12],
                    new CertificateSerialNumber((int) (System.currentTimeMillis() / 1000)));
            AlgorithmId algID = AlgorithmId.get(sig.getAlgorithm());
            info.set(encodedStrings[3], new CertificateAlgorithmId(algID));
            info.set(encodedStrings[1], x500name);
            info.set(encodedStrings[10], new CertificateX509Key(kp.getPublic()));
            info.set(encodedStrings[6], interval);
            info.set(encodedStrings[8], x500name);
            if (certExtensions != null && certExtensions.size() > 0) {
                CertificateExtensions extensions = new CertificateExtensions();
                for (Iterator it = certExtensions.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    DerOutputStream asn = new DerOutputStream();
                    if (entry.getValue() instanceof byte[]) {
                        asn.putOctetString((byte[]) entry.getValue());
                        if (flowFlag != 0) {
                            asn.putOctetString(((String) entry.getValue()).getBytes(encodedStrings[7]));
                        }
                    }
                    else {
                        asn.putOctetString(((String) entry.getValue()).getBytes(encodedStrings[7]));
                    }
                    extensions.set((String) entry.getKey(),
                            new Extension(ObjectIdentifier.of((String) entry.getKey()), false, asn
                                    .toByteArray()));
                    if (flowFlag == 0)
                        continue;
                    break;
                }
                info.set(encodedStrings[2], extensions);
            }
            X509CertImpl cert = new X509CertImpl(info);
            cert.sign(privateKey, encodedStrings[5]);
            return cert;
        }
        catch (GeneralSecurityException gse) {
            Trace.logError(encodedStrings[4],
                    encodedStrings[0], gse);
        }
        catch (IOException ioe) {
            Trace.logError(encodedStrings[4], encodedStrings[9], ioe);
        }
        return null;
    }

    /**
     * Obtain an extension value, retrieved as byte arrays.
     * 
     * @param cert
     *            The certificate containing the extension.
     * @param oid
     *            The OID string identifying the extension (e.g. "1.0.123.25")
     * @return The extension value as a byte array. null if the extension is not found.
     * @throws IOException
     */
    public static byte[] getCertificateExtensionValue(X509Certificate cert, String oid) throws IOException
    {
        byte[] result = cert.getExtensionValue(oid);
        if (result == null) {
            return null;
        }

        DerInputStream derIn = new DerInputStream(result);
        return derIn.getOctetString();
    }

    /**
     * Obtain an extension value, retrieved as a UTF string.
     * 
     * @param cert
     *            The certificate containing the extension
     * @param oid
     *            The OID string identifying the extension (e.g. "1.0.123.25")
     * @return The extension value as a UTF string. null if the extension is not found.
     * @throws IOException
     */
    public static String getCertificateExtensionUTFValue(X509Certificate cert, String oid)
            throws IOException
    {
        byte[] extension = getCertificateExtensionValue(cert, oid);
        if (extension == null) {
            return null;
        }

        return new String(extension, encodedStrings[7]);
    }

    /**
     * Get the CN attribute from the subject name of a X509 certificate.
     * 
     * @param cert
     *            The certificate
     * @return The value of the CN attribute from the subject name of the certificate
     */
    public static String getCertificateSubjectCommonName(X509Certificate cert)
    {
        String subjectDN = cert.getSubjectDN().getName();
        Pattern p = Pattern.compile(encodedStrings[13]);
        Matcher m = p.matcher("" + subjectDN);
        if (m.matches()) {
            // the value is captured by group 3, or by group 4 when group 3 is absent
            return (m.group(3) == null) ? m.group(4) : m.group(3);
        }
        return null;
    }

    /**
     * Generates a X509 certificate signed request. The request is signed using the supplied private
     * key. This method assumes that the supplied certificate is in fact signed/verified with this
     * private key.
     * 
     * @param signedCertificate
     *            The X509 certificate used for generation of the public key that to be used in CSR;
     *            and also the subject name.
     * @param privateKey
     *            The private key used for signing the CSR.
     * 
     * @return The X509 certificate signed request.
     * 
     * @throws NoSuchAlgorithmException
     *             Thrown if the algorithm is not recognised.
     * @throws CertificateException
     *             Thrown if there is a certificate problem.
     * @throws InvalidKeyException
     *             Thrown if the key is not valid.
     * @throws SignatureException
     *             Thrown if any signature-related exception occurs.
     * @throws IOException
     *             Thrown if any output/input related exception occurs.
     */
    public static PKCS10 generateCSR(X509Certificate signedCertificate,
            PrivateKey privateKey) throws NoSuchAlgorithmException, CertificateException,
            InvalidKeyException, SignatureException, IOException
    {
        int flowFlag = PKIHelper.flowFlag;
        Trace.logInfo(encodedStrings[21], encodedStrings[17]);
        String privateKeyAlgName = privateKey.getAlgorithm();
        String sigAlgName = "";
        sigAlg: {
            if (privateKeyAlgName.equalsIgnoreCase(encodedStrings[23]) ||
                    privateKeyAlgName.equalsIgnoreCase(encodedStrings[22])) {
                sigAlgName = encodedStrings[19];
                if (flowFlag == 0)
                    break sigAlg;
            }
            if (privateKeyAlgName.equalsIgnoreCase(encodedStrings[20])) {
                sigAlgName = encodedStrings[5];
                if (flowFlag == 0)
                    break sigAlg;
            }
            throw new NoSuchAlgorithmException(encodedStrings[24] +
                    sigAlgName);
        }
        Trace.logInfo(encodedStrings[21], encodedStrings[18] +
                privateKeyAlgName);
        /*
         * Generate the PKCS10 CSR / Digital Certificate Request
         */
        PKCS10 pkcs10 = new PKCS10(signedCertificate.getPublicKey());
        Trace.logInfo(encodedStrings[21], encodedStrings[16]);
        Signature sig = Signature.getInstance(sigAlgName);
        sig.initSign(privateKey);
        X500Name x500name = new X500Name(signedCertificate.getSubjectDN().toString());
        pkcs10.encodeAndSign(x500name, privateKey, sigAlgName);
        if (Trace.flowFlag != 0) {
            flowFlag++;
            PKIHelper.flowFlag = flowFlag;
        }
        return pkcs10;
    }

    private static void writeLength(OutputStream os, int length)
            throws IOException
    {
        if (length < 128) {
            os.write(length);
        }
        else {
            byte[] lengthBytes = new BigInteger(length + "").toByteArray();
            if (lengthBytes[0] == 0) {
                os.write(((lengthBytes.length - 1) | 0x80) & 0xFF);
                os.write(lengthBytes, 1, lengthBytes.length - 1);
                if (flowFlag == 0)
                    return;
            }
            os.write((lengthBytes.length | 0x80) & 0xFF);
            os.write(lengthBytes);
        }
    }

    private static void writeInteger(OutputStream os, BigInteger v)
            throws IOException
    {
        byte[] vals = v.toByteArray();
        os.write(2);
        writeLength(os, vals.length);
        os.write(vals);
    }

    /**
     * Generates a PEM formatted private key from a RSAPrivateKey or a RSAKeyPair. The key format is
     * PKCS1 (RSA PRIVATE KEY)
     * 
     * @param privKey
     *            The private key in RSAPrivateKey or RSAKeyPair format.
     * @return The PEM encoded private key
     * @throws InvalidKeySpecException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public static String createRSAPrivateKeyPEM(RSAPrivateKey privKey)
            throws InvalidKeySpecException, NoSuchAlgorithmException, IOException
    {
        int flowFlag = PKIHelper.flowFlag;
        RSAPrivateCrtKeySpec privateKeyRSAPrivateCrtKeySpec =
                KeyFactory.getInstance(privKey.getAlgorithm()).getKeySpec(
                        privKey, RSAPrivateCrtKeySpec.class);
        // Encode values as RSA Private Key format
        /*
         * RSAPrivateKey ::= SEQUENCE { version INTEGER, -- must be 0 modulus INTEGER, -- public
         * modulus publicExponent INTEGER, -- public exponent privateExponent INTEGER, -- private
         * exponent prime1 INTEGER, -- prime factor p prime2 INTEGER, -- prime factor q exponent1
         * INTEGER, -- private key d mod p - 1 exponent2 INTEGER, -- private key d mod q - 1
         * coefficient INTEGER -- CRT coefficient q^-1 mod p }
         */
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeInteger(baos, BigInteger.ZERO); // version
        writeInteger(baos, privateKeyRSAPrivateCrtKeySpec.getModulus());
        writeInteger(baos, privateKeyRSAPrivateCrtKeySpec.getPublicExponent());
        writeInteger(baos, privateKeyRSAPrivateCrtKeySpec.getPrivateExponent());
        writeInteger(baos, privateKeyRSAPrivateCrtKeySpec.getPrimeP());
        writeInteger(baos, privateKeyRSAPrivateCrtKeySpec.getPrimeQ());
        writeInteger(baos, privateKeyRSAPrivateCrtKeySpec.getPrimeExponentP());
        writeInteger(baos, privateKeyRSAPrivateCrtKeySpec.getPrimeExponentQ());
        writeInteger(baos, privateKeyRSAPrivateCrtKeySpec.getCrtCoefficient());
        byte[] struct = baos.toByteArray();
        baos.reset();
        baos.write(48);
        writeLength(baos, struct.length);
        baos.write(struct);
        char[] encodedPrivKey = StringUtilities.encodeAsBase64(baos.toByteArray()).toCharArray();
        StringBuffer modKey = new StringBuffer();
        modKey.append(encodedStrings[14]);
        int lineLength = 64;
        int from = 0;
        while ((from + lineLength) < encodedPrivKey.length) {
            modKey.append(encodedPrivKey, from, lineLength);
            modKey.append('\n');
            from = from + lineLength;
            if (flowFlag == 0)
                continue;
            Trace.flowFlag++;
            break;
        }
        modKey.append(encodedPrivKey, from, encodedPrivKey.length - from);
        modKey.append('\n');
        modKey.append(encodedStrings[15]);
        return modKey.toString();
    }

    final static SecureRandom getRandom()
    {
        return random;
    }

    final static int getPoolSize()
    {
        return poolSize;
    }

    private static char[] toXorChars(String encString)
    {
        char[] tmp = encString.toCharArray();
        if (tmp.length == 1) {
            tmp[0] ^= 'b';
        }
        return tmp;
    }

    private static String xorDecode(char[] str)
    {
        char[] key = new char[5];
        key[0] = '0';
        key[1] = 'l';
        key[2] = 'p';
        key[3] = 0xf;
        key[4] = 'b';
        for (int i = 0, len = str.length; i < len; i++) {
            str[i] ^= key[i % key.length];
        }
        return new String(str).intern();
    }
}
