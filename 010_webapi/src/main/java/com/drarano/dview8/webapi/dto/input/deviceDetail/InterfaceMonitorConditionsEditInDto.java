/*
 * Carries an edit of the threshold conditions for one interface, identified by device id and
 * ifIndex, together with a business type and the event conditions to apply.
 */
package com.drarano.dview8.webapi.dto.input.deviceDetail;

import com.drarano.dview8.common.model.template.EventCondition;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName: InterfaceMonitorConditionsEditInDto
 * @Description: 编辑接口阈值的入参
 **/
@Data
@NoArgsConstructor
@AllArgsConstructor
public class InterfaceMonitorConditionsEditInDto implements Serializable{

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
	 *业务类型
	 */
	private String type;

	/**
	 * Event conditions for this interface and type; no default is set, so this stays null when the
	 * request omits it.
	 */
	private List<EventCondition> eventConditions;

}
