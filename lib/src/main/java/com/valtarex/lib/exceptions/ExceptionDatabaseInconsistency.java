package com.valtarex.lib.exceptions;

/**
 * This exception is thrown when it is discovered that the data in
 * the database is wrong or corrupt in some way.
 *
 */
public class ExceptionDatabaseInconsistency extends Exception
{
    private static String defaultMessage = unscrambleChars(scrambleChars(""));

    public ExceptionDatabaseInconsistency(String msg)
    {
        super(msg);
    }

    public ExceptionDatabaseInconsistency()
    {
        super(defaultMessage);
    }

    public ExceptionDatabaseInconsistency(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public ExceptionDatabaseInconsistency(Throwable cause)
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
            xStrings[0] = (char) (xStrings[0] ^ 0x2f);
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
            case 0: return 0x4f;
            case 1: return 0x73;
            case 2: return 0x56;
            case 3: return 0x76;
            default: return 0x2f;
        }
    }
}
