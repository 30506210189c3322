/*
 * Checks that ResourceManager finds the nested bundle classes by their binary names and picks the
 * variant that matches the locale. A German variant wins for German and the base bundle for the
 * root locale. A missing key or a missing bundle yields the key itself.
 */
package com.valtarex.lib.util;

import static org.junit.Assert.assertEquals;

import java.util.ListResourceBundle;
import java.util.Locale;

import org.junit.Test;

public class ResourceManagerTest
{
    /**
     * Base-only bundle with no locale variants, so a lookup for any locale has to end at this
     * class.
     */
    public static class Texts extends ListResourceBundle
    {
        @Override
        protected Object[][] getContents()
        {
            return new Object[][] { { "greeting", "hello" } };
        }
    }

    public static class Words extends ListResourceBundle
    {
        @Override
        protected Object[][] getContents()
        {
            return new Object[][] { { "greeting", "hello" } };
        }
    }

    /**
     * Named as the German variant of Words, so a lookup of Words for Locale.GERMAN is expected to
     * choose it over the base class.
     */
    public static class Words_de extends ListResourceBundle
    {
        @Override
        protected Object[][] getContents()
        {
            return new Object[][] { { "greeting", "hallo" } };
        }
    }

    @Test
    public void eachLocaleGetsItsOwnManager()
    {
        String name = Words.class.getName();
        // Asking for German and then root with the same name checks that each locale gets its own
        // manager and that the German text does not reach the root result.
        assertEquals( "hallo", ResourceManager.getManager( name, Locale.GERMAN ).getString( "greeting" ) );
        assertEquals( "hello", ResourceManager.getManager( name, Locale.ROOT ).getString( "greeting" ) );
    }

    @Test
    public void looksUpKeysAndFallsBackToTheKey()
    {
        // Texts has no German variant, so GERMANY must fall back to the base bundle.
        ResourceManager found = ResourceManager.getManager( Texts.class.getName(), Locale.GERMANY );
        assertEquals( "hello", found.getString( "greeting" ) );
        assertEquals( "absent", found.getString( "absent" ) );
        // A bundle name that cannot be found still yields a manager, and that manager answers each
        // key with the key itself.
        ResourceManager missing = ResourceManager.getManager( "no.such.Bundle", Locale.GERMANY );
        assertEquals( "greeting", missing.getString( "greeting" ) );
    }
}
