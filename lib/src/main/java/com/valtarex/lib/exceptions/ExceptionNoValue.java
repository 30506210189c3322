package com.valtarex.lib.exceptions;

/**
 * This exception is thrown when a method requires some 
 * data in order to execute, but is passed an
 * empty list/array/collection, or a null
 * reference.
 *
 */

public class ExceptionNoValue
  extends Exception
{
    private static String defaultMessage = unscrambleChars(scrambleChars(""));

  public ExceptionNoValue( String msg )
  {
    super(msg);
  }

  public ExceptionNoValue()
  {
      super(defaultMessage);
  }

  public ExceptionNoValue( String msg, Throwable cause )
  {
    super(msg, cause);
  }

  public ExceptionNoValue( Throwable cause )
  {
    super(defaultMessage, cause);
  }
    
////////////////////////////////////////////////////////////////////////////
//                   PRIVATE HELPER FUNCTIONS 
////////////////////////////////////////////////////////////////////////////

    private static final char[] scrambleChars (String testString)
    {
        char[] xStrings = testString.toCharArray();

        if (xStrings.length == 1)
        {
            xStrings[0] = (char)(xStrings[0] ^ 0x0a);
        }

        return xStrings;
    }

    // Decodes the XOR-encoded string constant.
    private static final String unscrambleChars (char[] xChars)
    {
        for (int iIndex = 0, loopCount = xChars.length; iIndex < loopCount; iIndex++)
        {
            xChars[iIndex] = (char)(xChars[iIndex] ^ checkFixedBits(iIndex));
        }

        return (new String(xChars)).intern();
    }

// Returns the XOR key for the given character position.
private static final int checkFixedBits(int iIndex)
{
    switch(iIndex%5)
    {
        case 0: return 0x47;
        case 1: return 0x2a;
        case 2: return 0x18;
        case 3: return 0x67;
        default: return 0x0a;
    }
}
////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////

} // end class ExceptionNoValue
