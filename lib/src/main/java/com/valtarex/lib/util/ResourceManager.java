package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceManager {
    private static HashMap managers;
    private static String defaultVariant;
    /** Name of this resource */
    private String baseName;
    /** Local copy of the resource */
    private ResourceBundle bundle;
    /** Message strings */
    private static String[] messages;
    static {
    managers = new HashMap();
    defaultVariant = toXorChars( decodeXor("")); //$NON-NLS-1$
    messages = new String[]
            {
    toXorChars( decodeXor("")), // 0 //$NON-NLS-1$
    toXorChars( decodeXor("")), // 1 //$NON-NLS-1$
    toXorChars( decodeXor("")), // 2 //$NON-NLS-1$
    toXorChars( decodeXor("")), // 3 //$NON-NLS-1$
    toXorChars( decodeXor("")), // 4 //$NON-NLS-1$
    toXorChars( decodeXor("")), // 5 //$NON-NLS-1$
    toXorChars( decodeXor("")), // 6 //$NON-NLS-1$
    toXorChars( decodeXor("")), // 7 //$NON-NLS-1$
    toXorChars( decodeXor("")), // 8 //$NON-NLS-1$
    toXorChars( decodeXor("")), // 9 //$NON-NLS-1$
    toXorChars( decodeXor("")), // 10 //$NON-NLS-1$
    toXorChars( decodeXor("")), // 11 //$NON-NLS-1$
    };
    };
    
    /**
     * Returns a ResourceManager for the specified resource bundle.
     * 
     * @param baseName Name of the bundle (class name) to load.
     * @return Returns a resource manager.
     * 
     * @see java.util.Locale#getDefault()
     * @see ResourceBundle#getBundle(java.lang.String)
     */
    public static ResourceManager getManager(String baseName)
    {
        return getManager(baseName, Locale.getDefault());
    }
    
    /**
     * Returns a ResourceManager for the specified resource bundle and locale.
     * 
     * @param baseName Name of the bundle (class name) to load.
     * @param locale Locale of the bundle to load.
     * @return Returns a resource manager.
     * 
     * @see ResourceBundle#getBundle(java.lang.String,java.util.Locale)
     */
    public static ResourceManager getManager(
            String baseName, Locale locale)
    {
        Object key = java.util.Arrays.asList(baseName, locale);
        ResourceManager result = (ResourceManager) managers.get(key);
        
        if (result == null)
        {
            result = new ResourceManager(baseName, locale);
            managers.put(key, result);
        }
        
        return result;
    }
    
    /**
     * Private constructor.
     */
    private ResourceManager(String baseName, Locale locale)
    {
        this.baseName = baseName;
        
        if ("".equals(locale.getVariant())) //$NON-NLS-1$
        {
            locale = new Locale(
                locale.getLanguage(), 
                locale.getCountry(), 
                defaultVariant);
        }
        
        // first try the specified locale
        try
        {
            bundle = loadBundle(baseName, locale);
            
            // check if we actually got the specified locale
            if ((bundle instanceof FallbackBundle) 
                || !bundle.getLocale().equals(locale))
            {
                // next try the specified language and variant but with
                // no country
                Locale newLocale = new Locale(
                    locale.getLanguage(), "", locale.getVariant()); //$NON-NLS-1$
                bundle = loadBundle(baseName, newLocale);
                
                // check if we actually got the specified locale
                if ((bundle instanceof FallbackBundle) 
                    || !bundle.getLocale().equals(newLocale))
                {
                    // still have no luck so try English with the
                    // specified variant and no country
                    locale = new Locale(
                        Locale.ENGLISH.getLanguage(), "", locale.getVariant()); //$NON-NLS-1$
                    
                    bundle = loadBundle(baseName, locale);
                }
            }
        }
        finally
        {
            Trace.logInfo(messages[0],
                    messages[6] + baseName + messages[5] + bundle.getLocale());
        }
    }
    
    public static void setDefaultVariant(String defaultVariant)
    {
        ResourceManager.defaultVariant = defaultVariant;
    }
    
    private ResourceBundle loadBundle(String baseName, Locale locale)
    {
        ResourceBundle result;
        
        try
        {
            result = ResourceBundle.getBundle(baseName, locale);
        }
        catch (MissingResourceException e)
        {
            result = new FallbackBundle(this, baseName, locale);
        }

        return result;
    }
    /**
     * Returns the resource identified by key.
     * 
     * @param key Key of the resource.
     * @return Returns the specified string from the resource bundle.
     */
    public String getString(String key)
    {
        try
        {
            return bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            Trace.logError(messages[0], 
                    baseName + "" + key + "", e); //$NON-NLS-1$
            
            return messages[1] + key + messages[2]; 
        }
    }
    
    /**
     * Test routine for the ResourceManager.
     */
    public static void main(String[] args)
    {
        if (args.length == 0)
        {
            printUsage();
        }
        
        String name = args[0];
        ResourceManager rm = getManager(name);
        
        System.out.println("\n");
        System.out.println(messages[8] + name + ""); //$NON-NLS-1$ //$NON-NLS-2$
        System.out.println(messages[10] + Locale.getDefault()); //$NON-NLS-1$
        System.out.println(messages[11] +  rm.bundle.getLocale()); //$NON-NLS-1$
        System.out.println(messages[9]); //$NON-NLS-1$
        
        for (int i = 1; i < args.length; i++)
        {
            System.out.println(
                args[i] 
                + messages[7]  //$NON-NLS-1$
                + rm.getString(args[i])
                + ""); //$NON-NLS-1$
        }
        
        System.out.println("\n");
        System.exit(0);
    }
    
    /**
     * Prints the usage.
     */
    private static void printUsage()
    {
        System.out.println(
        	messages[3] //$NON-NLS-1$
        	+ ResourceManager.class.getName()
        	+ messages[4]);
        
        System.exit(1);
    }   

    
    private static char[] decodeXor( String str )
    {
        char[] clear = str.toCharArray();

        // Single-character strings get an extra XOR on their first character
        if( clear.length == 1 )
        {
            clear[ 0 ] ^= 0x03;
        }

        return clear;
    }

    private static String toXorChars( char[] sourceValue )
    {
        final char[] keys = new char[] { 0x70, 0x3f, 0x14, 0x04, 0x03 };

        for( int index = 0, length = sourceValue.length; index < length; index++ )
        {
            // Decode the next character
            sourceValue[ index ] = (char)
                                    (  sourceValue[ index ] ^ keys[ index % 5 ]  );
        }

        return new String( sourceValue ).intern();
    }

}
// end ResourceManager class
