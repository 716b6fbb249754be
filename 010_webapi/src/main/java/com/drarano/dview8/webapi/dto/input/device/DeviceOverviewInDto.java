/*
 * Input object holding network ID, VLAN ID and type strings, with Lombok-generated accessors.
 */
package com.drarano.dview8.webapi.dto.input.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceOverviewInDto {
    private String networkId;

    private String vlanId;

    private String type;
}
