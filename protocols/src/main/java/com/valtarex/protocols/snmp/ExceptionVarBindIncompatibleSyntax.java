package com.valtarex.protocols.snmp;

/**
 * Exception object raised when a VarBind is constructed with two objects
 * who are not of the same (or derived) class. 
 */
public class ExceptionVarBindIncompatibleSyntax extends Exception {
	private int m_nSyntax;
	private static String [] strings = {
 		decode(toChars("")),
 		decode(toChars(""))
	};

	/** Class constructor.
	 *  
	 * @param    nSyntax - ASN data type as defined in AsnObject.
	 */
	public ExceptionVarBindIncompatibleSyntax(int nSyntax) {
		m_nSyntax = nSyntax;
	}

	/**
	 * Returns a string describing VarBind whose 
	 * Name and value parameters are of incompatible 
	 * type.
	 * 
	 * @return Description of the Name/value mismatch.
	 */	
	@Override
	public String getMessage() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(strings[1]);
		buffer.append(strings[0]);
		buffer.append(m_nSyntax);
		return buffer.toString();
	}
    private static char[] toChars(String originalString)
    {
        char[] chars = originalString.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 99;
        }
        return chars;
    }

    private static String decode(char[] stringChar)
    {
        int j = stringChar.length;
        char[] curr = stringChar;
        for(int i = 0;i < j;++i)
        {
            char[] scramble = curr;
            curr[i] = (char)(scramble[i] ^ ((i % 5 != 0) ? (i % 5 != 1) ? (i % 5 != 2) ? (i % 5 != 3) ? (char)(int)(99 )
                : (char)(int)(67 ) :  (char)(int)(37 )
                :  (char)(int)(126 )
                :  (char)(int)(94 )  ));
        }
        return new String(curr).intern();
    }

}
