package com.valtarex.lib.util;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.MessageDigest;

/**
 *
 * Collection of various methods related to string processing.
 */

public class StringUtilities
{
    private static String[] messages;
    static {
    messages = new String[]
            {
    toXorChars( decodeXor("")), // 0 //$NON-NLS-1$
    toXorChars( decodeXor("")), // 1 //$NON-NLS-1$
    };
    };
    
    /**
     * Convert a string to an Ascii string with the hex equivalent of each character
     * in the original string.
     *
     * @param plainText
     * @return
     * @throws ExceptionInvalidArgument
     */
    public static String toTwoByteAsciiHex( String plainText ) throws ExceptionInvalidArgument
    {
        // Verify an argument was supplied
        if( ( plainText == null )
                ||
                ( plainText.length() == 0 )
          )
        {
            throw new ExceptionInvalidArgument();
        }

        return StringUtilities.toTwoByteAsciiHex( plainText.getBytes() );
    }

    /**
     * @param bytes
     * @return
     * @throws ExceptionInvalidArgument
     */
    public static String toTwoByteAsciiHex( byte[] bytes ) throws ExceptionInvalidArgument
    {
        // Verify an argument was supplied
        if( ( bytes == null )
                ||
                ( bytes.length== 0 )
          )
        {
            throw new ExceptionInvalidArgument();
        }

        // Create a new character array
        byte[] encodedBytes = new byte[  (  bytes.length * 2  )  ];
        int currentCharacter = 0;
        int index = 0;
        int encodedIndex = 0;

        // Convert each character into two ascii hex values
        while( index < bytes.length )
        {
            // Get the first (upper nibble) byte
            currentCharacter = bytes[ index ] & 0x00ff;
            currentCharacter = ( currentCharacter & 0x00F0 ) >> 4;
            if( currentCharacter < 10 )
            {
                currentCharacter += '0';
            }
            else
            {
                currentCharacter = currentCharacter - 10 + 'A';
            }

            // Add the character to the new array
            encodedBytes[ encodedIndex++ ] = (byte) currentCharacter;

            // Get the second (lower nibble) byte
            currentCharacter = bytes[ index ] & 0x00FF;
            currentCharacter = ( currentCharacter & 0x000F );
            if( currentCharacter < 10 )
            {
                currentCharacter += '0';
            }
            else
            {
                currentCharacter = currentCharacter - 10 + 'A';
            }

            // Add the character to the new array
            encodedBytes[ encodedIndex++ ] = (byte) currentCharacter;

            index++;
        }

        // Return the encoded bytes as a string
        return new String( encodedBytes );
    }

    /**
     * Convert a two byte hex string to an ascii string.
     *
     * @param hexString
     * @return
     * @throws ExceptionInvalidArgument
     */
    public static String fromTwoByteAsciiHex( String hexString ) throws ExceptionInvalidArgument
    {
        // Verify an input string was supplied
        if( ( hexString == null )
                ||
                ( hexString.length() == 0 )
          )
        {
            throw new ExceptionInvalidArgument();
        }

        try
        {
            // Get the bytes fro the string
            byte[] bytes = hexString.getBytes();

            // Create a new array for the converted data
            byte[] decodedBytes = new byte[  ( bytes.length / 2 )  ];
            int index = 0;
            int decodedIndex = 0;
            int currentCharacter = 0;

            while( index < bytes.length )
            {
                // Convert the upper hex digit ('A'-'F' or '0'-'9')
                if(  ( bytes[index] >= 0x41 )
                        &&
                        ( bytes[index] <= 0x46 )
                  )
                {
                    currentCharacter = bytes[ index ] - 0x41 + 10;
                }
                else if(  ( bytes[index] >= 0x30 )
                          &&
                          ( bytes[index] <= 0x39 )
                       )
                {
                    currentCharacter = bytes[ index ] - 0x30;
                }
                else
                {
                    throw new ExceptionInvalidArgument();
                }

                // First byte in the pair is the upper nibble: shift it into
                // place then get the second byte in the pair
                currentCharacter = ( currentCharacter << 4 ) & 0x00F0;
                if(  ( bytes[ ++index ] >= 0x41 )
                        &&
                        ( bytes[index] <= 0x46 )
                  )
                {
                    currentCharacter |= ( bytes[ index ] - 0x41 + 10 ) & 0x000F;
                }
                else if(  ( bytes[index] >= 0x30 )
                          &&
                          ( bytes[index] <= 0x39 )
                       )
                {
                    currentCharacter |= ( bytes[ index ] - 0x30 ) & 0x000F;
                }
                else
                {
                    throw new ExceptionInvalidArgument();
                }

                // Add the decoded byte to the byte array
                decodedBytes[  decodedIndex++  ] = (byte) currentCharacter;

                // Increment the index to the next pair of characters
                index++;
            }

            // Return the decoded string
            return new String( decodedBytes );
        }
        catch( Exception e )
        {
            throw new ExceptionInvalidArgument();
        }
    }

