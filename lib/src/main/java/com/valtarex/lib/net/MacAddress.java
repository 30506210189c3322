/*
 * Holds a six-byte hardware address that is cloned on the way in and out. It is built from bytes
 * or from text of six two-digit hex pairs joined by hyphens, and it prints back in that same form.
 */
package com.valtarex.lib.net;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

/**
 * A 6-byte hardware address.
 */
public class MacAddress
{
    private final byte[] address;

    public MacAddress( byte[] address )
        throws ExceptionInvalidArgument
    {
        if( address == null || address.length != 6 )
        {
            throw new ExceptionInvalidArgument();
        }
        this.address = address.clone();
    }

    public MacAddress( String text )
        throws ExceptionInvalidArgument
    {
        if( text == null || !text.matches( "[0-9A-Fa-f]{2}(-[0-9A-Fa-f]{2}){5}" ) )
        {
            throw new ExceptionInvalidArgument();
        }
        address = new byte[6];
        for( int i = 0; i < 6; i++ )
        {
            // Pair i starts at index i * 3, past i earlier pairs and their hyphens; for example,
            // pair 2 is characters 6 and 7.
            address[i] = (byte) Integer.parseInt( text.substring( i * 3, i * 3 + 2 ), 16 );
        }
    }

    public String getString()
    {
        StringBuilder text = new StringBuilder();
        for( int i = 0; i < 6; i++ )
        {
            if( i > 0 )
            {
                text.append( '-' );
            }
            // Masking keeps the value in 0 to 255 so it prints as exactly two digits, and
            // lower-case input comes back in upper case.
            text.append( String.format( "%02X", address[i] & 0xFF ) );
        }
        return text.toString();
    }

    public byte[] getBytes()
    {
        return address.clone();
    }
}
