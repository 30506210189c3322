/*
 * Checks that hex encoding writes two upper-case digits per byte and round-trips text, and that
 * decoding rejects lower-case digits with ExceptionInvalidArgument.
 */
package com.valtarex.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import org.junit.Test;

public class StringUtilitiesTest
{
    @Test
    public void hexRoundTripsAndRefusesLowerCase() throws Exception
    {
        // 0xFF is passed as the negative byte -1, so the expected "FF" shows the encoder treats
        // bytes as unsigned.
        assertEquals( "00415AFF", StringUtilities.toTwoByteAsciiHex( new byte[] { 0, 'A', 'Z', (byte) 0xFF } ) );
        assertEquals( "AZ", StringUtilities.fromTwoByteAsciiHex( StringUtilities.toTwoByteAsciiHex( "AZ" ) ) );
        try
        {
            StringUtilities.fromTwoByteAsciiHex( "4a" );
            fail();
        }
        catch( ExceptionInvalidArgument e )
        {
            // expected
        }
    }
}
