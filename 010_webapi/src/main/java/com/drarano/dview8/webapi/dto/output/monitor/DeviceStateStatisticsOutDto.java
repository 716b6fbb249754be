/*
 * Holds one device's availability counts and response time at one timestamp.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceStateStatisticsOutDto {

    private String deviceId;

    /**
     * Primitive, so it reads 0 when unset, unlike the boxed fields below.
     */
    private long dateTimestamp;

    private Integer available;

    private Integer notAvailable;

    private Long responseTime;

}
