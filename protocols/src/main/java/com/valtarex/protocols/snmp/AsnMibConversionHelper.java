/*
 * Converts values both ways between plain Java objects and the ASN.1 objects used in SNMP variable
 * bindings, guided by a MibNode's type number and symbol map. Going to ASN.1, symbolic names are
 * first replaced by their mapped values and then a per-type converter runs. toDefaultAsn covers
 * unlisted types, a null node and converters that return null. Going to Java, the ASN.1 class
 * picks a base value, the node type refines it, and the symbols map it back to a name; charset
 * names and log texts come from a static table built at class load.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.IpAddress;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;

/**
 * AsnMibConversionHelper provides methods to convert between ASN.1 objects and
 * normal Java objects
 * 
 */
public class AsnMibConversionHelper
{
    private static String[] encodedStrings =
    {
    		// 0
    		xorDecodeString(toXorChars("")),
        	// 1
    		xorDecodeString(toXorChars("")),
    		// 2
    		xorDecodeString(toXorChars("")),
    		// 3
    		xorDecodeString(toXorChars("")),
    		// 4
    		xorDecodeString(toXorChars("")),
    		// 5
    		xorDecodeString(toXorChars("")),
    		// 6
    		xorDecodeString(toXorChars(""))
    };
    
    private AsnMibConversionHelper()
    {
    }

    /**
     * Converts a Java object to an ASN.1 object according to the MIB type.
     * 
     * @param value
     *            Value to convert
     * @param mibNode
     *            SNMP variable information
     * @return the ASN.1 object
     */
    public static AsnObject convertFromJavaToAsn(Object value, MibNode mibNode)
    {
        // Symbol substitution runs before the type switch: if the symbols map "up" to 1, the
        // string "up" becomes 1 and then goes through the converter for the node's type.
        if ((mibNode != null) && (value instanceof String))
        {
            Map symbols = mibNode.getSymbols();
            if (symbols.containsKey(value)) value = symbols.get(value);
        }

        AsnObject asnValue = null;
        // A null value always becomes AsnNull, and an AsnObject is passed through unchanged,
        // whatever the node type.
        if (value == null)
            asnValue = new AsnNull();
	    else if (value instanceof AsnObject)
            asnValue = (AsnObject)value;
        else 
        {
    		if(mibNode == null){
                asnValue = toDefaultAsn(value);
            }
    		else{
    		    // Types not listed leave asnValue null and so reach toDefaultAsn below; types 6
    		    // and 7 differ only in the charset taken from the string table.
    		    switch (mibNode.getType())
    		    {
    		        case 3:
    		            asnValue = toOctetString(value);
    		            break;
    		        case 6:
    		            asnValue = toEncodedOctetString(value, encodedStrings[3]);
    		            break;
    		        case 7:
    		            asnValue = toEncodedOctetString(value, encodedStrings[6]);
    		            break;
    		        case 8:
    		            asnValue = toIpAddressAsn(value);
    		            break;
    		        case 9:
    		            asnValue = toOctetStringFromBytes(value);
    		            break;
    		        case 1:
    		            asnValue = toIntegerObject(value);
    		            break;
    		    }

    		    // This also covers converters that returned null, such as toOctetString when
    		    // TypeConversion.asByteArray yields null, or toEncodedOctetString after an
    		    // unsupported charset.
    		    if(asnValue == null){
    		        asnValue = toDefaultAsn(value);
    		    }
            }
        }

        return asnValue;
    }

