/*
 * Device search criteria: device and network id lists plus text filters on address, model,
 * category, network and system name.
 */
package com.drarano.dview8.webapi.dto.input.dashboard;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserDashboardDeviceInDto {

    private List<String> deviceIds;
    private String ipAddr;
    private String modelName;
    private String categoryName;
    private String networkName;
    private String sysName;
    private List<String> networkIds;
}
