package com.valtarex.protocols.snmp;

/**
 * Raised when an index lies outside a list.
 */
public class ExceptionInvalidIndex extends Exception
{
    public ExceptionInvalidIndex()
    {
        super();
    }
}