    /**
     * Converts an ASN.1 object to a Java object.
     * 
     * @param asnValue
     *            The value to be converted
     * @param mibNode
     *            SNMP variable information; its type and symbols are
     *            used for conversion.
     * @return Java representation of the object
     * @throws NumberFormatException
     */
    public static Object convertFromAsnToJava(AsnObject asnValue, MibNode mibNode)
    {
        // The shared stop flag is read once here and only cuts short the symbol search at the end.
        boolean abort = AbstractMibAccess.stopRequested;
    	Object value = null;

        // AsnNull returns at once, skipping both the type conversion and the symbol lookup.
        if (asnValue instanceof AsnNull)
            return null;
        else if (asnValue instanceof AsnInteger32)
            value = new Integer(((AsnInteger32)asnValue).getIntegerValue());
        else if (asnValue instanceof AsnUnsigned32)
            value = new Long(((AsnUnsigned32)asnValue).getUnsignedValue());
        else if (asnValue instanceof AsnObjectIdentifier)
            value = ((AsnObjectIdentifier)asnValue).getStringValue();
        else if (asnValue instanceof AsnOctetString)
            value = ((AsnOctetString)asnValue).getOctetStringValue();
        else if (asnValue instanceof AsnIpAddress)
        {
            try
            {
                value = new IpAddress(((AsnIpAddress)asnValue).getIpAddressValue());
            }
            catch (ExceptionInvalidArgument ex)
            {
            }
        }
        else
            value = asnValue.toString();
        
        // Kept so that a conversion that fails or returns null can restore the value built from
        // the ASN.1 class.
        Object original = value;
        
        if(mibNode != null)
        {
            boolean typeConversionFailed = false;
            try
            {
                switch (mibNode.getType())
                {
                    case 6:
                        if(value instanceof byte[])
                        {
                            // Byte content is decoded with the charset from the string table; an
                            // unknown charset name throws UnsupportedEncodingException, which the
                            // catch turns into the fallback.
                            value = new String((byte[])value, encodedStrings[3]);
                            
                            break;
                        }
                        value = TypeConversion.asString(value);
                        
                        break;
                    case 7:
                        value = TypeConversion.asString(value);
                        
                        break;
                    case 3:
                        value = TypeConversion.asByteArray(value);
                        
                        break;
                    case 2:
                        // Numbers are kept as they are, and anything else is parsed from its
                        // string form; a NumberFormatException from that parse is not caught here
                        // and reaches the caller.
                        if (value instanceof Number) break;
                        value = new Double(value.toString());
                        
                        break;
                    case 1:
                        value = TypeConversion.asNumber(value);
                        
                        break;
                    case 8:
                        value = TypeConversion.asIpAddress(value);
                        
                        break;
                    case 9:
                        value = TypeConversion.asMacAddress(value);
                        break;
                    default:
                        break;
                }
            }
            catch (UnsupportedEncodingException ex)
            {
                typeConversionFailed = true;
            }

            // fall back to the original value
            if (typeConversionFailed || (value == null)) value = original;

            Map symbols = mibNode.getSymbols();
            // Reverse symbol lookup turns the value into a string and compares it with equals
            // against each symbol value, and the first match's key replaces it. With no match, the
            // string form is returned rather than the typed value.
            if (symbols.size() > 0)
            {
                value = TypeConversion.asString(value);
                Iterator entries = symbols.entrySet().iterator();
                while (entries.hasNext())
                {
                    Map.Entry entry = (Map.Entry)entries.next();
                    if (value.equals(entry.getValue()))
                    {
                        value = entry.getKey();
                        break;
                    }
                    
                    // When a stop was requested at entry, the scan ends after the first
                    // non-matching entry, leaving the string form.
                    if (abort) break;
                }
            }
        }

        return value;
    }

    /**
     * Byte arrays are wrapped unchanged; other values are turned into a string and encoded with
     * the given charset, and an unsupported charset is logged and gives null.
     */
    private static AsnOctetString toEncodedOctetString(Object value, String charSetEncoding)
    {
        AsnOctetString octetString = null;
        if (value instanceof byte[])
            octetString = new AsnOctetString((byte[])value);
        else
        {
            try 
            {
                String stringValue = TypeConversion.asString(value);
                octetString = new AsnOctetString(stringValue.getBytes(charSetEncoding));
            }
            catch (UnsupportedEncodingException e)
            {
                Trace.logError(encodedStrings[1], encodedStrings[2] + charSetEncoding, e);
            }
        }

        return octetString;
    }

    private static AsnOctetString toOctetString(Object value)
    {
        AsnOctetString octetString = null;
        byte[] bytesValue = TypeConversion.asByteArray(value);
        if (bytesValue != null)
            octetString = new AsnOctetString(bytesValue);
        
        return octetString;
    }

