/*
 * Checks that each MIB constraint accepts only values of its kind within its bounds: one exact
 * integer, or an inclusive string or byte-array length range.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MibConstraintTest {

	@Test
	public void intConstraintAcceptsOnlyItsValue() {
		IntMibConstraint c = new IntMibConstraint(7);
		assertTrue(c.isValid(Integer.valueOf(7)) && c.isValid("7"));
		assertFalse(c.isValid(Integer.valueOf(8)) || c.isValid("x") || c.isValid(new byte[7]));
	}

	@Test
	public void lengthConstraintsCheckTheBoundsInclusively() {
		StringLengthMibConstraint s = new StringLengthMibConstraint(1, 3);
		assertTrue(s.isValid("a") && s.isValid("abc"));
		// A two-byte array fails the string constraint even though 2 is in range, because the kind
		// of value is checked as well as its length.
		assertFalse(s.isValid("") || s.isValid("abcd") || s.isValid(new byte[2]));
		ByteArrayLengthMibConstraint b = new ByteArrayLengthMibConstraint(0, 2);
		assertTrue(b.isValid(new byte[0]) && b.isValid(new byte[2]));
		assertFalse(b.isValid(new byte[3]) || b.isValid("a"));
	}
}
