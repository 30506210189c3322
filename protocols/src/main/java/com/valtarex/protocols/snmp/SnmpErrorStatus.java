package com.valtarex.protocols.snmp;

public class SnmpErrorStatus
{
    public static final int NOERROR = 0;

    public static final int TOOBIG = 1;

    public static final int NOSUCHNAME = 2;

    public static final int BADVALUE = 3;

    public static final int READONLY= 4;

    public static final int GENERR = 5;

    public static final int NOACCESS = 6;

    public static final int TIMEOUT = 100;

    public static final int NORESOURCE = 101;

    private static String[] strings = {
          decodeString(stringToChars("")), // 0
          decodeString(stringToChars("")), // 1
          decodeString(stringToChars("")), // 2
          decodeString(stringToChars("")), // 3
          decodeString(stringToChars("")), // 4
          decodeString(stringToChars("")), // 5
          decodeString(stringToChars("")), // 6
          decodeString(stringToChars("")), // 7
          decodeString(stringToChars("")), // 8
          decodeString(stringToChars("")) // 9
    };

    public static String getErrorStatusMessage(int errorStatus)
    {
    	switch (errorStatus)
    	{
	    	case NOERROR:
	    		return strings[8];
 	        case TOOBIG:
		         return strings[0];
		    case NOSUCHNAME:
	 	        return strings[1];
		    case BADVALUE:
		         return strings[5];
		    case READONLY:
	 	        return strings[2];
		    case GENERR:
		         return strings[7];
		    case NOACCESS:
	 	        return strings[3];
		    case TIMEOUT:
		         return strings[9];
		    case NORESOURCE:
	 	        return strings[4];
		    default:
	 	        return strings[6];
    	}
    }

    /**
     * First step of decoding an obfuscated string.
     * @param string string to decode
     * @return char array of the given string
     */
    private static char[] stringToChars (String string){
        char[] d = string.toCharArray();
        if(d.length == 1){
            d[0] = (char) (d[0] ^ 89);
        }
        return d;
    }

    /**
     * Takes a char array and turns it into a String, decoding from the string-obfuscation.
     * @param theString character array derived from stringToChars function
     * @return String object derived from stringToChars
     */
    private static String decodeString (char[] theString){
        for (int i=0, length = theString.length; i<length; i++){
            theString[i] = (char) (theString[i] ^ (i % 5 == 0? 103 : (i % 5 == 1? 124 : (i % 5 == 2? 22 : (i % 5 == 3? 63 : 89)))));
        }
        return new String(theString).intern();
    }
}
