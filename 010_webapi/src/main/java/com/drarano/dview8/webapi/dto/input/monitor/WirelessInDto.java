/*
 * Wireless input fields: device, SSID and its name, MAC, status and network ID lists, and physical
 * mode; Lombok generates accessors, equals and both constructors.
 */
package com.drarano.dview8.webapi.dto.input.monitor;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class WirelessInDto {

    private String deviceId;

    private String ssid;

    private String ssidName;

    private String mac;

    private List<String> status;

    private String physicalMode;

    private String vagueSSIDName;

    private List<String> networkIds;

}
