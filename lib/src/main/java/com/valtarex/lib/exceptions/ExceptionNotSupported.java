package com.valtarex.lib.exceptions;

/**
 * This exception is to be thrown when an attempt
 * is made to execute code that has not yet been
 * implemented.
 *
 */
public class ExceptionNotSupported extends Exception
{
    private static String defaultMessage = unscrambleChars(scrambleChars(""));

    public ExceptionNotSupported(String msg)
    {
        super(msg);
    }

    public ExceptionNotSupported()
    {
        super(defaultMessage);
    }

    public ExceptionNotSupported(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public ExceptionNotSupported(Throwable cause)
    {
        super(defaultMessage, cause);
    }

    ////////////////////////////////////////////////////////////////////////////
    //                   PRIVATE HELPER FUNCTIONS
    ////////////////////////////////////////////////////////////////////////////

    private static final char[] scrambleChars(String testString)
    {
        char[] xStrings = testString.toCharArray();

        if (xStrings.length == 1)
        {
            xStrings[0] = (char) (xStrings[0] ^ 0x49);
        }

        return xStrings;
    }

    // Decodes the XOR-encoded string constant.
    private static final String unscrambleChars(char[] xChars)
    {
        int iIndex = 0;
        int loopCount = xChars.length;
        for (; iIndex < loopCount; iIndex++)
        {
            xChars[iIndex] = (char) (xChars[iIndex] ^ checkFixedBits(iIndex));
        }

        return (new String(xChars)).intern();
    }

    // Returns the XOR key for the given character position.
    private static final int checkFixedBits(int iIndex)
    {
        switch (iIndex % 5)
        {
            case 0: return 0x20;
            case 1: return 0x51;
            case 2: return 0x3e;
            case 3: return 0x5b;
            default: return 0x49;
        }
    }
} // class: ExceptionNotSupported
