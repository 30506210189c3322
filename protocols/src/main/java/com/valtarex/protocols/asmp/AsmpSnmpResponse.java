package com.valtarex.protocols.asmp;

import com.valtarex.protocols.snmp.VarBindList;

/**
 * The outcome of an SNMP request sent over an ASMP session: the reply's variable
 * bindings (null when no reply came), the ASMP status and the SNMP error index.
 */
public class AsmpSnmpResponse
{
    private VarBindList varBinds;
    private int status;
    private int errorIndex;

    AsmpSnmpResponse(VarBindList varBinds, int status, int errorIndex)
    {
        this.varBinds = varBinds;
        this.status = status;
        this.errorIndex = errorIndex;
    }

    public VarBindList getVarBindList()
    {
        return varBinds;
    }

    public int getStatus()
    {
        return status;
    }

    public int getErrorIndex()
    {
        return errorIndex;
    }
}
