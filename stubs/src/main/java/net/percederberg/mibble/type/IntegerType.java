/*
 * Stand-in for the MIB parser "mibble", which no package registry serves: only the members that
 * 006_mibCompile calls, with the parsing handed to jsmiparser (README.md, Stand-ins).
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;
import net.percederberg.mibble.MibTypeTag;
import net.percederberg.mibble.MibValueSymbol;

public class IntegerType extends MibType {

    private final MibValueSymbol[] symbols;

    public IntegerType(MibTypeTag tag, MibTypeSymbol referenceSymbol, MibValueSymbol[] symbols) {
        super("INTEGER", tag, referenceSymbol);
        this.symbols = symbols;
    }

    public boolean hasSymbols() {
        return symbols.length > 0;
    }

    /**
     * The named numbers of an enumerated INTEGER, e.g. up(1), down(2).
     */
    public MibValueSymbol[] getAllSymbols() {
        return symbols;
    }
}
