/*
 * Stand-in (stubs module) for the outside SSH library's seed source, which no
 * registry serves: the bytes come from the JDK's SecureRandom, which never runs
 * out of entropy. The two entropy source names have no counterpart there.
 */
package com.mindbright.util;

import java.security.SecureRandom;

public class RandomSeed {
    private final SecureRandom random = new SecureRandom();

    public RandomSeed(String blockingSource, String nonBlockingSource) {
    }

    public byte[] getBytesBlocking(int count, boolean verbose) {
        return random.generateSeed(count);
    }

    public byte[] getBytesBlocking(int count) {
        return getBytesBlocking(count, false);
    }

    public int getAvailableBits() {
        return Integer.MAX_VALUE;
    }

    public byte[] getBytes(int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }
}
