/*
 * Accepts a value only when it equals one fixed int, given either as a decimal String or as any
 * Number.
 */
package com.valtarex.protocols.snmp;

/**
 * This class validates integer values against a single allowed value.
 */
public class IntMibConstraint implements MibConstraint {
	private int value;

	/**
	 * Constructor.
	 * 
	 * @param    value - the allowed value.
	 */
	public IntMibConstraint(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	@Override
	public boolean isValid(Object value) {
		if (value instanceof String) {
			try {
				// Strings that are not numbers or lie outside the int range throw
				// NumberFormatException and fail.
				return Integer.parseInt((String)value) == this.value;
			}
			catch (NumberFormatException ex) {
				return false;
			}
		}
		if (value instanceof Number) {
			// A Number is compared through longValue, so 5.9 truncates to 5 and matches 5.
			return ((Number)value).longValue() == this.value;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IntMibConstraint && ((IntMibConstraint)o).value == this.value;
	}
}
