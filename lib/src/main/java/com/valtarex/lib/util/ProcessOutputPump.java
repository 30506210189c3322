package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.io.InputStream;

class ProcessOutputPump
    extends ThreadContinuous
{
    InputStream stdout;

    InputStream stderr;

    private boolean logEnabled = true;

    // Log message strings
    private static String[] messages;

    static {
    messages = new String[]
    {
            toXorChars( decodeXor("")),  // 0
            toXorChars( decodeXor("")),  // 1
            toXorChars( decodeXor("")),  // 2
            toXorChars( decodeXor("")),  // 3
    };
    }

    public ProcessOutputPump( Process process, boolean logEnabled )
        throws ExceptionConstructorFailed
    {
        // Initialize the continuous thread
        super( 5L );
        this.logEnabled = logEnabled;

        try
        {
            // Save off the process input and error streams
            stdout = process.getInputStream();
            stderr = process.getErrorStream();
        }
        catch( Exception e )
        {
            throw new ExceptionConstructorFailed();
        }
    } // end constructor


    /*
     * (non-Javadoc)
     *
     * @see com.valtarex.lib.util.ThreadContinuous#performTask()
     */
    @Override
    public void performTask()
    {
        try
        {
            // If there is something to read
            if( stdout.available() != 0 )
            {
                // Read the bytes into a byte array
                byte[] bytes = new byte[  stdout.available()  ];
                stdout.read( bytes );

                if( logEnabled )
                {
                    // Convert to a string and print it out
                    String s = new String( bytes );
                    Trace.logInfo( messages[1], messages[3] + s );
                }
            }
        }
        catch( Exception e )
        {
            // If there is a problem, then don't worry about it
        }

        try
        {
            // If there is something to read
            if( stderr.available() != 0 )
            {
                // Read the bytes into a byte array
                byte[] bytes = new byte[  stderr.available()  ];
                stderr.read( bytes );

                if( logEnabled )
                {
                    // Convert to a string and print it out
                    String s = new String( bytes );
                    Trace.logInfo( messages[1], messages[2] + s );
                }
            }
        }
        catch( Exception e )
        {
            // If there is a problem, then don't worry about it
        }
    } // end performTask()


    @Override
    protected void cleanup()
    {
        Trace.logInfo(
            messages[1], messages[0] );
    } // end cleanup()


private static char[] decodeXor( String str )
    {
        char[] clear = str.toCharArray();

        // Single-character strings get an extra XOR on their first character
        if( clear.length == 1 )
        {
            clear[ 0 ] ^= 0x68;
        }

        return clear;
    }

    private static String toXorChars( char[] sourceValue )
    {
        final char[] keys = new char[] { 0x56, 0x6b, 0x2a, 0x04, 0x68 };

        for( int index = 0, length = sourceValue.length; index < length; index++ )
        {
            // Decode the next character
            sourceValue[ index ] = (char)
                                    (  sourceValue[ index ] ^ keys[ index % 5 ]  );
        }

        return new String( sourceValue ).intern();
    }
}
// end ProcessOutputPump class
