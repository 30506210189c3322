package com.valtarex.lib.exceptions;

/**
 * Description: This exception is to be thrown when an attempt
 * is made to add something to a collection when what we're adding
 * already exists and should not be added again.
 *
 */
public class ExceptionAlreadyExists extends Exception
{
    private static String defaultMessage = unscrambleChars(scrambleChars(""));

    public ExceptionAlreadyExists(String msg)
    {
        super(msg);
    }

    public ExceptionAlreadyExists()
    {
        super(defaultMessage);
    }

    public ExceptionAlreadyExists(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public ExceptionAlreadyExists(Throwable cause)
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
            xStrings[0] = (char) (xStrings[0] ^ 0x1f);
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
            case 0: return 0x7d;
            case 1: return 0x39;
            case 2: return 0x4e;
            case 3: return 0x1d;
            default: return 0x1f;
        }
    }
}
