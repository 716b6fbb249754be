/*
 * Lombok data holder pairing a device with a radio; the constructor takes deviceId, then radioId.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class WirelessSSIDEx {
    private String deviceId;
    private String radioId;
}
