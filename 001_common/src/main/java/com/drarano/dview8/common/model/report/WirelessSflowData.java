/*
 * Receive and transmit speeds as text, with a creation time.
 */
package com.drarano.dview8.common.model.report;

import lombok.Data;

@Data
public class WirelessSflowData {
    private String id;
    private long createTime;
    private String rxSpeed;
    private String txSpeed;
}
