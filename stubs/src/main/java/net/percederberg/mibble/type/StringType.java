/*
 * Stand-in for the string type of the Mibble MIB parser library, which no package registry serves.
 * Only the members this project calls: the size constraint of a string type parsed by jsmiparser.
 */
package net.percederberg.mibble.type;

import java.util.List;

import net.percederberg.mibble.MibType;

import org.jsmiparser.smi.SmiMib;
import org.jsmiparser.smi.SmiRange;
import org.jsmiparser.smi.SmiType;

public class StringType extends MibType {

    public StringType(SmiType smiType, SmiMib smiMib) {
        super(smiType, smiMib);
    }

    public Constraint getConstraint() {
        List<SmiRange> ranges = getRanges(true);
        return (ranges == null) ? null : new SizeConstraint(ranges);
    }
}
