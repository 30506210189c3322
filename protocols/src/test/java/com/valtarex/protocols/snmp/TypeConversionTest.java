/*
 * Checks that TypeConversion returns the caller's default for a null, a non-numeric string and an
 * empty byte array.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TypeConversionTest {

	@Test
	public void numbersFallBackToTheCallersDefault() {
		assertEquals(7, TypeConversion.asInt(null, 7));
		assertEquals(7L, TypeConversion.asLong("abc", 7L));
		assertEquals(1.5, TypeConversion.asDouble("abc", 1.5), 0);
		assertEquals(7, TypeConversion.asInt(new byte[0], 7));
	}
}
