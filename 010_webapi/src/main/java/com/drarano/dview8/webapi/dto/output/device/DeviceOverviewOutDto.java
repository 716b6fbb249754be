/*
 * Data holder for a device overview: five pairs of a total plus a map from category key to count,
 * covering device model, device type, device status, link bandwidth and link status. Lombok
 * generates accessors and both constructors, and the all-args constructor takes the fields in
 * declaration order.
 */
package com.drarano.dview8.webapi.dto.output.device;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceOverviewOutDto {
	/**
	 * 设备模型总数
	 */
	private Integer deviceModelTotal;
	/**
	 * 设备模型分类map 
	 */
	private Map<String, Integer> deviceModelDistributionCount;
	/**
	 * 设备种类总数
	 */
	private Integer deviceTypeTotal;
	/**
	 * 设备种类
	 */
	private Map<String, Integer> deviceTypeDistributionCount;
	/**
	 * 设备状态总数
	 */
	private Integer deviceStatusTotal;
	/**
	 * 设备状态分布Map
	 */
	private Map<String, Integer> deviceStatusDistributionCount;
	/**
	 * 设备带宽总数
	 */
	private Integer linkBandWidthTotal;
	/**
	 * 带宽分布Map
	 */
	private Map<String, Integer> bandWidthDistributionCount;
	/**
	 * 链路状态总数
	 */
	private Integer linkStatusTotal;
	/**
	 * 链路状态分布Map
	 */
	private Map<String, Integer> linkStatusDistributionCount;
}
