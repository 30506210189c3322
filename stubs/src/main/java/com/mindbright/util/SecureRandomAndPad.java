/*
 * Stand-in (stubs module) for the outside SSH library's generator of random bytes
 * and packet padding, which no registry serves: every call goes to the wrapped
 * generator, and the pad seed is mixed into it as well.
 */
package com.mindbright.util;

import java.security.SecureRandom;

public class SecureRandomAndPad extends SecureRandom {
    private final SecureRandom random;

    public SecureRandomAndPad(SecureRandom random) {
        this.random = random;
    }

    public void setSeed(byte[] seed) {
        random.setSeed(seed);
    }

    public void setPadSeed(byte[] seed) {
        random.setSeed(seed);
    }

    public void nextBytes(byte[] bytes) {
        random.nextBytes(bytes);
    }
}
