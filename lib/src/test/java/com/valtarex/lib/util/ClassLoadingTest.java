/*
 * Checks that ClassLoading.forName returns the Class object for a known name and throws
 * ClassNotFoundException for an unknown one.
 */
package com.valtarex.lib.util;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ClassLoadingTest
{
    @Test
    public void knownClassLoadsAndUnknownNameIsNotFound() throws Exception
    {
        assertSame( ClassLoading.class, ClassLoading.forName( "com.valtarex.lib.util.ClassLoading" ) );
        try
        {
            ClassLoading.forName( "com.valtarex.lib.util.NoSuchClass" );
        }
        catch ( ClassNotFoundException expected )
        {
            return;
        }
        // Reached only if forName returned normally for the unknown name.
        throw new AssertionError( "an unknown class was found" );
    }
}
