/*
 * Checks which ASN.1 tag integers convert to. It also checks that, with the static stopRequested
 * flag set, an identifier still converts to its dotted string.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AsnMibConversionHelperTest {

	@Test
	public void integersUpToIntMaxAreSentAsInteger32() {
		MibNode node = MibNode.getNode(new AsnObjectIdentifier(new int[] { 1, 3, 6, 1, 4, 1, 99998, 1 }));
		node.setType(1);
		assertEquals(2, AsnMibConversionHelper.convertFromJavaToAsn(Integer.valueOf(Integer.MAX_VALUE), node).getTag());
		assertEquals(2, AsnMibConversionHelper.convertFromJavaToAsn(Integer.valueOf(Integer.MAX_VALUE), null).getTag());
		// 1L << 31 is 2147483648, one above Integer.MAX_VALUE, so it gets tag 65 (0x41) instead of
		// 2.
		assertEquals(65, AsnMibConversionHelper.convertFromJavaToAsn(Long.valueOf(1L << 31), node).getTag());
	}

	@Test
	public void aStopRequestDoesNotChainTheConversionsOfLaterTypes() {
		MibNode node = MibNode.getNode(new AsnObjectIdentifier(new int[] { 1, 3, 6, 1, 4, 1, 99998, 2 }));
		node.setType(7);
		AbstractMibAccess.stopRequested = true;
		try {
			assertEquals("1.3.6.1", AsnMibConversionHelper.convertFromAsnToJava(
					new AsnObjectIdentifier(new int[] { 1, 3, 6, 1 }), node));
		} finally {
			// The flag is static, so it is cleared even when the assertion fails.
			AbstractMibAccess.stopRequested = false;
		}
	}
}
