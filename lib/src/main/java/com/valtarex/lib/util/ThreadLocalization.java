package com.valtarex.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * ThreadLocalization stores the locales and time zone used by all the resource
 * bundle accesses which occur within a thread. Methods exist to set, get, and
 * reset the locale(s) and time zone for a thread. A locale-specific resource
 * bundle based on these locale values can be acquired using getBundle(), which
 * differs from ResourceBundle.getBundle() in that an instance of
 * LocaleResourceBundle is returned.
 *
 * @see LocaleResourceBundle
 */
public class ThreadLocalization
{
    private static final ThreadLocal currentLocalization = new ThreadLocal();

    private Locale[] locales = null;

    private TimeZone timeZone = null;

    // used by resource bundle loading methods

    private static Map bundleCache = new HashMap();

    private static String suffix = toXorChars(
            decodeXor("") ); //$NON-NLS-1$

    // methods that modify a thread's localization

    /**
     * Set the locale used for resource bundle lookup for the current
     * thread. If this method is called, {@link #getBundle} will return
     * resource bundles specific to this locale for all subsequent accesses
     * occurring within this thread.
     *
     * @param locale The locale used to retrieve keys from resource bundles.
     */
    public static void setLocale( Locale locale )
    {
        setLocales(  (  ( locale == null ) ? null : new Locale[]{ locale }  )  );
    }

    /**
     * Set the locales used for resource bundle lookup for the current
     * thread. If this method is called, {@link #getBundle} will return
     * resource bundles specific to these locales for all subsequent accesses
     * occurring within this thread.
     *
     * @param locales The list of locales used to retrieve keys from resource bundles.
     */
    public static void setLocales( Locale[] locales )
    {
        ThreadLocalization localization = (ThreadLocalization) currentLocalization
                                          .get();

        if( localization == null )
        {
            localization = new ThreadLocalization();
            currentLocalization.set( localization );
        }

        localization.applyLocales( locales );
    }

    /**
     * Set the time zone used for adjusting date and time values for the
     * current thread. If this method is called, {@link #getTimeZone} will
     * return the updated time zone.
     *
     * @param timeZone The TimeZone used to adjust date and time values.
     */
    public static void setTimeZone( TimeZone timeZone )
    {
        ThreadLocalization localization = (ThreadLocalization) currentLocalization
                                          .get();

        if( localization == null )
        {
            localization = new ThreadLocalization();
            currentLocalization.set( localization );
        }

        localization.applyTimeZone( timeZone );
    }

    // read-only accessors

    public static Locale getLocale()
    {
        ThreadLocalization localization = (ThreadLocalization) currentLocalization
                                          .get();

        if( localization == null )
        {
            return Locale.getDefault();
        }
        else
        {
            return localization.effectiveLocales()[ 0 ];
        }
    }

    public static Locale[] getLocales()
    {
        ThreadLocalization localization = (ThreadLocalization) currentLocalization
                                          .get();

        if( localization == null )
        {
            return new Locale[]{ Locale.getDefault() };
        }
        else
        {
            return localization.effectiveLocales();
        }
    }

    public static TimeZone getTimeZone()
    {
        ThreadLocalization localization = (ThreadLocalization) currentLocalization
                                          .get();

        if( localization == null )
        {
            return TimeZone.getDefault();
        }
        else
        {
            return localization.effectiveTimeZone();
        }
    }

    // resource bundle loading accessors

    public static ResourceBundle getBundle( String name )
    {
        return getBundle(
            name,
            Thread.currentThread().getContextClassLoader() );
    }

    public static ResourceBundle getBundle( String name,
                                            ClassLoader classLoader )
    {
        return new LocaleResourceBundle(
            name, getLocales(), classLoader );
    }

    private ThreadLocalization()
    {
        // don't allow instance constructor access
    }

    private TimeZone effectiveTimeZone()
    {
        // in order of decreasing precedence

        // return the time zone specific to this thread
        if( timeZone != null )
        {
            return timeZone;
        }

        // return the process time zone
        return TimeZone.getDefault();
    }

    private Locale[] effectiveLocales()
    {
        // in order of decreasing precedence

        // return the localization specific to this thread
        if( locales != null )
        {
            return locales;
        }

        // return the process localization
        return new Locale[]{ Locale.getDefault() };
    }

