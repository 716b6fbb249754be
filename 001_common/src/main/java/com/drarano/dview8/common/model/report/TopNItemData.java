/*
 * Report row pairing one measured value with the device, interface and site it belongs to; Lombok
 * generates accessors and constructors.
 */
package com.drarano.dview8.common.model.report;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopNItemData {
    private Double value;
    private String deviceId;
    /**
     * Primitive, so it reads 0 rather than null when never set.
     */
    private int ifIndex;
    private String ifName;
    private String deviceName;
    private String network;
    private String macAddr;
    private String site;
    private String deviceIP;
}
