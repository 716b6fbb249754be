/*
 * Groups a batch of UdpPacket objects under a single timestamp for the whole batch.
 */
package com.drarano.dview8.common.model.sflow;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import org.springframework.data.annotation.Transient;

@Data
public class UdpPackets implements Serializable {
    @Transient
    private static final long serialVersionUID = -7547963024789146439L;

    private List<UdpPacket> udpPacketList;
    /**
     * A primitive long, so the no-arg constructor leaves it at 0.
     */
    private long timeStamp;

    public UdpPackets() {
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show here.
     */
    public UdpPackets(List<UdpPacket> udpPacketList, long timeStamp) {
        this.udpPacketList = udpPacketList;
        this.timeStamp = timeStamp;
    }
}
