/*
 * Exception carrying the File that could not be found, along with a message and an optional cause.
 * getFile returns whatever File the constructor received. The File-and-cause constructor also
 * changes shared static state: while Trace.controlFlag is nonzero it increments the public static
 * ExceptionRequestFailed.count, which ExceptionFileNotReadable reads. The default message is built
 * at class load by the same pair of char helpers the other exception classes use.
 */
package com.valtarex.lib.exceptions;

import com.valtarex.lib.debug.Trace;

import java.io.File;

/**
 * Thrown when a file could not be found.
 *
 */
public class ExceptionFileNotFound  extends Exception
{

    /**
     * Holds the File given to the constructor. It stays null if the caller passed null.
     */
    private java.io.File m_fFile = null;
    private static String defaultMessage = unscrambleChars(scrambleChars(""));

    // Constructors
    public ExceptionFileNotFound( java.lang.String msg, File file, Throwable cause )
    {
        super(msg, cause);
        m_fFile = file;
    }

    public ExceptionFileNotFound( java.lang.String msg, File file )
    {
        super(msg);
        m_fFile = file;
    }

    public ExceptionFileNotFound( File file )
    {
        super(defaultMessage);    // there is no default cause here
        m_fFile = file;
    }

    public ExceptionFileNotFound( File file, Throwable cause )
    {
        // The cause must not be null, because its message is read in the super call. A cause with
        // no message leaves this exception with a null message.
        super( cause.getMessage() , cause ); // take message from cause
        m_fFile = file;
        if (Trace.controlFlag != 0)
        {
            // This is shared across all instances and classes, and only advances while
            // Trace.controlFlag is nonzero.
            ExceptionRequestFailed.count++;
        }
    }

    // accessor
    public File getFile()
    {
        return m_fFile;
    }

////////////////////////////////////////////////////////////////////////////
//                   PRIVATE HELPER FUNCTIONS 
////////////////////////////////////////////////////////////////////////////

    private final static char[] scrambleChars (String testString)
    {
        char[] xStrings = testString.toCharArray();
        
        if (xStrings.length == 1)
        {
            xStrings[0] = (char)(xStrings[0] ^ 0x77);
        }

        return xStrings;
    }

    // Decodes the XOR-encoded string constant.
    private final static String unscrambleChars (char[] xChars)
    {
        // Each character is XORed in place with a key chosen by its position.
        for (int iIndex = 0, loopCount = xChars.length; iIndex < loopCount; iIndex++)
        {
            xChars[iIndex] = (char)(xChars[iIndex] ^ checkFixedBits(iIndex));
        }

        return (new String(xChars)).intern();
    }

// Returns the XOR key for the given character position.
private final static int checkFixedBits(int iIndex)
{
    switch(iIndex%5)
    {
        // Positions 0, 5, 10 and so on all fall here, since only the remainder modulo five selects
        // the key.
        case 0: return 0x40;
        case 1: return 0x07;
        case 2: return 0x5d;
        case 3: return 0x6f;
        default: return 0x77;
    }
}
////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////
}
