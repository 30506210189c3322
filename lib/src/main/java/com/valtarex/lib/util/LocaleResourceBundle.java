/*
 * Chains resource bundles for a list of locales into one bundle that answers lookups from the most
 * specific candidate to the least. The constructor only builds the ordered candidate names.
 * loadBundle resolves each name through ThreadLocalization.findBundle the first time its slot is
 * touched and caches the outcome. handleGetObject walks the slots in order and returns the first
 * hit. getKeys hands the object to BundleKeyEnumeration, which can reach the same lazy chain
 * through the static getCount and loadBundleAt helpers.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class LocaleResourceBundle extends ResourceBundle {
    private static String[] strings = new String[]{charsToString(stringToChars("")), charsToString(stringToChars(""))};
    /**
     * Parallel to candidateNames: a slot stays null until loadBundle resolves it, and stays null
     * afterwards if no bundle was found.
     */
    private final ResourceBundle[] bundles;
    private final String[] candidateNames;
    /**
     * Number of filled slots in candidateNames; lookups never go past it.
     */
    private final int count;
    private final String baseName;
    private final ClassLoader loader;

    public LocaleResourceBundle(String name, Locale[] locales, ClassLoader loader) {
        boolean flowFlag = ThreadContinuous.flowFlag;
        this.baseName = name;
        this.loader = loader;
        // Sized at three slots per locale plus one for the base name; only the first count entries
        // are used.
        this.bundles = new ResourceBundle[locales.length * 3 + 1];
        this.candidateNames = new String[locales.length * 3 + 1];
        int j = 0;
        boolean defaultLocalePresent = false;

        // Candidate bundle names, from the most specific locale form down to the base name
        for (int i = 0; i < locales.length; ++i) {
            // Names are built from the base name, language, country and variant joined by
            // separator literals, so a locale with all three parts adds the variant form first,
            // then the country form, then the language form.
            if (locales[i].getVariant() != null && locales[i].getVariant().length() > 0) {
                this.candidateNames[j++] = name + "" + locales[i].getLanguage() + "" + locales[i].getCountry() + "" + locales[i].getVariant();
            }

            if (locales[i].getCountry() != null && locales[i].getCountry().length() > 0) {
                this.candidateNames[j++] = name + "" + locales[i].getLanguage() + "" + locales[i].getCountry();
            }

            this.candidateNames[j++] = name + "" + locales[i].getLanguage();
            // When the locale's language matches strings[1], the plain base name is added right
            // after that locale's names and the tail append below is skipped.
            if (locales[i].getLanguage().equals(strings[1])) {
                this.candidateNames[j++] = name;
                defaultLocalePresent = true;
            }

            if (flowFlag) {
                break;
            }
        }

        // Otherwise the base name is the last fallback, tried after every locale-specific name.
        if (!defaultLocalePresent) {
            this.candidateNames[j++] = name;
        }

        this.count = j;
        if (Trace.reserved != 0) {
            ThreadContinuous.flowFlag = !flowFlag;
        }
    }

    @Override
    public Enumeration getKeys() {
        return new BundleKeyEnumeration(this);
    }

    /**
     * Returns the value from the first candidate bundle, in candidate order, that holds the key; a
     * MissingResourceException from one bundle only moves the search on to the next. For example,
     * with base name Msgs and locale fr_CA, a key defined only in the base bundle is found on the
     * third slot. If no slot has it, a MissingResourceException naming baseName and key is thrown.
     */
    @Override
    protected Object handleGetObject(String key) {
        boolean flowFlag = ThreadContinuous.flowFlag;

        for (int i = 0; i < this.count; ++i) {
            ResourceBundle b = this.loadBundle(i);
            if (b != null) {
                try {
                    return b.getObject(key);
                } catch (MissingResourceException e) {
                }
            }

            if (flowFlag) {
                break;
            }
        }

        throw new MissingResourceException(strings[0], this.baseName, key);
    }

    /**
     * Resolves a slot at most once: after the lookup the name is cleared and the result stored, so
     * a failed lookup is remembered as a null bundle and later calls return null without searching
     * again.
     */
    private ResourceBundle loadBundle(int index) {
        ResourceBundle b = this.bundles[index];
        if (b == null) {
            String candidateName = this.candidateNames[index];
            if (candidateName == null) {
                return null;
            }

            b = ThreadLocalization.findBundle(candidateName, this.loader);
            this.candidateNames[index] = null;
            this.bundles[index] = b;
        }

        return b;
    }

    /**
     * Let package code such as the key enumeration walk the candidate chain, loading lazily,
     * without touching private fields.
     */
    static int getCount(LocaleResourceBundle r) {
        return r.count;
    }

    static ResourceBundle loadBundleAt(LocaleResourceBundle r, int index) {
        return r.loadBundle(index);
    }

    /**
     * A one-character input is XORed with 34 here and then with 72 in charsToString; longer inputs
     * pass through unchanged.
     */
    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 34;
        }

        return chars;
    }

    // Decodes a string with a repeating five-value XOR key
    private static String charsToString(char[] charArray) {
        char[] chars = charArray;
        int length = charArray.length;

        for (int i = 0; i < length; ++i) {
            int current = chars[i];
            char c;
            switch (i % 5) {
                case 0:
                    c = 72;
                    break;
                case 1:
                    c = 45;
                    break;
                case 2:
                    c = 41;
                    break;
                case 3:
                    c = 69;
                    break;
                default:
                    c = 34;
            }

            int decoded = current ^ c;
            chars[i] = (char) decoded;
        }

        // Interned so equal results share one instance.
        return (new String(chars)).intern();
    }
}
