/*
 * Stores values under MIB names in insertion order, normalizing every key with formatIndex so that
 * equivalent spellings of a name reach the same entry. A name that ends with the wildcard suffix
 * in strings[0] acts on a group of entries instead of a single one. Wildcard get and remove
 * collect every entry whose key starts with the given segments into a new MibMap, keyed by the
 * part left after those segments. Wildcard put spreads a whole map of sub-keys under the name.
 * Every loop stops early once AbstractMibAccess.stopRequested is set.
 */
package com.valtarex.protocols.snmp;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This object collects MIB names
 * and lets the user tie them to a corresponding value.
 * 
 */
public class MibMap extends LinkedHashMap {
    
    /**
     * Roles by index: 0 is the wildcard suffix, 1 is the split pattern for name segments, 2 is
     * appended to keys that end with no index, and 3 is the pattern an index segment must match.
     */
    private static String [] strings = {
 	(decode(toChars(""))),
 	(decode(toChars(""))),
 	(decode(toChars(""))),
 	(decode(toChars("")))
   };

    /**
     * Returns MIB object under the specified <code>String</code> name.
     * 
     * @param name - <code>Object</code> name of called MIB object.
     */
    @Override
    public Object get(Object name) {
        String sname = (String)name;
        // The name is normalized the same way put normalizes it, so a lookup finds what put
        // stored.
        if (!isWildcard(sname)) return super.get(formatIndex(sname, 0));
        
        String segments[] = sname.split(strings[1]);
        MibMap result = new MibMap();
    	Iterator rows = entrySet().iterator();
        while (rows.hasNext()) {
            Map.Entry entry = (Map.Entry)rows.next();
            String key = (String)entry.getKey();
            // Yields null unless the key begins with the given segments and still has segments
            // left after them.
            key = matchSuffix(key, segments);
            if (key != null) {
                // This call goes through the overridden put, so the remaining key is normalized
                // once more.
                result.put(key, entry.getValue());
            }
            if ( AbstractMibAccess.stopRequested ) break;
        }
        return result;
    }
    
    /**
     * Removes MIB object entry from <code>MibMap</code> after matching 
     * with <code>String</code> name.
     * 
     * @param name - <code>String</code> name of MIB object to delete.
     */
    @Override
    public Object remove(Object name) {
        String sname = (String)name;
        if (!isWildcard(sname)) return super.remove(formatIndex(sname, 0));
        
        String segments[] = sname.split(strings[1]);
        MibMap result = new MibMap();
    	Iterator rows = entrySet().iterator();
        while (rows.hasNext()) {
            Map.Entry entry = (Map.Entry)rows.next();
            String key = (String)entry.getKey();
            key = matchSuffix(key, segments);
            if (key != null) {
                result.put(key, entry.getValue());
                // Removing through the iterator lets matches be dropped during the scan without a
                // ConcurrentModificationException.
                rows.remove();
            }
            if ( AbstractMibAccess.stopRequested ) break;
        }
        return result;
    }

    /**
     * Assigns value to MIB Object with matching object name.
     * 
     * @param name - String name of MIB object to receive value.
     * @param value - Object value of MIB to assign.
     */
    @Override
    public Object put(Object name, Object value) {
        String sname = (String)name;
        if (!isWildcard(sname)) return super.put(formatIndex(sname, 0), value);
        String segments[] = sname.split(strings[1]);
        MibMap result = new MibMap();
        // A wildcard put needs a Map as its value; any other value throws ClassCastException.
        Map map = (Map)value;
	Iterator rows = map.entrySet().iterator();
        while (rows.hasNext()) {
            Map.Entry entry = (Map.Entry)rows.next();
            String key = (String)entry.getKey();
            key = formatIndex(sname + key, 0);
            // Each normalized key maps to the value it replaced, or to null if that key is new.
            result.put(key, put(key, entry.getValue()));
            if ( AbstractMibAccess.stopRequested ) break;
        }
        return result;
    }

    /**
     * Empty segments on either side are skipped, so repeated separators do not break a match. For
     * example, key segments a, b, c against segments a, b end with k=2, and formatIndex then
     * formats c alone.
     */
    private String matchSuffix(String key, String[] segments) {
        String[] listOfKeys = key.split(strings[1]);
        int k = 0;
        int s = 0;
        while (k < listOfKeys.length && s < segments.length) {
            if (listOfKeys[k].length() == 0) {
                k++;
                continue;
            }
            if (segments[s].length() == 0) {
                s++;
                continue;
            }
            if (!listOfKeys[k].equals(segments[s])) return null;
            k++;
            s++;
            if ( AbstractMibAccess.stopRequested ) return null;
        }
        // the key must have segments left over once all given segments matched
        if (k == listOfKeys.length || s != segments.length) return null;
        return formatIndex(key, k);
    }
    
    private boolean isWildcard(String sname) {
        return sname.endsWith(strings[0]);
    }
    
    /**
     * Starting from the end, p moves back over segments that match the index pattern, stopping at
     * segmentBegin. The segments from segmentBegin on are joined with '.', and '[' is written in
     * place of the dot before segment p. For example, with segments x, y, 3, 4 where 3 and 4 match
     * the pattern, p=2 and the result is "x.y[3.4]".
     */
    private String formatIndex(String key, int segmentBegin) {
        String segments[] = key.split(strings[1]);
        StringBuffer sb = new StringBuffer();
        int p = segments.length;
        // find where the trailing run of index segments begins
        while (p > segmentBegin && segments[p - 1].matches(strings[3])) {
            p--;
            if ( AbstractMibAccess.stopRequested ) break;
        }
        for (int j = segmentBegin; j < segments.length; j++) {
            if (segments[j].length() != 0 || AbstractMibAccess.stopRequested ) {
                if (p == j) sb.append('[');
                else if (j > segmentBegin && sb.length() > 0) sb.append('.');
                sb.append(segments[j]);
            }
            if ( AbstractMibAccess.stopRequested ) break;
        }
        // Any index segments were found, so the bracket is closed and the key is complete.
        if (p < segments.length) {
            sb.append(']');
            return sb.toString();
        }
        // No index segments were found, so the key gets the no-index suffix in strings[2] instead.
        if (p == segments.length) sb.append(strings[2]);
        return sb.toString();
    }
    private static char[] toChars(String originalString)
    {
        char[] chars = originalString.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 64;
        }
        return chars;
    }

    private static String decode(char[] stringChar)
    {
        int j = stringChar.length;
        char[] curr = stringChar;
        for(int i = 0;i < j;++i)
        {
            char[] scramble = curr;
            curr[i] = (char)(scramble[i] ^ ((i % 5 != 0) ? (i % 5 != 1) ? (i % 5 != 2) ? (i % 5 != 3) ? (char)(int)(64 )
                : (char)(int)(23 ) :  (char)(int)(93 )
                :  (char)(int)(57 )
                :  (char)(int)(86 )  ));
        }
        return new String(curr).intern();
    }

}