    /**
     * Check if two strings are equal. This needs to handle the case where one
     * or both strings are null, in which case it returns true if they're both
     * null, and false otherwise.
     */
    public static boolean stringsEqual( String s1, String s2 )
    {
        return ( s1 == null ) ? ( s2 == null ) : s1.equals( s2 );
    }

    /**
     * Return a string representation of an array of objects. The format used is
     * that of the Collections class -- a comma-separated list of components
     * inside square braces.
     */
    public static String arrayToString( Object[] array )
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append( '[' );

        for( int i = 0; i < array.length; i++ )
        {
            if( i > 0 )
            {
                buffer.append( ',' );
            }
            buffer.append( array[i] );
        }
        buffer.append( ']' );
        return buffer.toString();
    }

    /**
     * Given an array of strings, return the index of a target string s within
     * the array. If the string s is not present, return -1.
     */
    public static int findStringInArray( String s, String[] array )
    {
        for( int i = 0; i < array.length; i++ )
        {
            if( s.equals( array[i]
                        )  )
            {
                return i;
            }
        }
        return -1; // failed to find string s
    }

    /**
     * checks that the string is neither null nor empty (only white-space)
     *
     * @param s
     * @return
     */
    public static boolean isNotEmpty( String s )
    {
        return ( s != null )
               &&
               (  s.trim().length() > 0  );
    }

    public static String toSystemString( Object o )
    {
        if( o == null )
        {
            return String.valueOf( o );
        }
        else
        {
            String className = o.getClass().getName();
            return className.substring( className.lastIndexOf( '.' ) + 1 )
                   + "" //$NON-NLS-1$
                   + Integer.toHexString(  o.hashCode()  );
        }
    }

    /**
     *
     * @param value
     * @return
     * @exception ExceptionRequestFailed
     * @exception ExceptionInvalidArgument
     */
    public static byte[] getShaHash( String value ) throws ExceptionRequestFailed,
        ExceptionInvalidArgument
    {
        // Verify arguments
        if( ( value == null )
                ||
                ( value.length() == 0 )
          )
        {
            throw new ExceptionInvalidArgument();
        }

        try
        {
            // Get the message digest
            MessageDigest shaDigester = MessageDigest.getInstance( messages[0] );

            // Hash the value
            shaDigester.update(  value.getBytes()  );

            // Return the hashed value
            return shaDigester.digest();
        }
        catch( java.security.NoSuchAlgorithmException e )
        {
            // Convert to an exception request failed
            throw new ExceptionRequestFailed();
        }
    }

    /**
     *
     * @param value
     * @return
     * @exception ExceptionRequestFailed
     * @exception ExceptionInvalidArgument
     */
    public static String getShaHashAsHexString( String value ) throws ExceptionRequestFailed,
        ExceptionInvalidArgument
    {
        // Verify arguments
        if( ( value == null )
                ||
                ( value.length() == 0 )
          )
        {
            throw new ExceptionInvalidArgument();
        }

        try
        {
            // Get the message digest
            MessageDigest hasher = MessageDigest.getInstance( messages[0] );

            // Hash the value
            hasher.update(  value.getBytes()  );

            // Return the hashed value
            return StringUtilities.toTwoByteAsciiHex(  hasher.digest()  );
        }
        catch( ExceptionInvalidArgument e )
        {
            // Convert to an exception request failed
            throw new ExceptionRequestFailed();
        }
        catch( java.security.NoSuchAlgorithmException e )
        {
            // Convert to an exception request failed
            throw new ExceptionRequestFailed();
        }
    }

    /**
     * Convert from a base 64 encoded string to a byte array.
     *
     * @param encodedValue
     * @return
     * @exception ExceptionInvalidArgument
     */
    public static byte[] decodeBase64( String encodedValue ) throws ExceptionInvalidArgument
    {
        // Strip surrounding whitespace (and save into a local variable, so that
        // the input argument remains unmolested)
        String trimmed = encodedValue.trim();
        char    c;

        // Strip any trailing '='
        while(  ( trimmed.length() > 0 )
                &&
                ( trimmed.charAt( (trimmed.length() - 1) ) == '=' )
             )
        {
            trimmed = trimmed.substring( 0, (trimmed.length() - 1) );
        }

        // Create a byte array to hold the decoded value
        // The size of the decoded string is approximately 3/4 the original
        byte[] bytes = new byte[  (  (  trimmed.length() * 3  ) / 4  )  ];

        int accumulation = 0;
        int shift = 0;
        int bytesIndex = 0;
        int risingIndex = 0;
        int index = 0;
        while( bytesIndex < bytes.length )
        {
            // Get the next character from the encoded buffer
            c = trimmed.charAt( risingIndex++ );
            index = messages[1].indexOf( c );
            if( index == -1 )
            {
                throw new ExceptionInvalidArgument();
            }

            // Accumulate in desired number of bits
            accumulation = ( accumulation << 6 ) |
                           ( index & 0x03F );
            shift += 6;

            // See if a whole byte is ready (the range we deal with is 8 bits)
            if( shift >= 8 )
            {
                bytes[ bytesIndex++ ] = (byte) (  accumulation >> (shift - 8)  );
                shift -= 8;
            }
        }

        // Return the decoded bytes
        return bytes;
    }

    /**
     *
     * @param value
     * @return
     */
    public static String encodeAsBase64( byte[] value )
    {
        // Create a string buffer to hold the results
        StringBuffer stringBuffer = new StringBuffer();

        int index = 0;
        int accumulation = 0;
        int shift = 0;
        int sextet = 0;
        int remainingBits = 0;

        // Work through the value
        while( index < value.length )
        {
            // Get the next byte and add it to the accumulation
            accumulation = ( accumulation << 8 ) |
                           ( value[ index++ ] & 0x0ff );
            shift += 8;

            // See that there's enough information now (the range we deal with is
            // 6 bits)
            while( shift >= 6 )
            {
                // Take the next six bits and add the corresponding character
                // to the array of chars
                stringBuffer.append(
                    messages[1].charAt(
                        ( accumulation >> ( shift - 6 ) ) & 0x03F ) );
                shift -= 6;
            }
        }

        // Save off the shift so that the encoding table can be consulted in
        // the padding area
        remainingBits = shift;

        // The remaining bits need to be padded out to six bits with zeros and output
        while( shift != 0 )
        {
            // Get the operation length for the shift (rounded up to the
            // next six bits)
            accumulation = accumulation << 8;
            shift += 8;

            // Output the available sets of six bits
            while( shift >= 6 )
            {
                // Get the next six bits in the buffer
                sextet = ( accumulation >> ( shift - 6 ) ) & 0x03F;

                // If the index is zero and the non-padding bits have already
                // been processed then append an '=' character
                if(  ( sextet == 0 )
                        &&
                        ( remainingBits <= 0 )
                  )
                {
                    stringBuffer.append( '=' );
                }
                else
                {
                    stringBuffer.append( messages[1].charAt( sextet ) );
                }

                shift -= 6;
                remainingBits -= 6;
            }
        }

        // Return the character buffer as a string
        return stringBuffer.toString();
    }

    /**
     *
     * @param bytes
     * @return
     * @exception ExceptionRequestFailed
     * @exception ExceptionInvalidArgument
     */
    public static String getShaHashAsHexStringFromByteArray( byte[] bytes ) throws ExceptionRequestFailed,
        ExceptionInvalidArgument
    {
        // Verify arguments
        if( bytes == null )
        {
            throw new ExceptionInvalidArgument();
        }

        try
        {
            // Get the message digest
            MessageDigest hasher = MessageDigest.getInstance( messages[0] );

            // Hash the value
            hasher.update( bytes );

            // Return the hashed value
            return StringUtilities.toTwoByteAsciiHex(  hasher.digest()  );
        }
        catch( ExceptionInvalidArgument e )
        {
            // Convert to an exception request failed
            throw new ExceptionRequestFailed();
        }
        catch( java.security.NoSuchAlgorithmException e )
        {
            // Convert to an exception request failed
            throw new ExceptionRequestFailed();
        }
    }


    private static char[] decodeXor( String str )
    {
        char[] clear = str.toCharArray();

        // Single-character strings get an extra XOR on their first character
        if( clear.length == 1 )
        {
            clear[ 0 ] ^= 0x1A;
        }

        return clear;
    }

    private static String toXorChars( char[] sourceValue )
    {
        final char[] keys = new char[] { 0x15, 0x60, 0x01, 0x6f, 0x1a };

        for( int index = 0, length = sourceValue.length; index < length; index++ )
        {
            // Decode the next character
            sourceValue[ index ] = (char)
                                    (  sourceValue[ index ] ^ keys[ index % 5 ]  );
        }

        return new String( sourceValue ).intern();
    }
}
// end StringUtilities class
