/*
 * Stand-in for the MIB parser "mibble", which no package registry serves: only the members that
 * 006_mibCompile calls, with the parsing handed to jsmiparser (README.md, Stand-ins).
 */
package net.percederberg.mibble.snmp;

import java.util.List;

import net.percederberg.mibble.MibType;

public class SnmpObjectType extends MibType {

    private final MibType syntax;

    private final String access;

    private final String status;

    private final String description;

    private final List<SnmpIndex> index;

    public SnmpObjectType(MibType syntax, String access, String status, String description, List<SnmpIndex> index) {
        super("OBJECT-TYPE", null, null);
        this.syntax = syntax;
        this.access = access;
        this.status = status;
        this.description = description;
        this.index = index;
    }

    public MibType getSyntax() {
        return syntax;
    }

    public String getAccess() {
        return access;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public List<SnmpIndex> getIndex() {
        return index;
    }
}
