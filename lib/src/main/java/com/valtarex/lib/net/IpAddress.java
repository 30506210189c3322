/*
 * Stores an IPv4 or IPv6 address as a private array of 4 or 16 bytes in network byte order, built
 * from raw bytes, a 32-bit number or literal text. The array is cloned on the way in and on the
 * way out, so callers cannot change a stored address. Text is parsed only as a literal. IPv6 text
 * goes through InetAddress, which returns an IPv4-mapped address as four bytes, so getBytes widens
 * it back to sixteen.
 */
package com.valtarex.lib.net;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

/**
 * An IPv4 (4 bytes) or IPv6 (16 bytes) address in network byte order.
 */
public class IpAddress
{
    private static final Pattern IPV4 = Pattern.compile( "\\d{1,3}(\\.\\d{1,3}){3}" );

    /**
     * A loose screen only: it accepts any text with a colon plus hex digits, dots or colons, and
     * InetAddress then decides whether the text is a valid IPv6 literal.
     */
    private static final Pattern IPV6 = Pattern.compile( "[0-9A-Fa-f]*:[0-9A-Fa-f:.]*" );

    private final byte[] address;

    public IpAddress( byte[] address )
        throws ExceptionInvalidArgument
    {
        if( address == null || ( address.length != 4 && address.length != 16 ) )
        {
            throw new ExceptionInvalidArgument();
        }
        this.address = address.clone();
    }

    public IpAddress( long address )
        throws ExceptionInvalidArgument
    {
        if( address < 0 || address > 0xFFFFFFFFL )
        {
            throw new ExceptionInvalidArgument();
        }
        // The high byte comes first: 0x0A0000C9 gives 10, 0, 0 and 201, and the byte cast stores
        // 201 as -55.
        this.address = new byte[] { (byte) ( address >> 24 ), (byte) ( address >> 16 ),
            (byte) ( address >> 8 ), (byte) address };
    }

    public IpAddress( String text )
        throws ExceptionInvalidArgument
    {
        this.address = getBytes( text );
    }

    public static String getString( long address )
    {
        // Only the low 32 bits count, because each byte is masked to 0 to 255; 0x0A0000C9 gives
        // 10.0.0.201.
        return ( ( address >> 24 ) & 0xFF ) + "." + ( ( address >> 16 ) & 0xFF ) + "."
            + ( ( address >> 8 ) & 0xFF ) + "." + ( address & 0xFF );
    }

    /**
     * Returns the bytes of a literal IPv4 or IPv6 address; a host name is
     * rejected, never looked up.
     */
    public static byte[] getBytes( String host )
        throws ExceptionInvalidArgument
    {
        if( host == null )
        {
            throw new ExceptionInvalidArgument();
        }
        if( IPV4.matcher( host ).matches() )
        {
            String[] parts = host.split( "\\." );
            byte[] bytes = new byte[4];
            for( int i = 0; i < 4; i++ )
            {
                // This parse cannot fail, because the pattern admits only one to three digits, so
                // each part is 0 to 999.
                int value = Integer.parseInt( parts[i] );
                if( value > 255 )
                {
                    throw new ExceptionInvalidArgument();
                }
                bytes[i] = (byte) value;
            }
            return bytes;
        }
        if( IPV6.matcher( host ).matches() )
        {
            try
            {
                byte[] bytes = InetAddress.getByName( host ).getAddress();
                if( bytes.length == 4 )
                {
                    // an IPv4-mapped IPv6 literal comes back as its IPv4 address
                    bytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF,
                        bytes[0], bytes[1], bytes[2], bytes[3] };
                }
                return bytes;
            }
            catch( UnknownHostException e )
            {
                // not an IPv6 literal
            }
        }
        throw new ExceptionInvalidArgument();
    }

    public String getString()
    {
        if( address.length == 4 )
        {
            return ( address[0] & 0xFF ) + "." + ( address[1] & 0xFF ) + "." + ( address[2] & 0xFF )
                + "." + ( address[3] & 0xFF );
        }
        StringBuilder text = new StringBuilder();
        // Writes eight colon-separated groups of two bytes in lowercase hex, with no leading zeros
        // and no :: shortening. For example, 2001:db8::1:ff prints as 2001:db8:0:0:0:0:1:ff, and
        // the string constructor can read that back.
        for( int i = 0; i < 16; i += 2 )
        {
            if( i > 0 )
            {
                text.append( ':' );
            }
            text.append( Integer.toHexString( ( ( address[i] & 0xFF ) << 8 ) | ( address[i + 1] & 0xFF ) ) );
        }
        return text.toString();
    }

    public byte[] getBytes()
    {
        return address.clone();
    }

    public boolean isZeroAddress()
    {
        // Returns true only if every byte, whether four or sixteen, is zero.
        for( byte b : address )
        {
            if( b != 0 )
            {
                return false;
            }
        }
        return true;
    }
}
