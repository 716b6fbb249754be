/*
 * Carries one chart series for a single device port and monitor type, with its name, unit, start
 * and end timestamps, and its list of plotted points.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor follows field order, so reordering fields changes its signature; the
 * primitive timestamps start at 0 under the no-args constructor.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PortMonitorChartDataOutDto {

	/**
	 * 设备ID
	 */
	private String deviceId;
	
	/**
	 * 设备系统名称
	 */
	private String sysName;
	
	/**
	 * 设备IP
	 */
	private String deviceIp;
	
	/**
	 * 端口索引
	 */
	private Integer ifIndex;
	
	/**
	 * 监测类型
	 */
	private String monitorType;
	
	/**
	 * 名称
	 */
	private String name;
	
	/**
	 * 单位
	 */
	private String unit;
	
	/**
	 * 开始时间戳
	 */
	private long startTimeTimestamp;
	
	/**
	 * 结束时间戳
	 */
	private long endTimeTimestamp;
	
	/**
	 * 图表数据
	 */
	private List<PortMonitorChartItemOutDto> chartDatas;
}
