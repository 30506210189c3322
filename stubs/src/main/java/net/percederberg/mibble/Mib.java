/*
 * Stand-in for the MIB module of the Mibble MIB parser library, which no package registry serves.
 * Only the members this project calls. It wraps a module parsed by jsmiparser (org.jsmiparser).
 */
package net.percederberg.mibble;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jsmiparser.smi.SmiModule;
import org.jsmiparser.smi.SmiOidValue;
import org.jsmiparser.smi.SmiSymbol;
import org.jsmiparser.smi.SmiType;

public class Mib {

    private final SmiModule module;

    Mib(SmiModule module) {
        this.module = module;
    }

    public String getName() {
        return module.getId();
    }

    /**
     * @return the module's own symbols in order: OID values, then types, as the parser lists them
     */
    public Collection<MibSymbol> getAllSymbols() {
        List<MibSymbol> symbols = new ArrayList<MibSymbol>();
        for (SmiSymbol symbol : module.getSymbols()) {
            if (symbol instanceof SmiOidValue) {
                symbols.add(new MibValueSymbol((SmiOidValue) symbol));
            } else if (symbol instanceof SmiType) {
                symbols.add(new MibTypeSymbol(symbol.getId()));
            }
        }
        return symbols;
    }
}
