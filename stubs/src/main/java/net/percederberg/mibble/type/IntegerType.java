/*
 * Stand-in for the integer type of the Mibble MIB parser library, which no package registry serves.
 * Only the members this project calls: the named numbers and value ranges of an integer type parsed
 * by jsmiparser (org.jsmiparser).
 */
package net.percederberg.mibble.type;

import java.util.ArrayList;
import java.util.List;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibValueSymbol;

import org.jsmiparser.smi.SmiMib;
import org.jsmiparser.smi.SmiNamedNumber;
import org.jsmiparser.smi.SmiRange;
import org.jsmiparser.smi.SmiType;

public class IntegerType extends MibType {

    public IntegerType(SmiType smiType, SmiMib smiMib) {
        super(smiType, smiMib);
    }

    /**
     * @return the named numbers of this type or of its nearest base type that has any
     */
    public MibValueSymbol[] getAllSymbols() {
        for (SmiType type = smiType; type != null; type = type.getBaseType()) {
            List<SmiNamedNumber> numbers = type.getEnumValues();
            if (numbers != null) {
                MibValueSymbol[] symbols = new MibValueSymbol[numbers.size()];
                for (int i = 0; i < symbols.length; i++) {
                    symbols[i] = new MibValueSymbol(numbers.get(i).getId(), numbers.get(i).getValue());
                }
                return symbols;
            }
        }
        return new MibValueSymbol[0];
    }

    public Constraint getConstraint() {
        List<SmiRange> ranges = getRanges(false);
        if (ranges == null) {
            return null;
        }
        ArrayList<Constraint> constraints = SizeConstraint.toConstraints(ranges);
        return (constraints.size() == 1) ? constraints.get(0) : new CompoundConstraint(constraints);
    }
}
