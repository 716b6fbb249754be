package com.drarano.dview8.probe.model.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One OID to read for a monitor template and how to read it. Equality covers all three fields,
 * so a set of these drops repeated OIDs.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SnmpOidAccess {
    private String oid;//OID
    private String syntax;//值类型
    /**
     * Part of equality, so the same OID read both as single and as table value stays twice in a
     * set.
     */
    private String accessMethod;//SingleValue 或 TableValue
}
