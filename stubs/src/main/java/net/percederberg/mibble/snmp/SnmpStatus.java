/*
 * Stand-in for the SNMP status kinds of the Mibble MIB parser library, which no package registry serves.
 * Only the members this project calls.
 */
package net.percederberg.mibble.snmp;

public final class SnmpStatus {

    public static final SnmpStatus MANDATORY = new SnmpStatus("mandatory");

    public static final SnmpStatus OPTIONAL = new SnmpStatus("optional");

    public static final SnmpStatus CURRENT = new SnmpStatus("current");

    public static final SnmpStatus DEPRECATED = new SnmpStatus("deprecated");

    public static final SnmpStatus OBSOLETE = new SnmpStatus("obsolete");

    private final String name;

    private SnmpStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
