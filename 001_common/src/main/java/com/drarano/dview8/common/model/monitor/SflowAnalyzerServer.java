/*
 * Lombok data holder for one sFlow receiver: collector address, address type, port, owner and
 * timeout kept as strings, maximum datagram size as a long.
 */
package com.drarano.dview8.common.model.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class SflowAnalyzerServer {
    private String serverId;
    private String ownerName;
    private String timeout;
    private String sFlowRcvrAddressType;
    private String collectorAddress;
    private String collectorPort;
    private long maxDatagramSize;
}
