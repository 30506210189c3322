/*
 * Stand-in for the SEQUENCE type of the Mibble MIB parser library, which no package registry serves:
 * the syntax of a table entry.
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;

import org.jsmiparser.smi.SmiMib;
import org.jsmiparser.smi.SmiType;

public class SequenceType extends MibType {

    public SequenceType(SmiType smiType, SmiMib smiMib) {
        super(smiType, smiMib);
    }
}
