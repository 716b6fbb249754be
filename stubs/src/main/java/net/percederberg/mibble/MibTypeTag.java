/*
 * Stand-in for the MIB parser "mibble", which no package registry serves: only the members that
 * 006_mibCompile calls, with the parsing handed to jsmiparser (README.md, Stand-ins).
 */
package net.percederberg.mibble;

/**
 * An ASN.1 tag: category 0 is UNIVERSAL, 1 is APPLICATION.
 */
public class MibTypeTag {

    private final int category;

    private final int value;

    public MibTypeTag(int category, int value) {
        this.category = category;
        this.value = value;
    }

    public boolean equals(int category, int value) {
        return this.category == category && this.value == value;
    }

    @Override
    public String toString() {
        // Any nonzero category prints as APPLICATION here, though ASN.1 also has context-specific
        // and private tag classes.
        return "[" + (category == 0 ? "UNIVERSAL " : "APPLICATION ") + value + "]";
    }
}
