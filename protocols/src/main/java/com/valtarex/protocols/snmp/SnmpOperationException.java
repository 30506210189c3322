package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionNoValue;

/**
 * Subclass, marking for unexpected SNMP errors.
 */
public class SnmpOperationException extends Exception
{
    /**
     * The snmp response that caused this exception
     */
    private SnmpResponse m_response;

    public static int errorCount = 0;
    
    /**
     * Constructor
     * @param message to print against the error.
     * @param cause Throwable which is the cause of this error
     */
    public SnmpOperationException(String message, Throwable cause)
    {
        super(buildMessage(message, null, cause), cause);
    }

    /**
     * @param message to print against the error.
     * @param response the SnmpResponse from the remote peer.
     * @param cause Throwable which is the cause of this error
     */
    public SnmpOperationException(String message, SnmpResponse response, Throwable cause)
    {
        super(buildMessage(message, response, cause), cause);
        m_response = response;

    }

    /**
     * Constructor
     * @param message to print against the error.
     * @param response the SnmpResponse from the remote peer.
     */
    public SnmpOperationException(String message, SnmpResponse response)
    {
        super(buildMessage(message, response, null));
        m_response = response;

    }

    /**
     * @return the SnmpResponse this exception was created with, or null
     */
    public SnmpResponse getSnmpResponse()
    {
        return m_response;
    }
    
    private static String buildMessage(String errorMessage, SnmpResponse response, Throwable cause)
    {
        String cause_str = "";
        if(cause != null)
        {
            cause_str = strings[10] + cause.getClass().getName() + strings[0] + cause.getMessage();
        }
        String errors = "";
        if (response != null)
        {
            @SuppressWarnings("unused")
            String unusedText = strings[5];
            int errIdx = response.getErrorIndex();
            VarBindList vbl = response.getVarBindList();
            String failedOid;
            lookup:
            {
                if (vbl == null)
                {
                    failedOid = strings[7];
                    break lookup;
                }

                VarBind vb = null;

                try
                {
                    vb = vbl.varbindAt(errIdx - 1);
                }
                catch (ExceptionInvalidIndex eii)
                {
                    // ignore exception
                }

                if (vb == null)
                {
                    failedOid = strings[3];
                    break lookup;
                }

                failedOid = vb.getName();

                try
                {
                    AsnObjectIdentifier asnOid = vb.getOidName();
                    failedOid = failedOid + asnOid.getStringValue() + "";
                }
                catch (ExceptionNoValue env)
                {
                    // ignore exception
                    failedOid = failedOid + strings[4];
                }
            }
            errors = strings[6] + response.getErrorStatus() + strings[9] + errIdx
                    + strings[8] + failedOid;
        }
        return strings[2] + errorMessage + strings[1] + cause_str + errors;
    }
    /**
     * First step of decoding an obfuscated string.
     * @param string string to decode
     * @return char array of the given string
     */
    private static char[] stringToChars (String string){
        char[] d = string.toCharArray();
        if(d.length == 1){
            d[0] = (char) (d[0] ^ 98);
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
            theString[i] = (char) (theString[i] ^ (i % 5 == 0? 34 : (i % 5 == 1? 32 : (i % 5 == 2? 97 : (i % 5 == 3? 121 : 98)))));
        }
        return new String(theString).intern();
    }
    
    /** obfuscated strings */
    private static String [] strings = new String [] {
        decodeString(stringToChars("")), // 0
        decodeString(stringToChars("")), // 1
        decodeString(stringToChars("")), //2
        decodeString(stringToChars("")), //3
        decodeString(stringToChars("")), //4
        decodeString(stringToChars("")), //5
        decodeString(stringToChars("")), //6
        decodeString(stringToChars("")), //7
        decodeString(stringToChars("")), //8
        decodeString(stringToChars("")), //9
        decodeString(stringToChars("")) //10
    };
}
