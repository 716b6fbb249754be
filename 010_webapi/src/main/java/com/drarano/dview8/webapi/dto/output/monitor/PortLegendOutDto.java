/*
 * Describes one legend entry: its type, the PanelRate values it shows and the port indexes it
 * covers.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import com.drarano.dview8.common.model.template.PanelRate;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes type, rates and portIndexs in that order.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PortLegendOutDto {

	/**
	 * 图例类型
	 */
	private String type;
	
	/**
	 * 图例显示数据
	 */
	private List<PanelRate> rates;
	
	/**
	 * 显示端口索引
	 */
	private List<Integer> portIndexs;
}
