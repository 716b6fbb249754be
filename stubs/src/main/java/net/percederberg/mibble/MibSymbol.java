/*
 * Stand-in for the MIB parser "mibble", which no package registry serves: only the members that
 * 006_mibCompile calls, with the parsing handed to jsmiparser (README.md, Stand-ins).
 */
package net.percederberg.mibble;

public abstract class MibSymbol {

    private final String name;

    protected MibSymbol(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
