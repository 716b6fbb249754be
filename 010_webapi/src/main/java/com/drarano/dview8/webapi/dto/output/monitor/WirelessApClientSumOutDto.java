/*
 * Lombok data holder for a device id, AP name, client count and IP, with no-arg and all-args
 * constructors.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class WirelessApClientSumOutDto {
    /**
     * The all-args constructor takes fields in this declared order, so reordering them changes its
     * signature.
     */
    private String deviceId;
    private String apName;
    private Long clientSum;
    private String ip;

}
