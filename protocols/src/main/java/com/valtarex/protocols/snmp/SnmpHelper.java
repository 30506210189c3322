/*
 * Wraps a varbind list in a request of the given PDU type for a peer and hands it to the
 * process-wide response matcher. It then copies the varbinds, error status and error index left on
 * that request into a new response.
 */
package com.valtarex.protocols.snmp;

/**
 * Sends a varbind list to a peer through the response matcher and waits for the answer.
 */
public class SnmpHelper
{
    public static SnmpResponse get(VarBindList vbl, SnmpPeer peer)
    {
        // 160 is 0xA0, the SNMP GetRequest tag; 161 and 163 below are GetNext and Set, and only
        // Set uses the write community.
        return request(vbl, peer, peer.getCommunity(), 160);
    }

    public static SnmpResponse getNext(VarBindList vbl, SnmpPeer peer)
    {
        return request(vbl, peer, peer.getCommunity(), 161);
    }

    public static SnmpResponse set(VarBindList vbl, SnmpPeer peer)
    {
        return request(vbl, peer, peer.getWriteCommunity(), 163);
    }

    private static SnmpResponse request(VarBindList vbl, SnmpPeer peer, String community, int type)
    {
        ResponseMatcher matcher = ThreadSnmpService.getMatcher();
        // Without a started service nothing is sent, and the caller's own list comes back with
        // NORESOURCE.
        if (matcher == null)
        {
            return new SnmpResponse(vbl, SnmpErrorStatus.NORESOURCE, 0);
        }
        SnmpRequest request = new SnmpRequest(vbl, peer.getAddress(), community, type, peer.getTimeout(),
                peer.getRetryCount());
        matcher.request(request);
        return new SnmpResponse(request.getVarBindList(), request.getErrorStatus(), request.getErrorIndex());
    }
}