    /**
     * Values up to Integer.MAX_VALUE become AsnInteger32 and larger ones AsnUnsigned32, so
     * 2147483647 stays a 32-bit integer while 2147483648 takes the unsigned branch.
     */
    private static AsnObject toIntegerObject(Object value)
    {
    	AsnObject intObject = null;
    	long longValue = TypeConversion.asLong(value);
    	if (longValue <= Integer.MAX_VALUE)
    		intObject = new AsnInteger32((int)longValue);
    	else
    		intObject = new AsnUnsigned32(65, longValue);

    	return intObject;
    }
    
    /**
     * When TypeConversion cannot read the value as an address, it is accepted only if
     * asString(value, "") gives an empty string, which yields 0.0.0.0. Anything else throws
     * IllegalArgumentException, which propagates out of convertFromJavaToAsn.
     */
    private static AsnIpAddress toIpAddressAsn(Object value)
    {
        IpAddress ipAddress = TypeConversion.asIpAddress(value);
        if (ipAddress == null)
        {
        	if (TypeConversion.asString(value, "").equals(""))
        	{
                return new AsnIpAddress(new byte[]{0,0,0,0});
        	}
        	else
        	{
	            throw new IllegalArgumentException(value + encodedStrings[0]);
        	}
        }
        return new AsnIpAddress(ipAddress.getBytes());
    }

    private static AsnOctetString toOctetStringFromBytes(Object value)
    {
        byte[] object = TypeConversion.asByteArray(value);
        AsnOctetString asnOctetString = null;
        if (object != null)
        	asnOctetString = new AsnOctetString(object);
        
        return asnOctetString;
    }

    /**
     * Converts a Java object to an ASN.1 object. It is used as default
     * implementation of
     * convertFromJavaToAsn. It supports all ASN.1 types,
     * Strings, Numbers
     * 
     * @param value
     *            Value to convert
     * @return the ASN.1 object
     */
    private static AsnObject toDefaultAsn(Object value)
    {
        // Chooses by Java class in this order: byte arrays, char arrays encoded with the charset
        // from the string table, IpAddress, InetAddress, numbers split at Integer.MAX_VALUE as in
        // toIntegerObject, and then the string form of anything else.
        AsnObject asnValue = null;
        if (value instanceof byte[])
            asnValue = new AsnOctetString((byte[])value);
        else if (value instanceof char[])
        {
            try 
            {
                asnValue = new AsnOctetString(new String((char[])value).getBytes(encodedStrings[6]));
            }
            catch (UnsupportedEncodingException e)
            {
                // On an unsupported charset the error is logged and null is returned, so
                // convertFromJavaToAsn also returns null for that char array.
                Trace.logError(encodedStrings[4], encodedStrings[5], e);
            }
        }
        else if (value instanceof IpAddress)
            asnValue = new AsnIpAddress(((IpAddress)value).getBytes());
        else if (value instanceof InetAddress)
            asnValue = new AsnIpAddress(((InetAddress)value).getAddress());
        else if (value instanceof Number)
        {
        	long longValue = ((Number)value).longValue();
        	if (longValue <= Integer.MAX_VALUE)
        		asnValue = new AsnInteger32((int)longValue);
        	else
        		asnValue = new AsnUnsigned32(65, longValue);
        }
        else
            asnValue = new AsnOctetString(TypeConversion.asString(value));

        return asnValue;
    }

    private static char[] toXorChars(String str)
    {
    	char[] chars = str.toCharArray();
    	if(chars.length == 1){
    		chars[0] ^= 'K';
    	}
    	return chars;
    }

	/**
	 * XORs each character in place with a key character chosen by its index modulo 5 and returns
	 * the interned result; toXorChars first XORs a lone character once more.
	 */
	private static String xorDecodeString(char strChars[]) {
		for (int i = 0, len = strChars.length; i < len; i++) {
			strChars[i] ^= ((i % 5 == 0) ? '\u0019' : ((i % 5 == 1) ? '\u0015' : ((i % 5 == 2) ? 'W' : ((i % 5 == 3) ? 'R' : 'K'))));
		}
		return new String(strChars).intern();
	}
	
}
