/*
 * Converts arbitrary values into primitives, big numbers, strings, byte arrays and the IpAddress
 * and MacAddress types, and returns a caller-supplied default when a value is null or cannot be
 * converted. Every numeric conversion goes through asNumber, and the character, boolean and most
 * address conversions start from asString. asObject picks a converter from the target Class and
 * converts the default to that type as well. Text and bytes are converted with the charset named
 * by charsetName.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteBuffer;

public class TypeConversion {
    /**
     * The class has only static methods, so no instance is ever created.
     */
    private TypeConversion() {
    }

    public static byte asByte(Object v) {
        return asByte(v, (byte) 0);
    }

    /**
     * The value is narrowed with byteValue, which keeps the low eight bits: 300 becomes 44.
     */
    public static byte asByte(Object v, byte deflt) {
        Number n = TypeConversion.asNumber(v);
        if (n == null)
            return deflt;
        return n.byteValue();
    }

    public static char asChar(Object v) {
        return asChar(v, (char) 0);
    }

    /**
     * The first character of the string form is returned, so Integer 65 gives '6', not 'A'.
     */
    public static char asChar(Object v, char deflt) {
        String s = TypeConversion.asString(v);
        if ((s == null) || (s.length() == 0))
            return deflt;
        return s.charAt(0);
    }

    public static short asShort(Object v) {
        return asShort(v, (short) 0);
    }

    public static short asShort(Object v, short deflt) {
        Number n = TypeConversion.asNumber(v);
        if (n == null)
            return deflt;
        return n.shortValue();
    }

    public static int asInt(Object v) {
        return asInt(v, 0);
    }

    public static int asInt(Object v, int deflt) {
        Number n = TypeConversion.asNumber(v);
        if (n == null)
            return deflt;
        return n.intValue();
    }

    public static boolean asBoolean(Object v) {
        return asBoolean(v, false);
    }

    /**
     * Only the first character decides the result, so "true" and "Tx" both give true. Values such
     * as "yes" or "1" fall through to deflt.
     */
    public static boolean asBoolean(Object v, boolean deflt) {
        String s = TypeConversion.asString(v);
        if ((s == null) || (s.length() <= 0))
            return deflt;
        char c = s.charAt(0);
        switch (c) {
        case 't':
        case 'T':
            return true;
        case 'f':
        case 'F':
            return false;
        }
        return deflt;
    }

    public static long asLong(Object v) {
        return asLong(v, 0L);
    }

    public static long asLong(Object v, long deflt) {
        Number n = TypeConversion.asNumber(v);
        if (n == null)
            return deflt;
        return n.longValue();
    }

    public static float asFloat(Object v) {
        return asFloat(v, 0F);
    }

    public static float asFloat(Object v, float deflt) {
        Number n = TypeConversion.asNumber(v);
        if (n == null)
            return deflt;
        return n.floatValue();
    }

    public static double asDouble(Object v) {
        return asDouble(v, 0D);
    }

    public static double asDouble(Object v, double deflt) {
        Number n = TypeConversion.asNumber(v);
        if (n == null)
            return deflt;
        return n.doubleValue();
    }

    public static BigInteger asBigInteger(Object v) {
        return asBigInteger(v, BigInteger.ZERO);
    }

    /**
     * The value goes through BigDecimal of its string form, so any fraction is truncated toward
     * zero: 2.9 gives 2 and -2.9 gives -2.
     */
    public static BigInteger asBigInteger(Object v, BigInteger deflt) {
        Number n = TypeConversion.asNumber(v);
        if (n == null)
            return deflt;
        return new BigDecimal(n.toString()).toBigInteger();
    }

    public static BigDecimal asBigDecimal(Object v) {
        return asBigDecimal(v, BigDecimal.valueOf(0));
    }

    public static BigDecimal asBigDecimal(Object v, BigDecimal deflt) {
        Number n = TypeConversion.asNumber(v);
        if (n == null)
            return deflt;
        return new BigDecimal(n.toString());
    }

    public static String asString(Object v) {
        return asString(v, null);
    }

    /**
     * Byte arrays are decoded with charsetName, and an unsupported charset yields deflt. Char
     * arrays are read as text, and both address types use their own getString.
     */
    public static String asString(Object v, String deflt) {
        if (v == null)
            return deflt;
        if (v instanceof String)
            return (String) v;
        if (v instanceof byte[])
            try {
                return new String((byte[]) v, charsetName);
            } catch (UnsupportedEncodingException e) {
                return deflt;
            }
        if (v instanceof char[])
            return new String((char[]) v);
        if(v instanceof MacAddress)
            return ((MacAddress)v).getString();
        if(v instanceof IpAddress)
            return ((IpAddress)v).getString();
        return v.toString();
    }

    public static IpAddress asIpAddress(Object v) {
        return asIpAddress(v, null);
    }

    /**
     * Any exception thrown by an IpAddress constructor is caught here, so a malformed input gives
     * deflt rather than an error. A Number is passed on as its long value, and any other type is
     * passed on as its string form.
     */
    public static IpAddress asIpAddress(Object v, IpAddress deflt) {
        try {
            if(v == null)
                return deflt;
            if (v instanceof IpAddress)
                return (IpAddress) v;
            if(v instanceof InetAddress)
                return new IpAddress(((InetAddress)v).getAddress());
            if(v instanceof byte[])
                return new IpAddress((byte[]) v);
            if(v instanceof Number)
                return new IpAddress(((Number)v).longValue());
            return new IpAddress(asString(v, ""));
        } catch(Exception e) {
            return deflt;
        }
    }

    public static MacAddress asMacAddress(Object v) {
        return asMacAddress(v, null);
    }

    /**
     * Any constructor exception is caught the same way as in asIpAddress. A value other than a
     * byte array or a MacAddress is parsed from its string form.
     */
    public static MacAddress asMacAddress(Object v, MacAddress deflt) {
        try {
            if(v == null)
                return deflt;
            if (v instanceof MacAddress)
                return (MacAddress) v;
            if(v instanceof byte[])
                return new MacAddress((byte[]) v);
            return new MacAddress(asString(v, ""));
        } catch(Exception e) {
            return deflt;
        }
    }

    public static byte[] asByteArray(Object v) {
        return asByteArray(v, null);
    }

    /**
     * A byte array is returned as is, not copied. The primitive arrays are packed in ByteBuffer's
     * default big-endian order, so int[]{1} becomes {0,0,0,1}. Char arrays become two bytes per
     * char here, unlike asString, which reads them as text.
     */
    public static byte[] asByteArray(Object v, byte[] deflt) {
        if (v == null)
            return deflt;
        if (v instanceof byte[]) {
            return (byte[]) v;
        }
        if (v instanceof char[]) {
            byte[] b = new byte[((char[]) v).length * 2];
            ByteBuffer.wrap(b).asCharBuffer().put((char[]) v);
            return b;
        }
        if (v instanceof short[]) {
            byte[] b = new byte[((short[]) v).length * 2];
            ByteBuffer.wrap(b).asShortBuffer().put((short[]) v);
            return b;
        }
        if (v instanceof int[]) {
            byte[] b = new byte[((int[]) v).length * 4];
            ByteBuffer.wrap(b).asIntBuffer().put((int[]) v);
            return b;
        }
        if (v instanceof long[]) {
            byte[] b = new byte[((long[]) v).length * 8];
            ByteBuffer.wrap(b).asLongBuffer().put((long[]) v);
            return b;
        }
        if (v instanceof float[]) {
            byte[] b = new byte[((float[]) v).length * 4];
            ByteBuffer.wrap(b).asFloatBuffer().put((float[]) v);
            return b;
        }
        if (v instanceof double[]) {
            byte[] b = new byte[((double[]) v).length * 8];
            ByteBuffer.wrap(b).asDoubleBuffer().put((double[]) v);
            return b;
        }
        if (v instanceof InetAddress) {
            return ((InetAddress) v).getAddress();
        }
        if (v instanceof IpAddress) {
            return ((IpAddress) v).getBytes();
        }
        if (v instanceof MacAddress) {
            return ((MacAddress) v).getBytes();
        }
        // Any remaining object is encoded from its string form with charsetName.
        String s = asString(v);
        if (s == null)
            return deflt;
        try {
            return s.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            return deflt;
        }
    }

    public static Number asNumber(Object v) {
        return asNumber(v, null);
    }

    /**
     * A Number is returned unchanged, with no change of type. A byte array is read as a signed
     * big-endian integer: {0xFF} gives -1 and {0x01,0x00} gives 256. An empty array gives deflt,
     * because BigInteger rejects it.
     */
    public static Number asNumber(Object v, Number deflt) {
        if (v == null)
            return deflt;
        if (v instanceof Number)
            return (Number) v;
        if (v instanceof byte[])
            return (((byte[]) v).length == 0) ? deflt : new BigInteger((byte[]) v);

        // A Character becomes its numeric code, so 'A' gives 65.
        if (v instanceof Character) {
            return new Integer(((Character) v).charValue());
        }

        String s = asString(v);
        if (s == null)
            return deflt;

        // Only whole integer text parses: "12" gives 12, while "1.5" or " 12" gives deflt.
        try {
            return new BigInteger(s);
        } catch (NumberFormatException e) {
            return deflt;
        }
    }

    public static Object asObject(Object o, Class type) {
        return asObject(o, null, type);
    }

    /**
     * The isInstance check comes first, so a value that already has the target type is returned
     * untouched, and a null value never matches. Each branch converts deflt to the target type
     * before using it, so deflt may be of any type. Primitive and wrapper classes share a branch.
     */
    public static Object asObject(Object o, Object deflt, Class type) {
        if (type.isInstance(o))
            return o;

        if (type.equals(BigDecimal.class))
            return asBigDecimal(o, asBigDecimal(deflt));

        if (type.equals(BigInteger.class))
            return asBigInteger(o, asBigInteger(deflt));

        if (type.equals(Boolean.class) || type.equals(Boolean.TYPE))
            return asBoolean(o, asBoolean(deflt));

        if (type.equals(Byte.class) || type.equals(Byte.TYPE))
            return new Byte(asByte(o, asByte(deflt)));

        if (type.equals(byte[].class))
            return asByteArray(o, asByteArray(deflt));

        if (type.equals(Character.class) || type.equals(Character.TYPE))
            return new Character(asChar(o, asChar(deflt)));

        if (type.equals(Double.class) || type.equals(Double.TYPE))
            return new Double(asDouble(o, asDouble(deflt)));

        if (type.equals(Float.class) || type.equals(Float.TYPE))
            return new Float(asFloat(o, asFloat(deflt)));

        if (type.equals(Integer.class) || type.equals(Integer.TYPE))
            return new Integer(asInt(o, asInt(deflt)));

        if (type.equals(Long.class) || type.equals(Long.TYPE))
            return new Long(asLong(o, asLong(deflt)));

        if (type.equals(IpAddress.class))
            return asIpAddress(o, asIpAddress(deflt));

        if (type.equals(MacAddress.class))
            return asMacAddress(o, asMacAddress(deflt));

        if (type.equals(Number.class))
            return asNumber(o, asNumber(deflt));

        if (type.equals(Short.class) || type.equals(Short.TYPE))
            return new Short(asShort(o, asShort(deflt)));

        if (type.equals(String.class))
            return asString(o, asString(deflt));

        // For an unlisted type, a null default gives null. Otherwise deflt is retried as the value
        // with no default, which returns it only if it is already an instance of type and null if
        // not.
        if (deflt == null)
            return null;
        return asObject(deflt, type);
    }    
    
    /**
     * The characters are copied into a new array, and only a one-character string has its
     * character changed.
     */
    private static char[] toScrambledChars(String s)
    {
        char [] buf = s.toCharArray();
    	if (buf.length == 1) buf[0] ^= 0x7A;
        return buf;
    }
    
    /**
     * Each character is XORed in place with one of five values, chosen by its index modulo 5. The
     * resulting string is interned.
     */
    private static String unscrambleToString(char [] c)
    {
        for (int i = 0; i < c.length; i++)
        {
            switch (i % 5)
            {
                case 0: c[i] ^= 11; break;
                case 1: c[i] ^= 22; break;
                case 2: c[i] ^= 104; break;
                case 3: c[i] ^= 103; break;
                default: c[i] ^= 122; break;
            }
        }
        return new String(c).intern();
    }
    
    /**
     * The charset name is computed once at class initialization, and asString and asByteArray pass
     * it to the charset-based String and getBytes calls.
     */
    private static String charsetName = unscrambleToString(toScrambledChars(""));
    
}
