/*
 * Pairs a device and SSID with a Long total; the Lombok all-arguments constructor follows this
 * field order.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class WirelessSSIDClientSumOutDto {
    private String deviceId;
    private String ssidName;
    private String ssid;
    private Long clientSum;
}
