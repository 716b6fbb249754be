/*
 * Serializable snapshot of device online statistics at a time; counts are boxed Integers, so unset
 * fields stay null rather than zero, and onLinePerc is stored as given, not computed from onLine
 * and deviceCount.
 */
package com.drarano.dview8.webapi.dto.output.dashboard;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceOnlineStatisticsOutDto implements Serializable {

	private static final long serialVersionUID = 1333036922572065605L;

	/**
	 * 离线数
	 */
	private Integer offLine;
	/**
	 * 在线数
	 */
	private Integer onLine;
	/**
	 *设备总数
	 */
	private Integer deviceCount;
	/**
	 *时间
	 */
	private Long time;
	/**
	 *在线百分比
	 */
	private Integer onLinePerc;
	/**
	 *无网络 数
	 */
	private Integer unKnown;
}
