/*
 * Stand-in for the MIB parser "mibble", which no package registry serves: only the members that
 * 006_mibCompile calls, with the parsing handed to jsmiparser (README.md, Stand-ins).
 */
package net.percederberg.mibble;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jsmiparser.smi.SmiIndex;
import org.jsmiparser.smi.SmiNamedNumber;
import org.jsmiparser.smi.SmiNotificationType;
import org.jsmiparser.smi.SmiObjectType;
import org.jsmiparser.smi.SmiOidValue;
import org.jsmiparser.smi.SmiPrimitiveType;
import org.jsmiparser.smi.SmiRange;
import org.jsmiparser.smi.SmiRow;
import org.jsmiparser.smi.SmiSymbol;
import org.jsmiparser.smi.SmiTable;
import org.jsmiparser.smi.SmiTrapType;
import org.jsmiparser.smi.SmiType;
import org.jsmiparser.smi.SmiVariable;

import net.percederberg.mibble.snmp.SnmpIndex;
import net.percederberg.mibble.snmp.SnmpNotificationType;
import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.snmp.SnmpTrapType;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.type.SizeConstraint;
import net.percederberg.mibble.type.StringType;
import net.percederberg.mibble.value.NumberValue;
import net.percederberg.mibble.value.ObjectIdentifierValue;

/**
 * One MIB module read from a file, with its symbols in the order of the module.
 */
public class Mib {

    private static final List<String> BUILT_IN_TYPES = Arrays.asList("INTEGER", "OCTET STRING", "OBJECT IDENTIFIER", "BITS");

    private final String name;

    private final File file;

    private final List<MibSymbol> symbols = new ArrayList<>();

    private MibValueSymbol rootSymbol;

