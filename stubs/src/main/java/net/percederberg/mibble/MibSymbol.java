/*
 * Stand-in for the symbol base class of the Mibble MIB parser library, which no package registry serves.
 * Only the members this project calls.
 */
package net.percederberg.mibble;

public abstract class MibSymbol {

    private final String name;

    MibSymbol(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
