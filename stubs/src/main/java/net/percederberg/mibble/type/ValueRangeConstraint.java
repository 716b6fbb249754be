/*
 * Stand-in for the MIB parser "mibble", which no package registry serves: only the members that
 * 006_mibCompile calls, with the parsing handed to jsmiparser (README.md, Stand-ins).
 */
package net.percederberg.mibble.type;

/**
 * A single range of values, e.g. (1..10).
 */
public class ValueRangeConstraint implements Constraint {

    private final String text;

    public ValueRangeConstraint(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
