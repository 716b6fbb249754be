/*
 * Stand-in for the MIB parser "mibble", which no package registry serves: only the members that
 * 006_mibCompile calls, with the parsing handed to jsmiparser (README.md, Stand-ins).
 */
package net.percederberg.mibble.snmp;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibValue;

/**
 * One INDEX entry of a table row: the column it names.
 */
public class SnmpIndex {

    private final MibValue value;

    public SnmpIndex(MibValue value) {
        this.value = value;
    }

    public MibValue getValue() {
        return value;
    }

    public MibType getType() {
        return null;
    }
}
