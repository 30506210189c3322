/*
 * Represents an ASN.1 NULL element, which has no content: encoding writes nothing, the value size
 * is 0, and decoding accepts only a zero length, throwing ExceptionSnmpInvalidMessage otherwise.
 * Its string form is one static string built at class load and shared by every instance.
 */
package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * An ASN.1 null
 * 
 */
public class AsnNull extends AsnObject
{
    private static String stringValue = xorDecodeString(toXorChars(""));

    /**
     * New instance of ASN.1 null object
     * 
     */
    public AsnNull()
    {
        super(5);
    }

    /**
     * Gets a string representation of this object.
     * 
     */
    public String getStringValue()
    {
        return stringValue;
    }

    @Override
    public void encodeValue(DataOutputStream ds) throws ExceptionSnmpInvalidMessage
    {
        // no values
    }

    @Override
    public int getSizeOfValueField()
    {
        return 0;
    }

    @Override
    public void decodeValue(DataInputStream ds, int length) throws ExceptionSnmpInvalidMessage
    {
    	// Any content bytes mean a malformed message, since a null carries no value.
    	if (length != 0) 
    	{ 
    		throw new ExceptionSnmpInvalidMessage(); 
    	}
    }
    
    private static char[] toXorChars(String str)
    {
    	char[] chars = str.toCharArray();
    	if(chars.length == 1){
    		chars[0] ^= 'X';
    	}
    	return chars;
    }

	private static String xorDecodeString(char strChars[]) {
		for (int i = 0, len = strChars.length; i < len; i++) {
			strChars[i] ^= ((i % 5 == 0) ? '\u0011' : ((i % 5 == 1) ? '7' : ((i % 5 == 2) ? '\u0017' : ((i % 5 == 3) ? 'I' : 'X'))));
		}
		return new String(strChars).intern();
	}
	
}
