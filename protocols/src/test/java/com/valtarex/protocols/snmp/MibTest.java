/*
 * Pins down what Mib.OidCompare returns: -1 for equal OIDs or two nulls, otherwise the first
 * position where the two differ.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MibTest {

	@Test
	public void oidCompareGivesTheFirstDifferingPosition() {
		AsnObjectIdentifier a = new AsnObjectIdentifier(new int[] { 1, 3, 6 });
		assertEquals(-1, Mib.OidCompare(a, new AsnObjectIdentifier(new int[] { 1, 3, 6 })));
		assertEquals(2, Mib.OidCompare(a, new AsnObjectIdentifier(new int[] { 1, 3, 7 })));
		// A proper prefix differs at its own length, here 2, and a null against an OID differs at
		// 0.
		assertEquals(2, Mib.OidCompare(new AsnObjectIdentifier(new int[] { 1, 3 }), a));
		assertEquals(0, Mib.OidCompare(null, a));
		assertEquals(-1, Mib.OidCompare(null, null));
	}
}
