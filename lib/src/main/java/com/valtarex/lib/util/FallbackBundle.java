package com.valtarex.lib.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The empty bundle a {@link ResourceManager} uses when the bundle it asked for
 * is missing: it holds no key, so each look-up ends in the manager's own
 * placeholder.
 */
class FallbackBundle
    extends ResourceBundle
{
    private final Locale locale;

    FallbackBundle(ResourceManager manager, String baseName, Locale locale)
    {
        this.locale = locale;
    }

    @Override
    protected Object handleGetObject(String key)
    {
        return null;
    }

    @Override
    public Enumeration<String> getKeys()
    {
        return Collections.emptyEnumeration();
    }

    @Override
    public Locale getLocale()
    {
        return locale;
    }
}
