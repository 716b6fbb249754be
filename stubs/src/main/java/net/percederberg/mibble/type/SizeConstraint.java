/*
 * Stand-in for the MIB parser "mibble", which no package registry serves: only the members that
 * 006_mibCompile calls, with the parsing handed to jsmiparser (README.md, Stand-ins).
 */
package net.percederberg.mibble.type;

/**
 * A SIZE constraint, e.g. (0..255) or (6 | 8).
 */
public class SizeConstraint implements Constraint {

    private final String text;

    public SizeConstraint(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
