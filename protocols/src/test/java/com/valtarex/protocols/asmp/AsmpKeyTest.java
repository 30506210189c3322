/*
 * Checks that keys built from equal but distinct strings are equal and hash the same, that a
 * different third string breaks equality, and that null trailing arguments give a key that is not
 * certificate-based.
 */
package com.valtarex.protocols.asmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class AsmpKeyTest
{
    @Test
    public void keysWithEqualValuesSelectTheSamePoolEntry()
    {
        AsmpKey a = new AsmpKey("127.0.0.1", "u", "p", null, null, null);
        AsmpKey b = new AsmpKey(new String("127.0.0.1"), new String("u"), new String("p"), null, null, null);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertFalse(a.equals(new AsmpKey("127.0.0.1", "u", "q", null, null, null)));
        assertFalse(a.isCertificateBased());
    }
}
