/*
 * Pairs a network's id and name with its list of device DTOs; Lombok generates accessors and both
 * constructors.
 */
package com.drarano.dview8.webapi.dto.output.device;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class NetworkInfoOutDto {

    private String networkId;
    private String networkName;
    private List<DeviceInfoOutDto> devices;

}
