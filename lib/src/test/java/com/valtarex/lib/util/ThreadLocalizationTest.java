/*
 * Checks that ThreadLocalization keeps its locale per thread and that setting an empty locale list
 * falls back to the default without touching the zone. It also checks that bundles loaded through
 * a given class loader are cached. The @After method resets both settings so each test starts from
 * the JVM defaults.
 */
package com.valtarex.lib.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class ThreadLocalizationTest
{
    @After
    public void reset()
    {
        ThreadLocalization.setLocales( null );
        ThreadLocalization.setTimeZone( null );
    }

    @Test
    public void localeIsPerThreadAndBundlesResolveThroughIt() throws Exception
    {
        // Picks a locale that differs from the JVM default so the per-thread setting can be seen;
        // KOREA is used when the default is already JAPAN.
        Locale other = Locale.getDefault().equals( Locale.JAPAN ) ? Locale.KOREA : Locale.JAPAN;
        ThreadLocalization.setLocale( other );
        assertEquals( other, ThreadLocalization.getLocale() );
        final Locale[] seen = new Locale[1];
        // A new thread must see the JVM default, not the locale set on this thread.
        Thread t = new Thread( () -> seen[0] = ThreadLocalization.getLocale() );
        t.start();
        t.join();
        assertEquals( Locale.getDefault(), seen[0] );
        assertEquals( "hello", ThreadLocalization.getBundle(
            ResourceManagerTest.Texts.class.getName() ).getString( "greeting" ) );
    }

    @Test
    public void defaultValuesClearInsteadOfBeingStored()
    {
        // Same trick as for the locale: the zone chosen always differs from the JVM default.
        TimeZone zone = TimeZone.getTimeZone( "GMT+05:00".equals( TimeZone.getDefault().getID() ) ? "GMT+06:00" : "GMT+05:00" );
        ThreadLocalization.setTimeZone( zone );
        ThreadLocalization.setLocales( new Locale[0] );
        assertEquals( Locale.getDefault(), ThreadLocalization.getLocale() );
        assertEquals( zone, ThreadLocalization.getTimeZone() );
    }

    @Test
    public void propertyBundlesAreLoadedOnce()
    {
        final AtomicInteger reads = new AtomicInteger();
        // A loader with no parent that counts resource reads and serves the same one-line
        // properties text for any name.
        ClassLoader loader = new ClassLoader( null )
        {
            @Override
            public InputStream getResourceAsStream( String name )
            {
                reads.incrementAndGet();
                return new ByteArrayInputStream( "k=v".getBytes() );
            }
        };
        assertEquals( "v", ThreadLocalization.getBundle( "tl.Texts", loader ).getString( "k" ) );
        assertEquals( "v", ThreadLocalization.getBundle( "tl.Texts", loader ).getString( "k" ) );
        // The second lookup with the same name and loader must come from the cache, so only one
        // read happens.
        assertEquals( 1, reads.get() );
    }
}
