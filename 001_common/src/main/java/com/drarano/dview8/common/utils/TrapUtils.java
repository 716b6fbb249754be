package com.drarano.dview8.common.utils;

import java.util.HashMap;
import java.util.Map;

import com.drarano.dview8.common.constant.DViewConstant;

/**
 * The generic trap types of SNMPv1 (RFC 1157) and the SNMPv2 trap OIDs that stand for them
 * (RFC 3418, snmpTraps 1.3.6.1.6.3.1.1.5.1 - 6).
 */
public class TrapUtils {

    /**
     * The trailing dot lets a suffix from 1 to 6 be appended directly.
     */
    private static final String SNMP_TRAPS = "1.3.6.1.6.3.1.1.5.";

    /**
     * Index i is SNMPv1 generic trap number i, and its SNMPv2 OID ends in i + 1. Enterprise
     * specific (6) has no OID.
     */
    private static final String[] GENERIC_TYPES = { DViewConstant.TrapType.COLDSTART,
            DViewConstant.TrapType.WARMSTART, DViewConstant.TrapType.LINKDOWN, DViewConstant.TrapType.LINKUP,
            DViewConstant.TrapType.AUTHENTICATIONFAILURE, DViewConstant.TrapType.EGPNEIGHBORLOSS,
            DViewConstant.TrapType.ENTERPRISESPECIFIC };

    /**
     * The generic type name of a trap OID: one of the six standard traps, else EnterpriseSpecific.
     */
    public static String getGenericType(String trapOid) {
        if (!Utils.isEmpty(trapOid)) {
            // A leading dot is accepted, so ".1.3.6.1.6.3.1.1.5.3" matches as well.
            String oid = trapOid.startsWith(".") ? trapOid.substring(1) : trapOid;
            for (int i = 0; i < 6; i++) {
                if (oid.equals(SNMP_TRAPS + (i + 1))) {
                    return GENERIC_TYPES[i];
                }
            }
        }
        return DViewConstant.TrapType.ENTERPRISESPECIFIC;
    }

    /**
     * An SNMPv1 generic trap number (0-6): "genericType" its name, "trapOid" the SNMPv2 trap OID
     * (none for 6, enterprise specific).
     */
    public static Map<String, String> parseGeneric(int generic) {
        Map<String, String> rs = new HashMap<>();
        // 6 and any out-of-range number both give EnterpriseSpecific with a null trapOid. E.g. 2
        // gives GENERIC_TYPES[2] and "1.3.6.1.6.3.1.1.5.3".
        if (generic >= 0 && generic < 6) {
            rs.put("genericType", GENERIC_TYPES[generic]);
            rs.put("trapOid", SNMP_TRAPS + (generic + 1));
        } else {
            rs.put("genericType", DViewConstant.TrapType.ENTERPRISESPECIFIC);
            rs.put("trapOid", null);
        }
        return rs;
    }
}
