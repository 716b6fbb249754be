/*
 * Stand-in for the MIB parser "mibble", which no package registry serves: only the members that
 * 006_mibCompile calls, with the parsing handed to jsmiparser (README.md, Stand-ins).
 */
package net.percederberg.mibble.type;

/**
 * A single allowed value, e.g. (4).
 */
public class ValueConstraint implements Constraint {

    private final String text;

    public ValueConstraint(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
