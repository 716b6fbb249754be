/*
 * Serializable request for an immediate SNMP operation, holding the credential, target IP,
 * command, OIDs, value syntax, value to set and variable bindings.
 */
package com.drarano.dview8.common.model.mib;

import com.drarano.dview8.common.model.credit.Credit;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SnmpImmediate implements Serializable {
    private static final long serialVersionUID = 1L;

    private Credit credit;

    private String inputCommand;

    private String inputOid;

    private String walkOid;

    private String syntax;

    private String dstIp;

    private String setValue;

    /**
     * For Java serialization to succeed, both the list and its VariableBind elements must be
     * serializable.
     */
    private List<VariableBind> inputVbList;
    private String networkId;
}
