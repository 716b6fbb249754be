/*
 * Stand-in for the MIB parser "mibble", which no package registry serves: only the members that
 * 006_mibCompile calls, with the parsing handed to jsmiparser (README.md, Stand-ins).
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;
import net.percederberg.mibble.MibTypeTag;

public class StringType extends MibType {

    private final Constraint constraint;

    public StringType(MibTypeTag tag, MibTypeSymbol referenceSymbol, Constraint constraint) {
        super("OCTET STRING", tag, referenceSymbol);
        this.constraint = constraint;
    }

    public Constraint getConstraint() {
        return constraint;
    }
}
