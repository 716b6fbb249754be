/*
 * Stand-in for the MIB parser "mibble", which no package registry serves: only the members that
 * 006_mibCompile calls, with the parsing handed to jsmiparser (README.md, Stand-ins).
 */
package net.percederberg.mibble.value;

import org.jsmiparser.smi.SmiOidNode;

import net.percederberg.mibble.MibValue;

/**
 * One node of the OID tree; its name is that of the symbol defined at it, if any.
 */
public class ObjectIdentifierValue extends MibValue {

    private final SmiOidNode node;

    public ObjectIdentifierValue(SmiOidNode node) {
        this.node = node;
    }

    public ObjectIdentifierValue getParent() {
        SmiOidNode parent = node.getParent();
        // the tree's own root has no number and stands for no OID
        return parent == null || parent.getParent() == null ? null : new ObjectIdentifierValue(parent);
    }

    @Override
    public String getName() {
        return node.getValues().isEmpty() ? null : node.getValues().get(0).getId();
    }

    /**
     * The last number of the OID.
     */
    public int getValue() {
        return node.getValue();
    }

    @Override
    public String toString() {
        return node.getOidStr();
    }
}
