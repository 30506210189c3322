/*
 * Runs one request of each of four commands through a handler subclass that overrides nothing,
 * expecting each default hook to answer with a status reply. It then checks that an invalid
 * request and an unknown command raise distinct exceptions.
 */
package com.valtarex.protocols.adsap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.junit.Test;

public class AbstractAdsap2RequestHandlerTest {

    @Test
    public void dispatchesEachCommandToItsHook() throws Exception {
        AbstractAdsap2RequestHandler handler = new AbstractAdsap2RequestHandler() {
        };
        Adsap2Message[] requests = {
                new Adsap2SetCertificatesRequest(Adsap2MessageTest.fields(-1, 1, 2, 3)),
                Adsap2ClearCertificatesRequest.createClearCertificatesRequest(),
                new Adsap2PreauthorizeRequest(Adsap2MessageTest.fields(-1, 1)),
                new Adsap2AuthorizeRequest(Adsap2MessageTest.fields(-1, 1)) };
        for (Adsap2Message request : requests) {
            Adsap2StatusReply reply = (Adsap2StatusReply) handler.handleRequest("127.0.0.1", request);
            // A reply's command id is the request's with bit 0x80 set, so a command 3 would expect
            // 0x83.
            assertEquals(request.getCommandId() | 0x80, reply.getCommandId());
            assertEquals(256, reply.getStatus());
            assertTrue(request.isReplyValid(reply));
        }
        try {
            // A clear request carrying field 1 fails isValid, so it is refused as failed rather
            // than unsupported.
            handler.handleRequest("127.0.0.1", new Adsap2ClearCertificatesRequest(Adsap2MessageTest.fields(-1, 1)));
            fail("invalid request");
        } catch (ExceptionRequestFailed expected) {
        }
        try {
            // Command 5 has no hook among the four.
            handler.handleRequest("127.0.0.1", new Adsap2Message(5, null));
            fail("unknown command");
        } catch (ExceptionNotSupported expected) {
        }
    }
}
