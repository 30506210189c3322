/*
 * Stand-in for the value symbol of the Mibble MIB parser library, which no package registry serves.
 * Only the members this project calls: an OID value of a parsed module (with its OBJECT-TYPE
 * details, if any), or a named number of an enumerated type.
 */
package net.percederberg.mibble;

import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.value.ObjectIdentifierValue;

import org.jsmiparser.smi.SmiObjectType;
import org.jsmiparser.smi.SmiOidValue;

public class MibValueSymbol extends MibSymbol {

    private final Object value;

    private final Mib mib;

    private final MibType type;

    MibValueSymbol(SmiOidValue symbol) {
        super(symbol.getId());
        value = new ObjectIdentifierValue(symbol.getNode());
        mib = new Mib(symbol.getModule());
        type = (symbol instanceof SmiObjectType) ? new SnmpObjectType((SmiObjectType) symbol) : null;
    }

    /**
     * A named number.
     * @param name its name
     * @param value its value
     */
    public MibValueSymbol(String name, Object value) {
        super(name);
        this.value = value;
        mib = null;
        type = null;
    }

    public Object getValue() {
        return value;
    }

    public Mib getMib() {
        return mib;
    }

    public MibType getType() {
        return type;
    }
}
