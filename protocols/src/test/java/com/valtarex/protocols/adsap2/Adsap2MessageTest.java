/*
 * Checks the ADSAP2 message classes against raw field vectors built by fields(). It covers which
 * field ids make each request valid, which replies each request accepts, and what command ids and
 * statuses the reply factories produce. It also checks that the factories throw
 * ExceptionRequestFailed on arguments they refuse.
 */
package com.valtarex.protocols.adsap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Vector;

import org.junit.Test;

public class Adsap2MessageTest {

    /** Fields with the given ids, each holding a 2-byte value; a status (id 1) comes first when status >= 0. */
    static Vector fields(int status, int... ids) throws ExceptionRequestFailed {
        Vector v = new Vector();
        if (status >= 0) {
            v.add(MessageField.createMessageFieldShort(1, status));
        }
        for (int id : ids) {
            // Every field gets the same bytes 0, 3, so cases differ only in which ids are present;
            // a status of -1 builds requests and status-less replies.
            v.add(new MessageField(id, new byte[] { 0, 3 }));
        }
        return v;
    }

    @Test
    public void certificateRequestsAndStatusReplies() throws Exception {
        Adsap2StatusReply set = Adsap2StatusReply.createSetCertificatesReply(0x104);
        Adsap2StatusReply clear = Adsap2StatusReply.createClearCertificatesReply(0);
        assertEquals(0x81, set.getCommandId());
        assertEquals(0x104, set.getStatus());
        assertEquals(0x82, clear.getCommandId());
        try {
            // The clear reply factory takes status 0 but refuses 0x105, while the set factory took
            // 0x104.
            Adsap2StatusReply.createClearCertificatesReply(0x105);
            fail("wrong status");
        } catch (ExceptionRequestFailed expected) {
        }
        try {
            // A reply without field 1 is built without complaint; only getStatus fails.
            new Adsap2StatusReply(0x83, fields(-1, 2)).getStatus();
            fail("missing status field");
        } catch (ExceptionRequestFailed expected) {
        }

        Adsap2ClearCertificatesRequest clearRequest = Adsap2ClearCertificatesRequest.createClearCertificatesRequest();
        assertTrue(clearRequest.isValid());
        // Adding field 1 makes a clear request invalid, while the set request below needs all of
        // fields 1, 2 and 3.
        assertFalse(new Adsap2ClearCertificatesRequest(fields(-1, 1)).isValid());
        assertTrue(clearRequest.isReplyValid(clear));
        // The set reply's command id does not match, and a null reply is refused rather than
        // throwing.
        assertFalse(clearRequest.isReplyValid(set));
        assertFalse(clearRequest.isReplyValid(null));

        Adsap2SetCertificatesRequest setRequest = new Adsap2SetCertificatesRequest(fields(-1, 1, 2, 3));
        assertTrue(setRequest.isValid());
        assertFalse(new Adsap2SetCertificatesRequest(fields(-1, 1, 2)).isValid());
        assertTrue(setRequest.isReplyValid(set));
        assertFalse(setRequest.isReplyValid(clear));
        try {
            Adsap2SetCertificatesRequest.createSetCertificatesRequest(null, null, null);
            fail();
        } catch (ExceptionRequestFailed expected) {
        }
    }

