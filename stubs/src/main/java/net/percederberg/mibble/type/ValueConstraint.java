/*
 * Stand-in for the single value constraint of the Mibble MIB parser library, which no package registry
 * serves. Only the members this project calls.
 */
package net.percederberg.mibble.type;

import org.jsmiparser.smi.SmiRange;

public class ValueConstraint implements Constraint {

    private final SmiRange range;

    ValueConstraint(SmiRange range) {
        this.range = range;
    }

    public Object getValue() {
        return range.getMinValue();
    }
}
