package com.valtarex.protocols.snmp;

/**
 * This class validates 32-bit integer values against an inclusive range.
 */
public class IntRangeMibConstraint implements MibConstraint {
	private int low;
	private int high;
	
	/**
	 * Constructor.
	 * 
	 * @param    low - Minimum value of an acceptable 32-bit integer.
	 * @param    high - Maximum value of an acceptable 32-bit integer.
	 */
	public IntRangeMibConstraint(int low, int high) {
		this.low = low;
		this.high = high;
	}
	
	public int getLow() {
		return low;
	}
	
	public int getHigh() {
		return high;
	}

	@Override
	public boolean isValid(Object value) {
		if (value instanceof String) {
			try {
				int x = Integer.parseInt((String)value);
				return x >= low && x <= high;
			}
			catch (NumberFormatException ex) {
				if(!AbstractMibAccess.stopRequested )
					return false;
			}
		}
		if (value instanceof Number) {
			return ((Number)value).intValue() >= low &&
					((Number)value).intValue() <= high;
		}
		return false;
	}

	/**
	 * Returns the <code>int</code> sum of low: and 
	 * high: values which represent the acceptable
	 * range for a 32-bit integer.
	 * 
	 * @return    <code>int</code> sum of low: and high: values.
	 */
	@Override
	public int hashCode() {
		return low + high;
	}
	
	/**
	 * Compares the <code>this</code> IntRangeMibConstraint
	 * with the supplied <code>Object</code> IntRangeMibConstraint.
	 * 
	 * @param    o - <code>Object</code> IntRangeMibConstraint to compare.
	 * @return   <code>true</code> if both IntRangeMibConstraint 
	 * objects have the same low and high values.
	 * 
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof IntRangeMibConstraint && ((IntRangeMibConstraint)o).low == this.low && ((IntRangeMibConstraint)o).high == this.high;
	}
}
