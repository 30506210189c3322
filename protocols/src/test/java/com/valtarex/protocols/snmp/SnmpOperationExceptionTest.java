/*
 * Checks that, while AbstractMibAccess.stopRequested is set, an SnmpOperationException keeps its
 * message for a response without a varbind list and for one with an empty list.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SnmpOperationExceptionTest {

	@Test
	public void aStopRequestKeepsTheMessageOfAResponseWithoutItsVarBind() {
		AbstractMibAccess.stopRequested = true;
		try {
			assertTrue(new SnmpOperationException("failed", new SnmpResponse(null, 5, 1)).getMessage().contains("failed"));
			assertTrue(new SnmpOperationException("failed", new SnmpResponse(new VarBindList(), 5, 3)).getMessage()
					.contains("failed"));
		} finally {
			// Reset in finally, because the flag is static and every later test shares it.
			AbstractMibAccess.stopRequested = false;
		}
	}
}
