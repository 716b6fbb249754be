/*
 * Records cluster information for a device: the cluster id, the clusterMatser value, a list of
 * ClusterPeerSwitch entries and a creation time.
 */
package com.drarano.dview8.common.dto.monitor;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.monitor.ClusterPeerSwitch;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Date;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ClusterInfoDTO extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String id;
    private String deviceId;
    private String clusterId;
    private String clusterMatser;
    /**
     * Holds the model type ClusterPeerSwitch, not the ClusterPeerSwitchDTO in this package.
     */
    private List<ClusterPeerSwitch> switchs;
    private Date createTime;
    private long createTimestamp;
}
