/*
 * Stand-in for the OID value of the Mibble MIB parser library, which no package registry serves.
 * Only the members this project calls. It wraps a node of the OID tree parsed by jsmiparser.
 */
package net.percederberg.mibble.value;

import org.jsmiparser.smi.SmiOidNode;

public class ObjectIdentifierValue {

    private final SmiOidNode node;

    public ObjectIdentifierValue(SmiOidNode node) {
        this.node = node;
    }

    /**
     * @return the last arc
     */
    public int getValue() {
        return node.getValue();
    }

    /**
     * @return the value one arc up, or null at a top arc such as iso
     */
    public ObjectIdentifierValue getParent() {
        SmiOidNode parent = node.getParent();
        return (parent == null || parent.getParent() == null) ? null : new ObjectIdentifierValue(parent);
    }
}
