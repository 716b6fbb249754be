/*
 * Holds a device's ID, name and IP address, with accessors and constructors generated by Lombok.
 */
package com.drarano.dview8.webapi.dto.output.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceInfoOutDto {
	
	/**
	 * The all-arguments constructor takes these fields in declaration order: ID, name, then IP.
	 */
	private String deviceId;
	private String deviceName;
	private String deviceIp;

}
