/*
 * Adds access-point data to BaseDeviceViewOutDto: usage, identity and version strings, management
 * state, radio status, client count and traffic. Lombok generates accessors, both constructors and
 * equals/hashCode that include the base fields.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import com.drarano.dview8.webapi.dto.output.device.DeviceRadioInfo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 
 * @ClassName: DeviceViewAPOutDto
 * @Description: Device view for access point
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class DeviceViewAPOutDto extends BaseDeviceViewOutDto {

	private Integer cpu;

	private Integer memory;

	/**
	 * Only the no-args constructor keeps the "Not Supported" default; the all-args constructor
	 * assigns whatever it is given, including null.
	 */
	private String serialNumber = "Not Supported";

	private String snmpPrivilege;

	private String hwVersion;

	private String fwVersion;

	private String modelName;

	private String vendor;

	private String managedStatus;

	private String managedBy;

	private String managedId;

	private String connectionTime;

	private String operationMode;

	private List<DeviceRadioInfo> radioStatus;

	private Long authenticatedClient;

	private String cluster;

	private String rx;

	private String tx;

	private String trafficUsage;

	private String laction;

}
