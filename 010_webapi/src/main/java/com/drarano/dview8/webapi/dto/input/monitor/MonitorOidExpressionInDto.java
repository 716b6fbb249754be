/*
 * Lombok data bean carrying SNMP OID entries as string maps, an OID expression, its monitor value
 * type and an item name.
 */
package com.drarano.dview8.webapi.dto.input.monitor;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MonitorOidExpressionInDto {

    private List<Map<String,String>> snmpOidList;

    private String oidExpression;

    private String monitorValueType;

    private String itemName;
}
