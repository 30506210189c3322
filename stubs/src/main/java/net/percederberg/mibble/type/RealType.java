/*
 * Stand-in for the real type of the Mibble MIB parser library, which no package registry serves.
 * SMI has no real numbers, so the loader never produces one; the project only tests for it.
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;

public class RealType extends MibType {

    private RealType() {
        super(null, null);
    }
}
