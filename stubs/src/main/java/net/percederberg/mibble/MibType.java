/*
 * Stand-in for the MIB parser "mibble", which no package registry serves: only the members that
 * 006_mibCompile calls, with the parsing handed to jsmiparser (README.md, Stand-ins).
 */
package net.percederberg.mibble;

public class MibType {

    private final String name;

    private final MibTypeTag tag;

    private final MibTypeSymbol referenceSymbol;

    public MibType(String name, MibTypeTag tag, MibTypeSymbol referenceSymbol) {
        this.name = name;
        this.tag = tag;
        this.referenceSymbol = referenceSymbol;
    }

    public String getName() {
        return name;
    }

    public MibTypeTag getTag() {
        return tag;
    }

    public boolean hasTag(int category, int value) {
        return tag != null && tag.equals(category, value);
    }

    /**
     * The named type this one was declared through (e.g. DisplayString), or null.
     */
    public MibTypeSymbol getReferenceSymbol() {
        return referenceSymbol;
    }
}
