/*
 * Stand-in (stubs module) for the outside SSH library's RSA public key, which no
 * registry serves: holds the modulus and public exponent of an RSA host key.
 */
package com.mindbright.jca.security.interfaces;

import java.math.BigInteger;

import com.mindbright.jca.security.PublicKey;

public class RSAPublicKey implements PublicKey {
    private final BigInteger modulus;
    private final BigInteger publicExponent;

    public RSAPublicKey(BigInteger modulus, BigInteger publicExponent) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }
}
