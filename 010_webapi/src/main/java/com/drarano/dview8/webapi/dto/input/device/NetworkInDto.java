/*
 * Mutable holder of optional device filter and export criteria; Lombok generates accessors,
 * equals, hashCode, toString, and no-argument and all-argument constructors.
 */
package com.drarano.dview8.webapi.dto.input.device;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-argument constructor takes the 22 fields in declaration order, so reordering fields
 * changes its signature.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class NetworkInDto {
	private List<String> networkIds;
	private List<String> alarmLevel;
	private String deviceGroupId;
	private List<String> deviceTypes;
	private List<String> deviceStatus;
	private List<String> deviceSecondaryTypes;
	private String sysName;
	private String exportFileType;
	private String ipAddr;
	private String macAddr;
	private String networkName;
	private String modelName;
	private String siteName;
	/**
	 * Boxed types allow these to stay null when unset.
	 */
	private Long maximumUpTime;
	private String clusterDeviceId;
	private String vendorName;
	private Integer belowTemperature;
	private Integer aboveTemperature;
	private String managedById;
	private String deviceRunType;
	private String supportedMonitorId;
	private String managedApStatus;
}
