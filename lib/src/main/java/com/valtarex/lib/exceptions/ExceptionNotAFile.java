package com.valtarex.lib.exceptions;

import java.io.File;

/**
 * This exception should be thrown when a path does not denote a file.
 */
public class ExceptionNotAFile
  extends Exception
{

  private java.io.File m_fFile = null;
    private static String defaultMessage = unscrambleChars(scrambleChars(""));
    
  public ExceptionNotAFile( String msg, java.io.File file, Throwable cause ) {
    super(msg, cause);
    m_fFile = file;
  }

  public ExceptionNotAFile( String msg, java.io.File file ) {
    super(msg);
    m_fFile = file;
  }

  public ExceptionNotAFile( java.io.File file ) {
    super(defaultMessage); // but no known cause
    m_fFile = file;
  }

  public ExceptionNotAFile( java.io.File file, Throwable cause )
  {
    super(cause.getMessage(), cause); // take the message from the cause
    m_fFile = file;
  }

  public java.io.File getFile()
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
            xStrings[0] = (char)(xStrings[0] ^ 0x27);
        }

        return xStrings;
    }

    // Decodes the XOR-encoded string constant.
    private final static String unscrambleChars (char[] xChars)
    {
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
        default: return 0x27;
        case 1: return 0x69;
        case 2: return 0x5d;
        case 3: return 0x3b;
        case 0: return 0x4c;
    }
}
////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////
    

} // end of file
