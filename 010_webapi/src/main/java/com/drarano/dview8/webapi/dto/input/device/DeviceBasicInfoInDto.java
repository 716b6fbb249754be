/*
 * Holds a device ID with its basic system fields as a Lombok data bean with both constructors.
 */
package com.drarano.dview8.webapi.dto.input.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceBasicInfoInDto {
    private String deviceId;
    private String sysName;
    private String sysLocation;
    private String sysContact;
}
