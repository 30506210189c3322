/*
 * Checks that RSAEncodedPublicKeySpec turns a PKCS1 DER public key into a spec that KeyFactory
 * rebuilds into the same key.
 */
package com.valtarex.lib.security;

import static org.junit.Assert.assertEquals;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;

import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

public class RSAEncodedPublicKeySpecTest
{
    @Test
    public void pkcs1KeyGivesBackTheSamePublicKey() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        RSAPublicKey key = (RSAPublicKey) generator.generateKeyPair().getPublic();
        // PKCS1 RSAPublicKey: SEQUENCE { modulus, publicExponent }
        DerOutputStream fields = new DerOutputStream();
        fields.putInteger(key.getModulus());
        fields.putInteger(key.getPublicExponent());
        DerOutputStream pkcs1 = new DerOutputStream();
        // Wraps the two integers in a DER SEQUENCE, which gives the PKCS1 byte form the spec
        // parses.
        pkcs1.write(DerValue.tag_Sequence, fields);

        RSAEncodedPublicKeySpec spec = new RSAEncodedPublicKeySpec(pkcs1.toByteArray());
        // Equality holds only if both the modulus and the exponent survive the round trip.
        assertEquals(key, KeyFactory.getInstance("RSA").generatePublic(spec.getKeySpec()));
    }
}
