package com.valtarex.protocols.snmp;

/**
 * Raised when an SNMP message cannot be encoded or decoded.
 */
public class ExceptionSnmpInvalidMessage extends Exception
{
    public ExceptionSnmpInvalidMessage()
    {
        super();
    }
}
