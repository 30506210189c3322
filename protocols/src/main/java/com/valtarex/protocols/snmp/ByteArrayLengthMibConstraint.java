package com.valtarex.protocols.snmp;

/**
 * This class validates the length of a byte array value against an inclusive range.
 */
public class ByteArrayLengthMibConstraint implements MibConstraint {
	private int minLength;
	private int maxLength;

	/**
	 * Constructor.
	 * 
	 * @param    minLength - Minimum acceptable length.
	 * @param    maxLength - Maximum acceptable length.
	 */
	public ByteArrayLengthMibConstraint(int minLength, int maxLength) {
		this.minLength = minLength;
		this.maxLength = maxLength;
	}

	public int getMinLength() {
		return minLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	@Override
	public boolean isValid(Object value) {
		if (value instanceof byte[]) {
			int length = ((byte[])value).length;
			return length >= minLength && length <= maxLength;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return minLength + maxLength;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ByteArrayLengthMibConstraint && ((ByteArrayLengthMibConstraint)o).minLength == this.minLength
				&& ((ByteArrayLengthMibConstraint)o).maxLength == this.maxLength;
	}
}
