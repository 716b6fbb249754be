/*
 * Groups a device's port chart series under its device ID and interface index; Lombok generates
 * the accessors and both constructors.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PortChartDataOutDto {

	/**
	 * 图表数据
	 */
	List<PortMonitorChartDataOutDto> chartDatas;
	
	/**
	 * 设备ID
	 */
	private String deviceId;
	
	/**
	 * 端口索引
	 */
	private Integer ifIndex;
}
