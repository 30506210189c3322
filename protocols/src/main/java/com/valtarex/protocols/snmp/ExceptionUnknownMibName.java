package com.valtarex.protocols.snmp;

/**
 * This object will be raised when a MIB object name
 * lookup requested through the SNMP API's Mib
 * class fails to find a Mib object with a 
 * matching name
 */
public class ExceptionUnknownMibName extends Exception {
	String m_szMibObject;
	private static String [] strings = {
 		decode(toChars("")),
 		decode(toChars(""))
	};
	
	/** Class constructor.  
	 * 
	 * @param   szMibObject - MIB object which is not supported by the SNMP API.
	 */
	public ExceptionUnknownMibName(String szMibObject) {
		m_szMibObject = szMibObject;
	}

	/**
	 * Returns a string describing MIB object name lookup that failed.
	 * 
	 * @return    Description of which MIB object name lookup failed.
	 */
	@Override
	public String getMessage() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(strings[1]);
		buffer.append(strings[0]);
		buffer.append(m_szMibObject);
		return buffer.toString();
	}
    private static char[] toChars(String originalString)
    {
        char[] chars = originalString.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 88;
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
            curr[i] = (char)(scramble[i] ^ ((i % 5 != 0) ? (i % 5 != 1) ? (i % 5 != 2) ? (i % 5 != 3) ? (char)(int)(88 )
                : (char)(int)(58 ) :  (char)(int)(30 )
                :  (char)(int)(34 )
                :  (char)(int)(54 )  ));
        }
        return new String(curr).intern();
    }

}
