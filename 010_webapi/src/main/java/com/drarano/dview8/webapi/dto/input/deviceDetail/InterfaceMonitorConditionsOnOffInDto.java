/*
 * Carries a request to enable or disable monitoring of one business type on one interface,
 * identified by device id and ifIndex.
 */
package com.drarano.dview8.webapi.dto.input.deviceDetail;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName: InterfaceMonitorConditionsOnOffInDto
 * @Description: 修改指标启用/禁用的入参
 **/
@Data
@NoArgsConstructor
@AllArgsConstructor
public class InterfaceMonitorConditionsOnOffInDto implements Serializable{

	/**
	 * Serialization version fixed at 1; the fields below are boxed types, so each may be null when
	 * omitted.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 *设备ID
	 */
	private String deviceId;
	/**
	 *接口索引
	 */
	private Integer ifIndex;
	/**
	 * 业务类型
	 */
	private String type;
	/**
	 * 是否启用
	 */
	private Boolean isOpen;
}
