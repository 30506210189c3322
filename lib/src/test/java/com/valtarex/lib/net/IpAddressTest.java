/*
 * Checks IpAddress and MacAddress conversions between bytes, numbers and text, including the round
 * trip through getString. It also checks that malformed input is rejected with
 * ExceptionInvalidArgument and that the all-zero check works.
 */
package com.valtarex.lib.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.net.InetAddress;

import org.junit.Test;

public class IpAddressTest
{
    @Test
    public void ipv4TextBytesAndLongAgree() throws Exception
    {
        byte[] bytes = { 10, 0, 0, (byte) 201 };
        assertEquals( "10.0.0.201", new IpAddress( bytes ).getString() );
        // 0x0A0000C9 splits into 0x0A, 0x00, 0x00 and 0xC9, which is 10.0.0.201.
        assertEquals( "10.0.0.201", IpAddress.getString( 0x0A0000C9L ) );
        assertArrayEquals( bytes, new IpAddress( 0x0A0000C9L ).getBytes() );
        assertArrayEquals( bytes, new IpAddress( "10.0.0.201" ).getBytes() );
        assertArrayEquals( bytes, IpAddress.getBytes( "10.0.0.201" ) );
    }

    @Test
    public void ipv6TextRoundTrips() throws Exception
    {
        byte[] mapped = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF, 10, 0, 0, 1 };
        // getString writes the mapped address as 0:0:0:0:0:ffff:a00:1. Parsing that text gets four
        // bytes back from InetAddress, and getBytes widens them back to sixteen.
        for( byte[] bytes : new byte[][] { InetAddress.getByName( "2001:db8::1:ff" ).getAddress(), mapped } )
        {
            IpAddress address = new IpAddress( bytes );
            assertArrayEquals( bytes, new IpAddress( address.getString() ).getBytes() );
        }
        assertArrayEquals( mapped, IpAddress.getBytes( "::ffff:10.0.0.1" ) );
    }

    @Test
    public void invalidInputIsRejected()
    {
        // Each input should be rejected: wrong length, null, no pattern match, an octet over 255,
        // five groups, a doubled :: refused by InetAddress, and numbers outside 0 to 0xFFFFFFFF.
        Object[] inputs = { new byte[5], null, "", "localhost", "256.0.0.1", "1.2.3.4.5", "1::2::3",
            -1L, 0x100000000L };
        for( Object input : inputs )
        {
            try
            {
                if( input instanceof Long )
                {
                    new IpAddress( (Long) input );
                }
                else if( input instanceof String )
                {
                    IpAddress.getBytes( (String) input );
                }
                else
                {
                    // Both byte[5] and null end up here, since null is neither a Long nor a
                    // String.
                    new IpAddress( (byte[]) input );
                }
                // Reached only if no exception was thrown, and the message names the input that
                // was accepted.
                fail( String.valueOf( input ) );
            }
            catch( ExceptionInvalidArgument expected )
            {
            }
        }
    }

    @Test
    public void zeroAddressIsAllZeroBytes() throws Exception
    {
        assertTrue( new IpAddress( new byte[16] ).isZeroAddress() );
        assertTrue( new IpAddress( "0.0.0.0" ).isZeroAddress() );
        assertFalse( new IpAddress( "::1" ).isZeroAddress() );
    }

    @Test
    public void macAddressTextRoundTrips() throws Exception
    {
        MacAddress mac = new MacAddress( new byte[] { 0, 0x1A, (byte) 0xB2, 3, 4, (byte) 0xFF } );
        assertArrayEquals( mac.getBytes(), new MacAddress( mac.getString() ).getBytes() );
        // Wrong length, empty text and only five hex pairs must each be refused.
        for( Object input : new Object[] { new byte[5], "", "00-1A-B2-03-04" } )
        {
            try
            {
                if( input instanceof String )
                {
                    new MacAddress( (String) input );
                }
                else
                {
                    new MacAddress( (byte[]) input );
                }
                fail( String.valueOf( input ) );
            }
            catch( ExceptionInvalidArgument expected )
            {
            }
        }
    }
}