    @Test
    public void preauthorizeRequestAndReply() throws Exception {
        Adsap2PreauthorizeRequest request = new Adsap2PreauthorizeRequest(fields(-1, 1));
        assertTrue(request.isValid());
        // The preauthorize request needs field 1; with no fields it is invalid.
        assertFalse(new Adsap2PreauthorizeRequest(fields(-1)).isValid());
        try {
            Adsap2PreauthorizeRequest.createPreauthorizeRequest(null);
            fail();
        } catch (ExceptionRequestFailed expected) {
        }

        // With status 257 the factory takes two more values, and the second comes back as the
        // session state; with 258 one value is enough.
        Adsap2PreauthorizeReply reply = Adsap2PreauthorizeReply.createPreauthorizeReply(257, 1, 3);
        assertEquals(0x83, reply.getCommandId());
        assertEquals(3, reply.getSessionState());
        assertTrue(reply.isValid());
        assertTrue(request.isReplyValid(reply));
        assertTrue(request.isReplyValid(Adsap2PreauthorizeReply.createPreauthorizeReply(258, 2)));
        assertFalse(request.isReplyValid(Adsap2AuthorizeReply.createAuthorizeReply(256)));
        try {
            // A third value of 4 is refused where 3 was accepted.
            Adsap2PreauthorizeReply.createPreauthorizeReply(257, 1, 4);
            fail("bad flags");
        } catch (ExceptionRequestFailed expected) {
        }
        try {
            // Status 258 with no further value is refused.
            Adsap2PreauthorizeReply.createPreauthorizeReply(258);
            fail("wrong status");
        } catch (ExceptionRequestFailed expected) {
        }
        // Raw replies fail isValid when status 0 carries field 3, when 257 has only field 3, when
        // 258 or 261 has no other field, or when the status field is missing.
        assertFalse(new Adsap2PreauthorizeReply(fields(0, 3)).isValid());
        assertFalse(new Adsap2PreauthorizeReply(fields(257, 3)).isValid());
        assertFalse(new Adsap2PreauthorizeReply(fields(258)).isValid());
        assertFalse(new Adsap2PreauthorizeReply(fields(261)).isValid());
        assertFalse(new Adsap2PreauthorizeReply(fields(-1, 3)).isValid());
    }

    @Test
    public void authorizeRequestFormsAndReply() throws Exception {
        // Accepted: field 1 alone, or 2, 5 and 128 with 3 or with 4. Refused: 1 with 5; 2 with 3,
        // 4 and 5; 2 with 5; and 5 with 128.
        assertTrue(new Adsap2AuthorizeRequest(fields(-1, 1)).isValid());
        assertFalse(new Adsap2AuthorizeRequest(fields(-1, 1, 5)).isValid());
        assertTrue(new Adsap2AuthorizeRequest(fields(-1, 2, 3, 5, 128)).isValid());
        assertTrue(new Adsap2AuthorizeRequest(fields(-1, 2, 4, 5, 128)).isValid());
        assertFalse(new Adsap2AuthorizeRequest(fields(-1, 2, 3, 4, 5)).isValid());
        assertFalse(new Adsap2AuthorizeRequest(fields(-1, 2, 5)).isValid());
        assertFalse(new Adsap2AuthorizeRequest(fields(-1, 5, 128)).isValid());

        // the token form: token, mode, facility flags (0x0003: both bits), address level
        Vector token = fields(-1, 5, 127, 128);
        // Field 6 carries the long 42 that getAuthenticationToken reads back.
        token.add(MessageField.createMessageFieldLong(6, 42L));
        Adsap2AuthorizeRequest request = new Adsap2AuthorizeRequest(token);
        assertTrue(request.isValid());
        assertEquals(42L, request.getAuthenticationToken());
        assertTrue(request.areAccessRightsRequested());
        assertTrue(request.isAuthenticationTokenRequested());

        Adsap2AuthorizeReply reply = Adsap2AuthorizeReply.createAuthorizeReply(259);
        assertEquals(0x84, reply.getCommandId());
        assertTrue(request.isReplyValid(reply));
        // With status 0 the reply must carry fields 2 and 3; field 2 alone is refused.
        assertTrue(request.isReplyValid(new Adsap2AuthorizeReply(fields(0, 2, 3))));
        assertFalse(request.isReplyValid(new Adsap2AuthorizeReply(fields(0, 2))));
        // A preauthorize reply is refused even with status 0.
        assertFalse(request.isReplyValid(Adsap2PreauthorizeReply.createPreauthorizeReply(0)));
        try {
            // The factory refuses status 0, although a raw reply with status 0 and fields 2 and 3
            // passed above.
            Adsap2AuthorizeReply.createAuthorizeReply(0);
            fail("wrong status");
        } catch (ExceptionRequestFailed expected) {
        }
    }
}
