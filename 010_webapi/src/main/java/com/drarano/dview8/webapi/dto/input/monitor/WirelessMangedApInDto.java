/*
 * Pairs a device ID with a managed flag, which as a Boolean may be null.
 */
package com.drarano.dview8.webapi.dto.input.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class WirelessMangedApInDto {
    private String deviceId;
    private Boolean isManaged;
}
