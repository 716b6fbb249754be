/*
 * Bundles the port charts compared for one device, using the same chart series type as the other
 * port outputs.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PortsComparisonOutDto extends DViewDto {

	private static final long serialVersionUID = 1L;

	/**
	 * 设备ID
	 */
	private String deviceId;
	
	/**
	 * 图表
	 */
	private List<PortMonitorChartDataOutDto> charts;
}
