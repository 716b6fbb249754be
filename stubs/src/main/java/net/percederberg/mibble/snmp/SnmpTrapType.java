/*
 * Stand-in for the MIB parser "mibble", which no package registry serves: only the members that
 * 006_mibCompile calls, with the parsing handed to jsmiparser (README.md, Stand-ins).
 */
package net.percederberg.mibble.snmp;

import net.percederberg.mibble.MibType;

/**
 * An SMIv1 TRAP-TYPE; its value is a number, not an OID.
 */
public class SnmpTrapType extends MibType {

    public SnmpTrapType() {
        super("TRAP-TYPE", null, null);
    }
}
