package com.drarano.dview8.probe.model.topology;

import com.drarano.dview8.common.model.credit.Credit;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A device answering SNMP during discovery, with the credit that worked for it.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class IpCredit {
    private String ip;//设备IP
    private String soid;//sysObjectId
    /**
     * Equality compares all four fields, so one IP with a different credit counts as a different
     * entry.
     */
    private String deviceId;//设备ID (MAC)
    private Credit credit;//可用的SNMP凭证
}
