/*
 * Stand-in for the constraint interface of the Mibble MIB parser library, which no package registry serves.
 */
package net.percederberg.mibble.type;

public interface Constraint {
}
