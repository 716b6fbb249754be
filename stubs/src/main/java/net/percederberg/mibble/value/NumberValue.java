/*
 * Stand-in for the MIB parser "mibble", which no package registry serves: only the members that
 * 006_mibCompile calls, with the parsing handed to jsmiparser (README.md, Stand-ins).
 */
package net.percederberg.mibble.value;

import java.math.BigInteger;

import net.percederberg.mibble.MibValue;

public class NumberValue extends MibValue {

    private final BigInteger value;

    public NumberValue(BigInteger value) {
        this.value = value;
    }

    @Override
    public String getName() {
        return "Number";
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
