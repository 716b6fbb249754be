/*
 * Carries two device counts, the number already managed and the maximum that may be managed, as a
 * plain output object whose accessors, equality and string form come from Lombok.
 */
package com.drarano.dview8.webapi.dto.output.system;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * DV8系统的设备数量概况信息出参
 * 
 */
@ToString
@EqualsAndHashCode
public class SystemDeviceInfoOutDto {
	/**
	 * 已管理设备数量
	 */
	@Getter
	@Setter
	private long managedDevice;
	/**
	 * 最大管理设备数量
	 */
	@Getter
	@Setter
	private long maxManagedDevice;

	/**
	 * Both counts are stored exactly as given; nothing here compares managedDevice against
	 * maxManagedDevice.
	 */
	public SystemDeviceInfoOutDto(long managedDevice, long maxManagedDevice) {
		this.managedDevice = managedDevice;
		this.maxManagedDevice = maxManagedDevice;
	}

	/**
	 * Leaves both counts at zero until setters fill them.
	 */
	public SystemDeviceInfoOutDto() {

	}

}
