/*
 * Holds one device's identity, group, list of rack entries, type, model and status as a plain data
 * object whose accessors and constructors are generated by Lombok.
 */
package com.drarano.dview8.webapi.dto.output.rack;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * The all-arguments constructor takes the nine fields in declaration order, so reordering fields
 * changes its parameter order; the generated equals and hashCode compare every field, including
 * the rackInfo list.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceInfo {

	
	/**
	 * 设备ID
	 */
	private String deviceId;

	/**
	 * 分组ID
	 */
	private String groupId;

	/**
	 * 分组名
	 */
	private String groupName;

	/**
	 * 堆叠位置信息
	 */
	private List<DeviceRackInfo> rackInfo;

	/**
	 * 设备名
	 */
	private String sysName;

	/**
	 * 设备ip
	 */
	private String ipAddr;

	/**
	 * 设备类型
	 */
	private String deviceType;
	/**
	 * 设备型号
	 */
	private String moduleType;
	/**
	 * 设备状态
	 */
	private String status;
}