    private void applyTimeZone( TimeZone timeZone )
    {
        // check for null or default time zone
        if(  (  timeZone == null  )
             ||
             timeZone.equals(
                 TimeZone.getDefault() )  )
        {
            // clear the time zone and drop the thread's localization
            // if no locales are set
            this.timeZone = null;

            if( locales == null )
            {
                currentLocalization.set( null );
            }
        }
        else
        {
            // store the given time zone
            this.timeZone = timeZone;
        }
    }

    private void applyLocales( Locale[] locales )
    {
        boolean defaultLocale = false;

        if(  (  locales == null  )
             ||
             (  locales.length == 0  )
             ||
             (
                 ( locales.length == 1 )
                 &&
                 locales[ 0 ].equals(
                     Locale.getDefault() )  )
                 )
        {
            defaultLocale = true;
        }

        // check for null or default locale
        if( defaultLocale )
        {
            // clear the locale(s) and drop the thread's localization
            // if no time zone is set
            this.locales = null;

            if( timeZone == null )
            {
                currentLocalization.set( null );
            }
        }
        else
        {
            // store the given locales
            this.locales = locales;
        }
    }

    private static ResourceBundle loadBundle( String bundleName,
                                              ClassLoader classLoader )
    {
        Map classLoaderCache;

        synchronized( bundleCache )
        {
            // lookup the class loader's cache
            classLoaderCache =
                (Map) bundleCache.get( classLoader );

            // if the class loader's cache
            // is not found
            if( classLoaderCache == null )
            {
                // create it
                classLoaderCache = new HashMap();
                bundleCache.put( classLoader, classLoaderCache );
            }
        }

        synchronized( classLoaderCache )
        {
            // if the bundle is in the cache
            if( classLoaderCache.containsKey( bundleName ) )
            {
                // return it
                return (ResourceBundle) classLoaderCache.get( bundleName );
            }
        }

        ResourceBundle result = null;

        // first try to load it as class
        if( result == null )
        {
            try
            {
                result =
                    (ResourceBundle) classLoader.loadClass(
                        bundleName ).newInstance();
            }
            catch( Exception e )
            {
                // couldn't load as a class
            }
        }

        // if no class found
        if( result == null )
        {
            // build path to properties file
            String resourceName = bundleName.replace( '.', '/' ) + suffix;

            // try to load from properties
            InputStream inputStream = null;
            try
            {
                // load properties file
                inputStream =
                    classLoader.getResourceAsStream( resourceName );

                // if load failed
                if( inputStream == null )
                {
                    // retry the lookup
                    inputStream = classLoader.getResourceAsStream(
                        "" + resourceName ); //$NON-NLS-1$
                }

                // if load succeeded
                if( inputStream != null )
                {
                    try
                    {
                        // wrap in bundle
                        result =
                            new PropertyResourceBundle( inputStream );
                    }
                    catch( IOException e )
                    {
                        // unable to read properties
                    }
                }
            }
            finally
            {
                try
                {
                    inputStream.close();
                }
                catch( Exception e )
                {
                    // ignore exception on close
                }
            }
        }

        synchronized( classLoaderCache )
        {
            // save off result in classLoaderCache even if null to avoid
            // multiple classLoader lookups in case of no resource available
            classLoaderCache.put( bundleName, result );
        }

        return result;
    }

    static ResourceBundle findBundle( String name,
                                      ClassLoader classLoader )
    {
        return loadBundle( name, classLoader );
    }

    private static char[] decodeXor( String str )
    {
        final char[] clear = str.toCharArray();

        // Single-character strings get an extra XOR on their first character
        if( clear.length == 1 )
        {
            clear[ 0 ] ^= 0x77;
        }

        return clear;
    }


    private static String toXorChars( char[] sourceValue )
    {
        final char[] keys = new char[] { 0x39, 0x5e, 0x3e, 0x53, 0x77 };
        for( int index = 0, length = sourceValue.length; index < length; index++ )
        {
            // Decode the next character
            sourceValue[ index ] = (char)
                                   (  sourceValue[ index ] ^ keys[ index % 5 ]  );
        }

        return new String( sourceValue ).intern();
    }
}
// end ThreadLocalization class
