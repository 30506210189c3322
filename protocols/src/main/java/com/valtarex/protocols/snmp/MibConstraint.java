package com.valtarex.protocols.snmp;

/**
 * A rule that the value of a MIB object must keep.
 */
public interface MibConstraint {

	/**
	 * @param    value - value to check.
	 * @return   <code>true</code> if the value keeps the rule.
	 */
	public boolean isValid(Object value);
}
