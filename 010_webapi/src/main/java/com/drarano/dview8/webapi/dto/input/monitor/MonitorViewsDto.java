/*
 * Groups a device id, network device id and MAC address as plain strings.
 */
package com.drarano.dview8.webapi.dto.input.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes deviceId, networkId and macAddr in field order.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MonitorViewsDto {
	
	/**
	 * 设备ID
	 */
	private String deviceId;
	
	/**
	 * 网络设备ID
	 */
	private String networkId;
	
	/**
	 * 设备mac
	 */
	private String macAddr;

}
