/*
 * Plain Lombok bean describing one peer switch in a cluster; the all-args constructor takes its
 * nine fields in declaration order, from ip to totalPeerSwitches.
 */
package com.drarano.dview8.common.model.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ClusterPeerSwitch {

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
