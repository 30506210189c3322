/*
 * Exception signalling that an object's constructor could not complete its setup, offering the
 * usual message and cause constructor forms. The constructors without a message use a default
 * built once, when the class loads, by passing a literal through scrambleChars and then
 * unscrambleChars.
 */
package com.valtarex.lib.exceptions;

/**
 * Thrown to indicate that the initialization of an object
 * within its constructor could not be successfully
 * completed.
 */

public class ExceptionConstructorFailed extends Exception
{
    /**
     * This static initializer calls the helpers below, so they must stay static and use no
     * instance state.
     */
    private static String defaultMessage = unscrambleChars(scrambleChars(""));

    public ExceptionConstructorFailed(String msg)
    {
        super(msg);
    }

    public ExceptionConstructorFailed()
    {
        super(defaultMessage);
    }

    public ExceptionConstructorFailed(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public ExceptionConstructorFailed(Throwable cause)
    {
        super(defaultMessage, cause);
    }

    ////////////////////////////////////////////////////////////////////////////
    //                   PRIVATE HELPER FUNCTIONS
    ////////////////////////////////////////////////////////////////////////////

    private static final char[] scrambleChars(String testString)
    {
        char[] xStrings = testString.toCharArray();

        // Only a one-character input is altered. Any other length comes back as its plain char
        // array.
        if (xStrings.length == 1)
        {
            xStrings[0] = (char) (xStrings[0] ^ 0x38);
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
            // The key repeats every five positions, so position 7 uses 7 % 5 = 2 and is XORed with
            // 0x7a. The array passed in is changed in place.
            xChars[iIndex] = (char) (xChars[iIndex] ^ checkFixedBits(iIndex));
        }

        // Interning returns the pooled canonical instance of the resulting string.
        return (new String(xChars)).intern();
    }

    // Returns the XOR key for the given character position.
    private static final int checkFixedBits(int iIndex)
    {
        switch (iIndex % 5)
        {
            case 0: return 0x47;
            case 1: return 0x79;
            case 2: return 0x7a;
            case 3: return 0x57;
            default: return 0x38;
        }
    }
}
