package com.drarano.dview8.webapi.dto.input.sflow;

import java.io.Serializable;

import org.springframework.data.annotation.Transient;

import lombok.Data;

/**
 * Defaults cover omitted fields; topN has none here, so it stays null rather than 10.
 */
@Data
public class FlowInterfaceDetailInDto implements Serializable {

	/**
	 * Static fields are never serialized or mapped, annotation or not.
	 */
	@Transient
	private static final long serialVersionUID = 3229958222478083306L;

	/**
	 * description //设备Ip<br>
	 */
	private String deviceIp;
	/**
	 * description //接口Id<br>
	 */
	private String interfaceIndex;
	/**
	 *  Min Hour Day
	 */
	private String timeType = "Hour";
	/**
	 *  in out
	 */
	private String direction = "in";
	/**
	 * description //图展示类型<br>
	 */
	private String showType = "ip";
	/**
	 *  on off
	 */
	private String resolveDns = "on";
	/**
	 * description //取前多少<br>
	 */
	private Integer topN;

	/**
	 * description //开始时间<br>
	 */
	private long startTime;
	/**
	 * description //结束时间<br>
	 */
	private long endTime;

}
