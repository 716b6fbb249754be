/*
 * Holds one snapshot of ARP and multicast counters plus a list of ManagedAPTraffic entries, built
 * through the full constructor or the no-arg constructor plus the Lombok-generated setters.
 */
package com.drarano.dview8.common.dto.monitor;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.monitor.ManagedAPTraffic;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Date;
import java.util.List;

/**
 * The equals and hashCode methods also cover the inherited DViewDto state, and the traffic list
 * compares entry by entry.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ManagedAPStatisticsDTO extends DViewDto {

    private static final long serialVersionUID = -7456608944842690074L;

    private String id;

    private String switchId;

    private String apId;

    private long filteredArpReqs;

    private double multicastPacketsReceived;

    private long arpReqsFromBcastToUcast;

    private long broadcastedArpReqs;

    /**
     * The list reference is kept as given, without copying or a null check.
     */
    private List<ManagedAPTraffic> walnTraffic;

    private Date createTime;

    private long createTimestamp;



    /**
     * Values are stored unchanged, and createTime is not derived from createTimestamp or checked
     * against it.
     */
    public ManagedAPStatisticsDTO(String id, String switchId, String apId, long filteredArpReqs, double multicastPacketsReceived, long arpReqsFromBcastToUcast, long broadcastedArpReqs, List<ManagedAPTraffic> walnTraffic, Date createTime, long createTimestamp) {
        this.id = id;
        this.switchId = switchId;
        this.apId = apId;
        this.filteredArpReqs = filteredArpReqs;
        this.multicastPacketsReceived = multicastPacketsReceived;
        this.arpReqsFromBcastToUcast = arpReqsFromBcastToUcast;
        this.broadcastedArpReqs = broadcastedArpReqs;
        this.walnTraffic = walnTraffic;
        this.createTime = createTime;
        this.createTimestamp = createTimestamp;
    }

    /**
     * Leaves the references null and the numbers at zero until the setters are called.
     */
    public ManagedAPStatisticsDTO() {
    }
}
