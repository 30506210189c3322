/*
 * Stand-in for the type base class of the Mibble MIB parser library, which no package registry serves.
 * Only the members this project calls. It wraps a type parsed by jsmiparser (org.jsmiparser).
 */
package net.percederberg.mibble;

import java.util.List;

import org.jsmiparser.smi.SmiMib;
import org.jsmiparser.smi.SmiModule;
import org.jsmiparser.smi.SmiRange;
import org.jsmiparser.smi.SmiType;

public class MibType {

    /** the parsed type, may be null */
    protected final SmiType smiType;

    /** the parsed modules the type belongs to */
    protected final SmiMib smiMib;

    public MibType(SmiType smiType, SmiMib smiMib) {
        this.smiType = smiType;
        this.smiMib = smiMib;
    }

    /**
     * @return the first named type of a parsed module on the way from this type to its bases, or null;
     *         the parser's built-in types (INTEGER, OCTET STRING, ...) are not in a parsed module
     */
    public MibTypeSymbol getReferenceSymbol() {
        for (SmiType type = smiType; type != null; type = type.getBaseType()) {
            SmiModule module = type.getModule();
            if (type.getId() != null && module != null && module != smiMib.getInternalModule()
                    && smiMib.getModules().contains(module)) {
                return new MibTypeSymbol(type.getId());
            }
        }
        return null;
    }

    /**
     * @param size true for the size constraints, false for the value ranges
     * @return the constraints of this type, or of its nearest base type that has any; null if none has
     */
    protected List<SmiRange> getRanges(boolean size) {
        for (SmiType type = smiType; type != null; type = type.getBaseType()) {
            List<SmiRange> ranges = size ? type.getSizeConstraints() : type.getRangeConstraints();
            if (ranges != null && !ranges.isEmpty()) {
                return ranges;
            }
        }
        return null;
    }
}
