/*
 * Wireless client report row with lombok accessors and both constructors; speeds and traffic
 * counters are text, while connection time is a Long.
 */
package com.drarano.dview8.common.model.report;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class WirelessClientData {
    private String mac;
    private String ssid;
    private String associatedAP;
    private String authenticatedTime;
    private Long connectionTime;
    private String rXSpeed;
    private String tXSpeed;
    private String rX;
    private String tX;
}
