/*
 * Holds traffic for one endpoint: inbound, outbound, total and a percent share, plus a per-source
 * breakdown as a list of source rows; Lombok generates accessors, equality and both constructors.
 */
package com.drarano.dview8.webapi.dto.output.sflow;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description: 端点流量
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EndPointOutDto implements Serializable{
	/**
	 * Fixed so serialized instances stay readable after recompiling.
	 */
	private static final long serialVersionUID = -7905646961292580941L;
	/**
	 * 端点
	 */
    private String endPoint;
    /**
     * 百分比
     */
    private double percent;
    /**
     * 流入
     */
    private double inTraffic;
    /**
     * 流出
     */
    private double outTraffic;
    /**
     * 总流量
     */
    private double traffic;
    /**
     * 来源流量列表
     */
    private List<DashSourceOutDto> dashSourceOutDtos;
}
