/*
 * Stand-in for the OBJECT-TYPE macro type of the Mibble MIB parser library, which no package registry
 * serves. Only the members this project calls. It reads an object type parsed by jsmiparser
 * (org.jsmiparser): access, status, description, index columns and syntax.
 */
package net.percederberg.mibble.snmp;

import java.util.ArrayList;
import java.util.EnumSet;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.type.SequenceOfType;
import net.percederberg.mibble.type.SequenceType;
import net.percederberg.mibble.type.StringType;
import net.percederberg.mibble.value.ObjectIdentifierValue;

import org.jsmiparser.smi.AccessAll;
import org.jsmiparser.smi.SmiIndex;
import org.jsmiparser.smi.SmiObjectType;
import org.jsmiparser.smi.SmiPrimitiveType;
import org.jsmiparser.smi.SmiRow;
import org.jsmiparser.smi.SmiTable;
import org.jsmiparser.smi.SmiVariable;
import org.jsmiparser.smi.StatusAll;

public class SnmpObjectType extends MibType {

    private static final EnumSet<SmiPrimitiveType> INTEGERS = EnumSet.of(SmiPrimitiveType.INTEGER,
            SmiPrimitiveType.INTEGER_32, SmiPrimitiveType.ENUM, SmiPrimitiveType.COUNTER_32,
            SmiPrimitiveType.GAUGE_32, SmiPrimitiveType.UNSIGNED_32, SmiPrimitiveType.TIME_TICKS,
            SmiPrimitiveType.COUNTER_64);

    private static final EnumSet<SmiPrimitiveType> STRINGS = EnumSet.of(SmiPrimitiveType.OCTET_STRING,
            SmiPrimitiveType.IP_ADDRESS, SmiPrimitiveType.OPAQUE);

    private final SmiObjectType object;

    public SnmpObjectType(SmiObjectType object) {
        super(object.getType(), object.getModule().getMib());
        this.object = object;
    }

    public SnmpAccess getAccess() {
        AccessAll access = object.getAccessAll();
        if (access == AccessAll.READ_ONLY) {
            return SnmpAccess.READ_ONLY;
        }
        if (access == AccessAll.READ_WRITE) {
            return SnmpAccess.READ_WRITE;
        }
        if (access == AccessAll.WRITE_ONLY) {
            return SnmpAccess.WRITE_ONLY;
        }
        if (access == AccessAll.READ_CREATE) {
            return SnmpAccess.READ_CREATE;
        }
        return null;
    }

    public String getDescription() {
        return object.getDescription();
    }

    public SnmpStatus getStatus() {
        StatusAll status = object.getStatus();
        if (status == StatusAll.MANDATORY) {
            return SnmpStatus.MANDATORY;
        }
        if (status == StatusAll.OPTIONAL) {
            return SnmpStatus.OPTIONAL;
        }
        if (status == StatusAll.CURRENT) {
            return SnmpStatus.CURRENT;
        }
        if (status == StatusAll.DEPRECATED) {
            return SnmpStatus.DEPRECATED;
        }
        if (status == StatusAll.OBSOLETE) {
            return SnmpStatus.OBSOLETE;
        }
        return null;
    }

    /**
     * @return the index columns of a table entry, as OID values; empty for other objects
     */
    public ArrayList<ObjectIdentifierValue> getIndex() {
        ArrayList<ObjectIdentifierValue> index = new ArrayList<ObjectIdentifierValue>();
        if (object instanceof SmiRow) {
            for (SmiIndex smiIndex : ((SmiRow) object).getIndexes()) {
                index.add(new ObjectIdentifierValue(smiIndex.getColumn().getNode()));
            }
        }
        return index;
    }

    public MibType getSyntax() {
        if (object instanceof SmiTable) {
            return new SequenceOfType(smiType, smiMib);
        }
        if (object instanceof SmiRow) {
            return new SequenceType(smiType, smiMib);
        }
        if (object instanceof SmiVariable) {
            SmiPrimitiveType primitive = ((SmiVariable) object).getPrimitiveType();
            if (INTEGERS.contains(primitive)) {
                return new IntegerType(smiType, smiMib);
            }
            if (STRINGS.contains(primitive)) {
                return new StringType(smiType, smiMib);
            }
        }
        // Syntaxes outside the two sets, such as OBJECT IDENTIFIER or BITS, come back as a plain
        // MibType in this stub, unlike Mibble, which has ObjectIdentifierType and BitSetType for
        // them.
        return new MibType(smiType, smiMib);
    }
}
