/*
 * Serializable value object for one SNMP PDU: its version, trap identifiers, variable bindings and
 * sender details. Lombok's @Data generates accessors, equals and hashCode.
 */
package com.drarano.dview8.common.model.mib;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PDUMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer type;

    private String snmpVersion;

    private String genericType;

    private String trapOid;

    private List<TrapBindingVariable> contents;

    private Integer genericTrap;
    private String enterprise;
    private Integer specificTrap;
    private String ipAddress;
    private String requestId;
    /**
     * Primitive long, so it is 0 rather than null when unset; the all-args constructor takes
     * fields in this declaration order.
     */
    private long timeTicks;

}
