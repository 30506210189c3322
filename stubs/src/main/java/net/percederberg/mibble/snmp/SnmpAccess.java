/*
 * Stand-in for the SNMP access kinds of the Mibble MIB parser library, which no package registry serves.
 * Only the members this project calls.
 */
package net.percederberg.mibble.snmp;

public final class SnmpAccess {

    public static final SnmpAccess READ_ONLY = new SnmpAccess();

    public static final SnmpAccess READ_WRITE = new SnmpAccess();

    public static final SnmpAccess WRITE_ONLY = new SnmpAccess();

    public static final SnmpAccess READ_CREATE = new SnmpAccess();

    private SnmpAccess() {
    }
}
