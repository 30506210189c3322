package com.valtarex.lib.exceptions;

/**
 *
 * Thrown to indicate that an invalid argument was presented
 * to a function or method call. Generally used by a
 * lower-level class to indicate that the enclosing method
 * was passed bad data.
 *
 */
public class ExceptionInvalidArgument extends Exception
{
    private static String defaultMessage = unscrambleChars(scrambleChars(""));

    public ExceptionInvalidArgument(String msg)
    {
        super(msg);
    }

    public ExceptionInvalidArgument()
    {
        super(defaultMessage);
    }

    public ExceptionInvalidArgument(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public ExceptionInvalidArgument(Throwable cause)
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
            xStrings[0] = (char) (xStrings[0] ^ 0x46);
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
            case 0: return 0x05;
            case 1: return 0x4b;
            case 2: return 0x5b;
            case 3: return 0x7a;
            default: return 0x46;
        }
    }
} // class: ExceptionInvalidArgument
