/*
 * Presents the keys of every bundle that a LocaleResourceBundle holds as one sequence, walking the
 * bundles by index and loading each one only when the previous bundle's keys run out; keys
 * repeated across bundles are returned again.
 */
package com.valtarex.lib.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;

/**
 * An enumeration of keys used to access a LocaleResourceBundle object.
 *
 * @see LocaleResourceBundle
 */
final class BundleKeyEnumeration implements Enumeration
{
    private int             index;
    private Enumeration     currentKeys;

    final LocaleResourceBundle owner;

    BundleKeyEnumeration( LocaleResourceBundle bundle )
    {
        owner = bundle;
        this.index = 0;
        this.currentKeys = null;
    }

    @Override
    public boolean hasMoreElements()
    {
    	// When this flag is set, each call tries at most one more bundle, so it can return false
    	// while later bundles remain.
    	boolean stopLoops=ThreadContinuous.stopLoops;
        while(
            (  index < LocaleResourceBundle.getCount(owner)  )
            &&
            (
                (  currentKeys == null  )
                ||
                (  !currentKeys.hasMoreElements()  )  )  )
        {
            // The index only moves forward, so a missing or keyless bundle is skipped and never
            // retried.
            ResourceBundle bundle = LocaleResourceBundle.loadBundleAt(owner, index++);

            if( bundle != null )
                currentKeys = bundle.getKeys();
            else
                currentKeys = null;
            if(stopLoops)
        		break;
        }

        if( currentKeys == null )
        {
            return false;
        }
        else
        {
            return currentKeys.hasMoreElements();
        }
    }

    @Override
    public Object nextElement()
    {
        // Called first so that an exhausted bundle is replaced before a key is taken.
        if( hasMoreElements() )
        {
            return currentKeys.nextElement();
        }
        else
        {
            throw new NoSuchElementException();
        }
    }
}
