/*
 * Receive and transmit error values as text, with a creation time.
 */
package com.drarano.dview8.common.model.report;

import lombok.Data;

@Data
public class WirelessErrorData {
    private String id;
    private long createTime;
    private String rxError;
    private String txError;
}
