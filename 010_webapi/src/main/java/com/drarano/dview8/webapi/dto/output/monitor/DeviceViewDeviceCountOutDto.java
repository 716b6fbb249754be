package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 
 * @ClassName: DeviceViewDeviceCountOutDto
 * @Description: device view device count output dto
 */
@Data
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class DeviceViewDeviceCountOutDto {

	/**
	 * all device count
	 */
	private long allCount;

	/**
	 * managed device count
	 */
	private long managedCount;

	/**
	 * unmanaged device count
	 */
	private long unManagedCount;

	/**
	 * ignored device count
	 */
	private long ignoredCount;

	/**
	 * conflict device count
	 */
	private long conflictedCount;

}
