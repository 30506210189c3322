/*
 * Sends SNMP requests through the ThreadSnmpService matcher in two cases. With no agent listening,
 * the request must fail with error status 100. In the other case a hand-built agent thread on a
 * UDP socket decodes the request and replies with a response PDU that copies the request id and
 * the community. This lets the test check both the exact bytes that were sent and the value the
 * matcher stores back into the request.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;

/**
 * The engine against no agent and against an agent on 127.0.0.1:161 (the port is fixed; the test runs as root).
 */
public class ResponseMatcherTest
{
    private static SnmpRequest sysDescrRequest()
    {
        VarBindList vbl = new VarBindList();
        vbl.addVarBind(new VarBind(new AsnObjectIdentifier(new int[] { 1, 3, 6, 1, 2, 1, 1, 1, 0 }), new AsnNull()));
        // Builds a GET for 1.3.6.1.2.1.1.1.0 with a null value, as SNMP get requests carry, using
        // the community public.
        return new SnmpRequest(vbl, InetAddress.getLoopbackAddress(), "public", 160, 500, 1);
    }

    @Test
    public void requestWithoutAgentTimesOut() throws Exception
    {
        ThreadSnmpService.startup();
        SnmpRequest request = sysDescrRequest();
        assertFalse(ThreadSnmpService.getMatcher().request(request));
        assertEquals(100, request.getErrorStatus());
    }

    @Test
    public void getRequestIsAnsweredByLoopbackAgent() throws Exception
    {
        ThreadSnmpService.startup();
        final DatagramSocket agent = new DatagramSocket(161, InetAddress.getLoopbackAddress());
        // A one-element array lets the anonymous thread hand the received bytes back, since a
        // captured local variable must be final.
        final byte[][] received = new byte[1][];
        Thread agentThread = new Thread()
        {
            public void run()
            {
                try
                {
                    DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
                    agent.receive(packet);
                    // Trimmed to the datagram's length, since the receive buffer is 8192 bytes.
                    received[0] = Arrays.copyOf(packet.getData(), packet.getLength());
                    SnmpSequence message = (SnmpSequence) AsnObjectTest.decode(received[0]);
                    // The message holds version, community and PDU; index 2 with tag 0xA0 is the
                    // GetRequest PDU, and its index 3 is the varbind list.
                    SnmpSequence pdu = (SnmpSequence) message.asnobjectAt(2, 0xA0);
                    SnmpSequence varBind = (SnmpSequence) ((SnmpSequence) pdu.asnobjectAt(3, 0x30)).asnobjectAt(0, 0x30);
                    SnmpSequence answerBind = new SnmpSequence();
                    answerBind.add(varBind.asnobjectAt(0, 6));
                    answerBind.add(new AsnOctetString("agent"));
                    SnmpSequence answerBinds = new SnmpSequence();
                    answerBinds.add(answerBind);
                    SnmpSequence answerPdu = new SnmpSequence(0xA2);
                    // The GetResponse (tag 0xA2) reuses the request id, by which SNMP pairs a
                    // response with its request, followed by zero error status and zero error
                    // index.
                    answerPdu.add(pdu.asnobjectAt(0, 2));
                    answerPdu.add(new AsnInteger32(0));
                    answerPdu.add(new AsnInteger32(0));
                    answerPdu.add(answerBinds);
                    SnmpSequence answer = new SnmpSequence();
                    // Version 0 is SNMPv1, and the community is echoed from the request.
                    answer.add(new AsnInteger32(0));
                    answer.add(message.asnobjectAt(1, 4));
                    answer.add(answerPdu);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    answer.encode(new DataOutputStream(out));
                    // Replies to the packet's source address, which is the engine's own socket.
                    agent.send(new DatagramPacket(out.toByteArray(), out.size(), packet.getSocketAddress()));
                }
                catch (Exception e)
                {
                    // the request times out
                }
            }
        };
        agentThread.start();
        try
        {
            SnmpRequest request = sysDescrRequest();
            boolean answered = ThreadSnmpService.getMatcher().request(request);
            // The wait is bounded so that a stalled agent thread cannot hang the test.
            agentThread.join(2000);
            byte[] expected = AsnObjectTest.hex(
                    "302602010004067075626c6963a019020100020100020100300e300c06082b060102010101000500");
            // The engine picks the request id, which is known only after the request, so its byte
            // in the expected datagram is patched in here.
            expected[17] = (byte) request.getRequestId();
            assertArrayEquals(expected, received[0]);
            assertTrue(answered);
            assertEquals(0, request.getErrorStatus());
            // The matcher has copied the agent's value into the request's own varbind list.
            VarBind vb = request.getVarBindList().varbindAt(0);
            assertEquals("1.3.6.1.2.1.1.1.0", vb.getOidName().getStringValue());
            assertEquals("agent", vb.getStringValue());
        }
        finally
        {
            agent.close();
        }
    }
}
