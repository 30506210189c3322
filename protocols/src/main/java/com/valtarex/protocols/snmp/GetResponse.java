package com.valtarex.protocols.snmp;

/**
 * A GetResponse PDU as received from an agent.
 */
public class GetResponse extends SnmpResponse
{
    private int requestId;

    public GetResponse(VarBindList varBindList, int requestId, int errorStatus, int errorIndex)
    {
        super(varBindList, errorStatus, errorIndex);
        this.requestId = requestId;
    }

    public int getRequestId()
    {
        return requestId;
    }
}
