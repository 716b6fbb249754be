/*
 * Output carrier for one device entry: an id, name and model, plus a list of device ids and a list
 * of port numbers; Lombok generates accessors and constructors.
 */
package com.drarano.dview8.webapi.dto.output.device;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DevicePortsOutDto {
	/**
	 * 唯一id
	 */
	private String id;

	/**
	 * 设备id列表
	 */
	private List<String> deviceIds;

	/**
	 * 设备名
	 */
	private String deviceName;

	/**
	 * 型号
	 */
	private String modelType;

	/**
	 * 端口列表
	 */
	private List<Integer> ports;

}
