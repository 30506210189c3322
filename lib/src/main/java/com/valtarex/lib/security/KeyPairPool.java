/*
 * Keeps a bounded queue of ready 2048-bit key pairs, filled by a background daemon thread, so
 * callers get a pair without waiting for generation. The thread generates one pair, waits on the
 * list's monitor while the list holds at least the pool size, then appends it. take blocks until a
 * pair exists, removes the oldest and notifies the generator; put appends a pair and wakes all
 * waiters.
 */
package com.valtarex.lib.security;

import com.valtarex.lib.debug.Trace;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;

class KeyPairPool implements Runnable
{

    private LinkedList pairs = new LinkedList();

    KeyPairPool()
    {
        Thread poolThread = new Thread(this);
        // Daemon status lets the program exit while the generator is blocked.
        poolThread.setDaemon(true);
        poolThread.setPriority(Thread.MIN_PRIORITY);
        poolThread.start();
    }

    private KeyPair take()
    {
        KeyPair kp;
        synchronized (pairs) {
            // The size is checked again after every wakeup, and interrupts are swallowed, so take
            // returns only once a pair is actually present.
            while (pairs.size() == 0) {
                try {
                    pairs.wait();
                }
                catch (InterruptedException e) {
                }
            }
            kp = (KeyPair) pairs.removeFirst();
            pairs.notify();
        }
        return kp;
    }

    private void put(KeyPair kp)
    {
        synchronized (pairs) {
            pairs.addLast(kp);
            // notifyAll is used because both blocked takers and the waiting generator share this
            // monitor.
            pairs.notifyAll();
        }
    }

    @Override
    public void run()
    {
        int flowFlag = PKIHelper.flowFlag;
        KeyPairGenerator keyGen = null;
        try {
            keyGen = KeyPairGenerator.getInstance(encodedStrings[1]);
        }
        catch (NoSuchAlgorithmException nsae) {
            Trace.logError(encodedStrings[0], encodedStrings[2], nsae);
            // If the algorithm is unavailable, no pair is ever produced, so take can only return
            // pairs that were recycled with put.
            return;
        }
        keyGen.initialize(2048, PKIHelper.getRandom());
        while (true) {
            // generate the key pair
            KeyPair keyPair = null;

            try {
                keyPair = keyGen.generateKeyPair();
            }
            catch (Exception e) {
                throw new IllegalArgumentException(e.getMessage());
            }

            synchronized (pairs) {
                // With a pool size of 10, the generator waits while 10 pairs are queued; once take
                // removes one, the size drops to 9 and the loop exits.
                while (pairs.size() >= PKIHelper.getPoolSize()) {
                    try {
                        pairs.wait();
                        continue;
                    }
                    catch (InterruptedException e) {
                        if (flowFlag == 0)
                            continue;
                    }
                    break;
                }
                // put enters the same monitor again, which Java allows because the lock is
                // reentrant.
                put(keyPair);
            }
        }
    }

    static KeyPair takeFrom(KeyPairPool pool)
    {
        return pool.take();
    }

    static void putInto(KeyPairPool pool, KeyPair kp)
    {
        pool.put(kp);
    }

    private static char[] toXorChars(String encString)
    {
        char[] tmp = encString.toCharArray();
        if (tmp.length == 1) {
            tmp[0] ^= 'K';
        }
        return tmp;
    }

    private static String xorDecode(char[] str)
    {
        char[] key = new char[5];
        key[0] = '2';
        key[1] = '&';
        key[2] = '4';
        key[3] = 'W';
        key[4] = 'K';
        for (int i = 0, len = str.length; i < len; i++) {
            str[i] ^= key[i % key.length];
        }
        return new String(str).intern();
    }

    private static String[] encodedStrings = new String[] {
    /* 0 */xorDecode(toXorChars("")),
    /* 1 */xorDecode(toXorChars("")),
    /* 2 */xorDecode(toXorChars("")), };
}
