package com.drarano.dview8.webapi.dto.input.sflow;

import lombok.Data;

/**
 * Only timeType has a default; topN, direction and the rest stay null when omitted.
 */
@Data
public class FlowDashTrafficInDto {

	/**
	 * description //设备Ip<br>
	 */
	private String deviceIp;
	/**
	 * description //接口Id<br>
	 */
	private String ifIndex;
	/**
	 *  Min Hour Day
	 */
	private String timeType = "Hour";
	/**
	 * description //图展示类型<br>
	 */
	private String showType;
	/**
	 *  in out
	 */
	private String direction;
	/**
	 * description //取前多少<br>
	 */
	private Integer topN;

}
