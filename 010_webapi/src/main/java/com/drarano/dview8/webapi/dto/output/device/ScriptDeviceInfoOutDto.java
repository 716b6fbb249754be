/*
 * Plain Lombok data object pairing a device id with its system name and IP, not Serializable.
 */
package com.drarano.dview8.webapi.dto.output.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class ScriptDeviceInfoOutDto {

    private String deviceId;
    private String sysName;
    private String ip;
}
