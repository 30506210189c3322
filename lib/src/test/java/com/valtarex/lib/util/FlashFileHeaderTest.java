/*
 * Checks that FlashFileHeader reads its input to the end even when available reports fewer bytes
 * than the stream actually holds.
 */
package com.valtarex.lib.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class FlashFileHeaderTest
{
    @Test
    public void readsTheWholeStreamWhenAvailableIsShort() throws Exception
    {
        InputStream in = new ByteArrayInputStream( new byte[300] )
        {
            @Override
            public synchronized int available()
            {
                // Claims 10 bytes are available while 300 remain.
                return 10;
            }
        };
        try
        {
            new FlashFileHeader( in );
        }
        catch ( Exception e )
        {
            // the blank charset name stops the header after the file is read
        }
        // A result of -1 shows that all 300 bytes were consumed.
        assertEquals( -1, in.read() );
    }
}
