/*
 * Receive and transmit packet counts as text, with a creation time.
 */
package com.drarano.dview8.common.model.report;

import lombok.Data;

@Data
public class WirelessPacketData {
    private String id;
    private long createTime;
    private String rxPackets;
    private String txPackets;
}
