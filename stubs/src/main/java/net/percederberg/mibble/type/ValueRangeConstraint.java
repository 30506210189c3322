/*
 * Stand-in for the value range constraint of the Mibble MIB parser library, which no package registry
 * serves. Only the members this project calls.
 */
package net.percederberg.mibble.type;

import org.jsmiparser.smi.SmiRange;

public class ValueRangeConstraint implements Constraint {

    private final SmiRange range;

    ValueRangeConstraint(SmiRange range) {
        this.range = range;
    }

    public Object getLowerBound() {
        return range.getMinValue();
    }

    public Object getUpperBound() {
        return range.getMaxValue();
    }
}
