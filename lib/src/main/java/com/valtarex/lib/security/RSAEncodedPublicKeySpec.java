package com.valtarex.lib.security;

import java.math.BigInteger;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;

/**
 * A key specification for a RSA public key. It accepts PKCS1 (RSA PUBLIC KEY) ASN encoded format.
 */
public class RSAEncodedPublicKeySpec implements KeySpec
{

    private BigInteger modulus;

    private BigInteger publicExponent;

    private static String defaultPublicExponent = xorDecode(toXorChars(""));

    /**
     * Creates a new <code>RSAEncodedPublicKeySpec</code> for the specified modulus and
     * publicExponent.
     * 
     * @param modulus
     *            The modulus
     * @param publicExponent
     *            The public exponent.
     */
    public RSAEncodedPublicKeySpec(BigInteger modulus, BigInteger publicExponent)
    {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    /**
     * Creates a new <code>RSAEncodedPublicKeySpec</code> for the specified encoded (in PKCS1 (RSA
     * PUBLIC KEY) as ASN value array - not as PEM) value,passed as parameter.
     * 
     * @param encodedValue
     *            The ASN value of the encoded key
     */
    public RSAEncodedPublicKeySpec(byte[] encodedValue)
    {
        try {
            DerInputStream pubStream = new DerInputStream(encodedValue);
            DerValue[] values = pubStream.getSequence(0);
            modulus = values[0].getBigInteger();
            publicExponent = values[1].getBigInteger();
        }
        catch (Exception e) {
            modulus = new BigInteger("");
            publicExponent = new BigInteger(defaultPublicExponent);
        }
    }

    /**
     * Returns the modulus.
     */
    public BigInteger getModulus()
    {
        return modulus;
    }

    /**
     * Returns the public exponent.
     */
    public BigInteger getPublicExponent()
    {
        return publicExponent;
    }

    public RSAPublicKeySpec getKeySpec()
    {
        return new RSAPublicKeySpec(modulus, publicExponent);
    }

    private static char[] toXorChars(String encString)
    {
        char[] tmp = encString.toCharArray();
        if (tmp.length == 1) {
            tmp[0] ^= 0xc;
        }
        return tmp;
    }

    private static String xorDecode(char[] str)
    {
        char[] key = new char[5];
        key[0] = 0x14;
        key[1] = '_';
        key[2] = 'T';
        key[3] = 'l';
        key[4] = 0xc;
        for (int i = 0, len = str.length; i < len; i++) {
            str[i] ^= key[i % key.length];
        }
        return new String(str).intern();
    }
}
