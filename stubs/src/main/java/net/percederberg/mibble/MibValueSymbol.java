/*
 * Stand-in for the MIB parser "mibble", which no package registry serves: only the members that
 * 006_mibCompile calls, with the parsing handed to jsmiparser (README.md, Stand-ins).
 */
package net.percederberg.mibble;

import net.percederberg.mibble.value.ObjectIdentifierValue;

/**
 * A named value of a MIB: an OID assignment (OBJECT-TYPE, NOTIFICATION-TYPE, ...) or a named
 * number of an enumerated INTEGER.
 */
public class MibValueSymbol extends MibSymbol {

    private final MibType type;

    private final MibValue value;

    private final boolean table;

    private final boolean tableRow;

    private final boolean tableColumn;

    private final boolean scalar;

    public MibValueSymbol(String name, MibType type, MibValue value, boolean table, boolean tableRow,
                          boolean tableColumn, boolean scalar) {
        super(name);
        this.type = type;
        this.value = value;
        this.table = table;
        this.tableRow = tableRow;
        this.tableColumn = tableColumn;
        this.scalar = scalar;
    }

    public MibType getType() {
        return type;
    }

    public MibValue getValue() {
        return value;
    }

    /**
     * The OID of this symbol, or null when its value is not an OID.
     */
    public ObjectIdentifierValue getOid() {
        return value instanceof ObjectIdentifierValue ? (ObjectIdentifierValue) value : null;
    }

    public boolean isTable() {
        return table;
    }

    public boolean isTableRow() {
        return tableRow;
    }

    public boolean isTableColumn() {
        return tableColumn;
    }

    public boolean isScalar() {
        return scalar;
    }
}
