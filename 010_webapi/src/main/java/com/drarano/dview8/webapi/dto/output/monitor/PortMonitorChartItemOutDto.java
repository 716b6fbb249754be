/*
 * Holds one plotted point: a line label, a value and its unit, a separate port value with its own
 * unit, and a time.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The boxed Double and Long fields stay null when unset, unlike primitives.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PortMonitorChartItemOutDto {

	/**
	 * Line
	 */
	private String line;
	
	/**
	 * 数据值
	 */
	private Double value;

	/**
	 * 端口增量时间差
	 */
	private Double portValue;

	/**
	 * 端口流量单位
	 */
	private String portUnit;

	/**
	 * 数据单位
	 */
	private String unit;
	
	/**
	 * 数据日期
	 */
	private Long dateTime;
}
