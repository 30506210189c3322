package com.valtarex.protocols.snmp;

/**
 * This object will be raised when an invalid 
 * AsnSyntax type is requested by the API's VarBind object. 
 */
public class ExceptionVarBindInvalidFormat extends Exception {
	private int m_nFormat;
	private static String [] strings = {
 		decode(toChars("")),
 		decode(toChars(""))
	};
 
	/**
	 * Class constructor.  Description of valid syntax is given in 
	 * class AsnObject.
	 *  
	 * @param          nFormat - syntax which was requested, but is unknown by the API.
	 */
	public ExceptionVarBindInvalidFormat(int nFormat) {
		m_nFormat = nFormat;
	}

	/**
	 * Returns a string describing the syntax which was requested, 
	 * but is unknown by the API.
	 * 
	 * @return    String describing the unknown syntax.
	 */
	@Override
	public String getMessage() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(strings[0]);
		buffer.append(strings[1]);
		buffer.append(m_nFormat);
		return buffer.toString();
	}
    private static char[] toChars(String originalString)
    {
        char[] chars = originalString.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 9;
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
            curr[i] = (char)(scramble[i] ^ ((i % 5 != 0) ? (i % 5 != 1) ? (i % 5 != 2) ? (i % 5 != 3) ? (char)(int)(9 )
                : (char)(int)(104 ) :  (char)(int)(88 )
                :  (char)(int)(43 )
                :  (char)(int)(123 )  ));
        }
        return new String(curr).intern();
    }

}
