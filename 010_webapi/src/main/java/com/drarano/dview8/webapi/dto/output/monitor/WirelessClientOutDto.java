/*
 * Holds one wireless client's monitoring values as a plain data holder, with Lombok generating
 * accessors, equals, hashCode, toString and both constructors.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class WirelessClientOutDto {
    /**
     * The all-arguments constructor takes these fields in declaration order, so reordering or
     * inserting fields changes its parameter list for every caller.
     */
    private String deviceId;
    private String apId;
    private String ip;
    private String mac;
    private String ssid;
    private String associatedAP;
    private Long authenticatedTime;
    private Long connectionTime;
    private String connectionTimeStr;
    private Double rxPps;
    private String rxPpsUnit;
    private Double txPps;
    private String txPpsUnit;
    private Double rxBps;
    private String rxBpsUnit;
    private Double txBps;
    private String txBpsUnit;
    private String radioInterface;
}
