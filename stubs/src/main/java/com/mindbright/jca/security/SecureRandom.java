/*
 * Stand-in (stubs module) for the outside SSH library's random generator, which no
 * registry serves: the JDK's SecureRandom, seeded with the given bytes.
 */
package com.mindbright.jca.security;

public class SecureRandom extends java.security.SecureRandom {
    public SecureRandom(byte[] seed) {
        super(seed);
    }
}
