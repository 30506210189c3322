/*
 * Stand-in for the size constraint of the Mibble MIB parser library, which no package registry serves.
 * Only the members this project calls: the allowed sizes, SIZE(...), of a string type parsed by jsmiparser.
 */
package net.percederberg.mibble.type;

import java.util.ArrayList;
import java.util.List;

import org.jsmiparser.smi.SmiRange;

public class SizeConstraint implements Constraint {

    private final ArrayList<Constraint> values;

    SizeConstraint(List<SmiRange> ranges) {
        values = toConstraints(ranges);
    }

    public ArrayList<Constraint> getValues() {
        return values;
    }

    /**
     * @return one ValueConstraint for each single value, one ValueRangeConstraint for each range
     */
    static ArrayList<Constraint> toConstraints(List<SmiRange> ranges) {
        ArrayList<Constraint> constraints = new ArrayList<Constraint>();
        for (SmiRange range : ranges) {
            constraints.add(range.isSingle() ? new ValueConstraint(range) : new ValueRangeConstraint(range));
        }
        return constraints;
    }
}
