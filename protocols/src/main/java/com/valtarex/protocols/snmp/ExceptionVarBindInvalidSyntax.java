package com.valtarex.protocols.snmp;

/**
 * Exception object is raised when a VarBind is constructed with a 
 * AsnObject parameter that is not one of the 
 * valid SyntaxIDs defined in AsnObject .
 */
public class ExceptionVarBindInvalidSyntax extends Exception {
	private int m_nInvalidSyntax;	
	private static String [] strings = {
 		decode(toChars("")),
 		decode(toChars(""))
	};
	
	/**
	 * Class constructor.  This constructor requires 
	 * the <code>int</code> syntax ID which was requested.
	 * 
	 * @param  nInvalidSyntax - Unknown SyntaxID which was requested by the API.
	 */
	public ExceptionVarBindInvalidSyntax(int nInvalidSyntax) {
		m_nInvalidSyntax = nInvalidSyntax;
	}

	/**
	 * Returns a string containing the 
	 * <code>int</code> SyntaxID which was requested.
	 *  
	 * @return Indicator of which unknown SyntaxID has 
	 * been requested by the API.
	 */
	@Override
	public String getMessage() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(strings[0]);
		buffer.append(strings[1]);
		buffer.append(m_nInvalidSyntax);
		return buffer.toString();
	}
    private static char[] toChars(String originalString)
    {
        char[] chars = originalString.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 78;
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
            curr[i] = (char)(scramble[i] ^ ((i % 5 != 0) ? (i % 5 != 1) ? (i % 5 != 2) ? (i % 5 != 3) ? (char)(int)(78 )
                : (char)(int)(36 ) :  (char)(int)(36 )
                :  (char)(int)(108 )
                :  (char)(int)(63 )  ));
        }
        return new String(curr).intern();
    }

}
