/*
 * Stand-in for the SEQUENCE OF type of the Mibble MIB parser library, which no package registry serves.
 * Only the members this project calls: the syntax of a table, which has no constraint in SMI.
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;

import org.jsmiparser.smi.SmiMib;
import org.jsmiparser.smi.SmiType;

public class SequenceOfType extends MibType {

    public SequenceOfType(SmiType smiType, SmiMib smiMib) {
        super(smiType, smiMib);
    }

    public Constraint getConstraint() {
        return null;
    }
}
