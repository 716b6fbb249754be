package com.drarano.dview8.webapi.dto.input.sflow;

import com.drarano.dview8.common.dto.sflow.SourceInDto;

import java.util.List;

import lombok.Data;

/**
 * Initializers supply defaults for fields a request omits; startTime and endTime fall back to 0,
 * since primitives cannot be null.
 */
@Data
public class FlowDeviceInDto {

	/**
	 *  Min Hour Day
	 */
	private String timeType = "Hour";
	/**
	 * description //图展示类型<br>
	 */
	private String showType = "ip";
	/**
	 *  in out
	 */
	private String direction;
	/**
	 *  on off
	 */
	private String resolveDns = "on";
	/**
	 * description //取前多少<br>
	 */
	private Integer topN = 10;
	/**
	 * description //开始时间<br>
	 */
	private long startTime;
	/**
	 * description //结束时间<br>
	 */
	private long endTime;

	/**
	 * description //转发源<br>
	 */
	private List<SourceInDto> source;
	/**
	 * description //网络Id<br>
	 */
	private List<String> networkIds;

	/**
	 * description //源ip<br>
	 */
	private String sourceIp;
	/**
	 * description //目的ip<br>
	 */
	private String destinationIp;
	/**
	 * description //DSCP名称<br>
	 */
	private String dscpName;
	/**
	 * description //协议<br>
	 */
	private String protocol;
	/**
	 * description //应用<br>
	 */
	private String application;

	/**
	 * No default, so this stays null when the request leaves it out.
	 */
	private String chooseType;
}
