/*
 * Lombok data bean carrying SNMP OID entries as string-to-string maps, an OID expression with its
 * monitor value type, and the device IP, network area ID and credential for the device.
 */
package com.drarano.dview8.webapi.dto.input.monitor;

import com.drarano.dview8.common.model.credit.Credit;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MonitorExpressionInDto {

    @Transient
    private static final long serialVersionUID = 5954584095941564584L;

    private List<Map<String,String>> snmpOidList;

    private String oidExpression;

    private String monitorValueType;

    private Credit credit;

    private String deviceIp;

    private String networkId;
}
