/*
 * Stand-in for the SNMP status kinds of the Mibble MIB parser library, which no package registry serves.
 * Only the members this project calls.
 */
package net.percederberg.mibble.snmp;

public final class SnmpStatus {

    public static final SnmpStatus MANDATORY = new SnmpStatus();

    public static final SnmpStatus OPTIONAL = new SnmpStatus();

    public static final SnmpStatus CURRENT = new SnmpStatus();

    public static final SnmpStatus DEPRECATED = new SnmpStatus();

    public static final SnmpStatus OBSOLETE = new SnmpStatus();

    private SnmpStatus() {
    }
}
