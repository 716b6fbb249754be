/*
 * Names one device and the date type, index and monitor type that select its port data.
 */
package com.drarano.dview8.webapi.dto.input.dashboard;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DevicePortInDto {
    private String deviceId;
    private String dateType;
    private Integer index;
    private String monitorType;
}
