/*
 * Pairs an SNMP ping type with its result text; no collection mapping.
 */
package com.drarano.dview8.common.model.maintenance;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SnmpResult {

    private String pingType;

    private String result;

}
