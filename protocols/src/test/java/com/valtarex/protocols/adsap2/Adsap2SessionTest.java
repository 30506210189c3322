/*
 * Checks that with the static singleRecord flag on, performRequest marks the session busy while it
 * validates the request, throws ExceptionRequestFailed for the invalid request, and clears the
 * busy state afterwards.
 */
package com.valtarex.protocols.adsap2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.junit.Test;

public class Adsap2SessionTest {

    @Test
    public void requestStaysInProgressInSingleRecordMode() throws Exception {
        final Adsap2Session session = new Adsap2Session(null);
        // A one-element array lets the anonymous subclass report what it saw.
        final boolean[] inProgress = new boolean[1];
        Adsap2Message request = new Adsap2Message(2, null) {
            @Override
            public boolean isValid() {
                inProgress[0] = session.isRequestInProgress();
                return false;
            }
        };
        Adsap2Message.singleRecord = true;
        try {
            session.performRequest(request);
            fail("invalid request");
        } catch (ExceptionRequestFailed expected) {
        } finally {
            // The flag is static, so it is reset even on failure to keep other tests unaffected.
            Adsap2Message.singleRecord = false;
        }
        assertTrue(inProgress[0]);
        assertFalse(session.isRequestInProgress());
    }
}