    Mib(org.jsmiparser.smi.SmiModule module, File file) {
        this.name = module.getId();
        this.file = file;
        int rootLength = Integer.MAX_VALUE;
        for (SmiSymbol symbol : module.getSymbols()) {
            if (symbol instanceof SmiOidValue && ((SmiOidValue) symbol).getNode() != null) {
                SmiOidValue oidValue = (SmiOidValue) symbol;
                MibValueSymbol valueSymbol = toValueSymbol(oidValue);
                symbols.add(valueSymbol);
                // the root is the symbol nearest to the top of the OID tree
                if (oidValue.getOid().length < rootLength) {
                    rootLength = oidValue.getOid().length;
                    rootSymbol = valueSymbol;
                }
            } else if (symbol instanceof SmiTrapType) {
                SmiTrapType trap = (SmiTrapType) symbol;
                symbols.add(new MibValueSymbol(trap.getId(), new SnmpTrapType(),
                        new NumberValue(BigInteger.valueOf(trap.getSpecificType())), false, false, false, false));
            } else if (symbol instanceof SmiType) {
                symbols.add(new MibTypeSymbol(symbol.getId()));
            }
        }
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public MibValueSymbol getRootSymbol() {
        return rootSymbol;
    }

    public Collection<MibSymbol> getAllSymbols() {
        return symbols;
    }

    private static MibValueSymbol toValueSymbol(SmiOidValue value) {
        ObjectIdentifierValue oid = new ObjectIdentifierValue(value.getNode());
        MibType type;
        if (value instanceof SmiObjectType) {
            type = toObjectType((SmiObjectType) value);
        } else if (value instanceof SmiNotificationType) {
            ArrayList<MibValue> objects = new ArrayList<>();
            for (SmiVariable variable : ((SmiNotificationType) value).getObjects()) {
                objects.add(new ObjectIdentifierValue(variable.getNode()));
            }
            type = new SnmpNotificationType(objects);
        } else {
            type = new MibType("OBJECT IDENTIFIER", new MibTypeTag(0, 6), null);
        }
        boolean column = value instanceof SmiVariable && ((SmiVariable) value).isColumn();
        boolean scalar = value instanceof SmiVariable && ((SmiVariable) value).isScalar();
        return new MibValueSymbol(value.getId(), type, oid, value instanceof SmiTable, value instanceof SmiRow,
                column, scalar);
    }

    private static SnmpObjectType toObjectType(SmiObjectType object) {
        MibType syntax;
        List<SnmpIndex> index = new ArrayList<>();
        if (object instanceof SmiTable) {
            syntax = new MibType("SEQUENCE OF", new MibTypeTag(0, 16), null);
        } else if (object instanceof SmiRow) {
            syntax = new MibType("SEQUENCE", new MibTypeTag(0, 16), null);
            // a row that AUGMENTS another has no INDEX of its own
            if (((SmiRow) object).getIndexes() != null) {
                for (SmiIndex smiIndex : ((SmiRow) object).getIndexes()) {
                    index.add(new SnmpIndex(new ObjectIdentifierValue(smiIndex.getColumn().getNode())));
                }
            }
        } else {
            syntax = toSyntax(object.getType());
        }
        String access = object.getAccessAll() == null ? "" : object.getAccessAll().toString();
        String status = object.getStatus() == null ? "" : object.getStatus().toString();
        return new SnmpObjectType(syntax, access, status, object.getDescription(), index);
    }

    private static MibType toSyntax(SmiType type) {
        if (type == null) {
            return new MibType("", null, null);
        }
        MibTypeSymbol reference = null;
        List<SmiNamedNumber> namedNumbers = null;
        List<SmiRange> sizes = null;
        // walk from the declared type down to its base: the first named one is the reference
        for (SmiType t = type; t != null; t = t.getBaseType()) {
            if (reference == null && t.getId() != null && !BUILT_IN_TYPES.contains(t.getId())) {
                reference = new MibTypeSymbol(t.getId());
            }
            if (namedNumbers == null && t.getEnumValues() != null) {
                namedNumbers = t.getEnumValues();
            }
            if (sizes == null && t.getSizeConstraints() != null) {
                sizes = t.getSizeConstraints();
            }
        }
        SmiPrimitiveType primitive = type.getPrimitiveType();
        if (primitive == null) {
            return new MibType(type.getId() == null ? "" : type.getId(), null, reference);
        }
        switch (primitive) {
            case OCTET_STRING:
            case IP_ADDRESS:
            case OPAQUE:
                SizeConstraint size = null;
                if (sizes != null) {
                    List<String> ranges = new ArrayList<>();
                    for (SmiRange range : sizes) {
                        ranges.add(range.isSingle() ? range.getMinValue().toString()
                                : range.getMinValue() + ".." + range.getMaxValue());
                    }
                    size = new SizeConstraint("(" + String.join(" | ", ranges) + ")");
                }
                return new StringType(tagOf(primitive), reference, size);
            case OBJECT_IDENTIFIER:
                return new MibType("OBJECT IDENTIFIER", tagOf(primitive), reference);
            case BITS:
                return new MibType("BITS", tagOf(primitive), reference);
            default:
                List<MibValueSymbol> symbols = new ArrayList<>();
                if (namedNumbers != null) {
                    for (SmiNamedNumber number : namedNumbers) {
                        symbols.add(new MibValueSymbol(number.getId(), null, new NumberValue(number.getValue()),
                                false, false, false, false));
                    }
                }
                return new IntegerType(tagOf(primitive), reference, symbols.toArray(new MibValueSymbol[0]));
        }
    }

    private static MibTypeTag tagOf(SmiPrimitiveType primitive) {
        switch (primitive) {
            case OCTET_STRING:
                return new MibTypeTag(0, 4);
            case BITS:
                return new MibTypeTag(0, 3);
            case OBJECT_IDENTIFIER:
                return new MibTypeTag(0, 6);
            case IP_ADDRESS:
                return new MibTypeTag(1, 0);
            case COUNTER_32:
                return new MibTypeTag(1, 1);
            case GAUGE_32:
            case UNSIGNED_32:
                return new MibTypeTag(1, 2);
            case TIME_TICKS:
                return new MibTypeTag(1, 3);
            case OPAQUE:
                return new MibTypeTag(1, 4);
            case COUNTER_64:
                return new MibTypeTag(1, 6);
            default:
                return new MibTypeTag(0, 2);
        }
    }
}
