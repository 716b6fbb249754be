/*
 * Flat output row describing one device, covering identity, network, vendor, port ranges,
 * threshold presence and monitoring settings; it extends DViewDto.
 */
package com.drarano.dview8.webapi.dto.output.device;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.Data;

/**
 * Lombok's generated equals and hashCode compare only the fields declared here, not any inherited
 * from DViewDto.
 */
@Data
public class DeviceRowOutDto extends DViewDto {
	private static final long serialVersionUID = 1L;

	/**
	 * 设备ID
	 */
	private String deviceId;
	/**
	 * 在线状态
	 */
	private String status;
	/**
	 * 设备名称
	 */
	private String sysName;
	/**
	 * 网络名称
	 */
	private String networkName;
	/**
	 * IP地址
	 */
	private String ipAddr;
	/**
	 * 设备MAC
	 */
	private String macAddr;
	/**
	 * 设备型号
	 */
	private String moduleType;
	/**
	 * 设备厂商
	 */
	private String vendor;
	/**
	 * 是否存在阈值
	 */
	private Boolean hasThreshold;
	/**
	 * 端口范围
	 */
	private String portRange;
	/**
	 * 端口打开范围
	 */
	private String portRangeOn;
	/**
	 * 端口关闭范围
	 */
	private String portRangeOff;

	/**
	 * 是否已被监视
	 */
	private Boolean isOpenMonitor;

	/**
	 * 设备监控间隔
	 */
	private Integer interval;

	/**
	 * 对应的设备模板id
	 */
	private String deviceTemId;

	/**
	 * Declared explicitly because adding the full constructor removes the compiler's default
	 * no-argument one.
	 */
	public DeviceRowOutDto() {}

	/**
	 * Arguments are positional and many are Strings, so swapping two of them still compiles; their
	 * order follows the field declarations.
	 */
	public DeviceRowOutDto(String deviceId, String status, String sysName, String networkName, String ipAddr,
			String macAddr, String moduleType, String vendor, Boolean hasThreshold, String portRange,
			String portRangeOn, String portRangeOff, Boolean isOpenMonitor, Integer interval, String deviceTemId) {
		super();
		this.deviceId = deviceId;
		this.status = status;
		this.sysName = sysName;
		this.networkName = networkName;
		this.ipAddr = ipAddr;
		this.macAddr = macAddr;
		this.moduleType = moduleType;
		this.vendor = vendor;
		this.hasThreshold = hasThreshold;
		this.portRange = portRange;
		this.portRangeOn = portRangeOn;
		this.portRangeOff = portRangeOff;
		// Like hasThreshold, this wrapper field may be null, and Lombok names its getter
		// getIsOpenMonitor.
		this.isOpenMonitor = isOpenMonitor;
		this.interval = interval;
		this.deviceTemId = deviceTemId;
	}
	
}
