/*
 * Stand-in for the type symbol of the Mibble MIB parser library, which no package registry serves.
 * Only the members this project calls: a named type of a parsed module.
 */
package net.percederberg.mibble;

public class MibTypeSymbol extends MibSymbol {

    MibTypeSymbol(String name) {
        super(name);
    }
}
