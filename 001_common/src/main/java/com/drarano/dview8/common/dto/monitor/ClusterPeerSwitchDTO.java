/*
 * Describes one peer switch in a cluster: its identity and IP, vendor, software and protocol
 * versions, discovery reason, managed AP count, connection time, a controller flag and the total
 * count of peer switches.
 */
package com.drarano.dview8.common.dto.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ClusterPeerSwitchDTO {

    private String id;
    private String deviceId;
    private String name;
    private String ip;
    private String vendorId;
    private String softwareVersion;
    private String protocolVersion;
    private String discoveryReason;
    private int managedAPCount;
    private String connectionTime;
    private boolean clusterControllerIndicator;
    private long totalPeerSwitches;
}
