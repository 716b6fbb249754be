/*
 * Output form of a batch port alarm setting: a named group of device ports that can be switched on
 * or off and shares one nested PortAlarmSettingOutDto, along with counts and flags for display.
 */
package com.drarano.dview8.webapi.dto.output.alarm;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.alarm.PortDevicesRef;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * The generated all-args constructor takes the fields in declaration order, so adding or
 * reordering fields changes its signature for every caller.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class PortBatchAlarmSettingOutDto extends DViewDto {

    /**
     * Fixed version id for Java serialization; changing it stops earlier serialized instances from
     * deserializing.
     */
    private static final long serialVersionUID = 1L;

	/**
	 * id
	 */
	private String id;

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 描述
	 */
	private String description;

	/**
	 * 是否开启
	 */
	private Boolean isOpen;

	/**
	 * 需要告警的设备端口
	 */
	private List<PortDevicesRef> portDevicesRefs;

	/**
	 * 需要告警的设备id
	 */
	private List<String> deviceIds;

	/**
	 * 该配置下的设备总数
	 */
	private Integer deviceCount;

	/**
	 * 告警配置
	 */
	private PortAlarmSettingOutDto alarmSetting;

	/**
	 * 是否配置了告警动作
	 */
	private Boolean hasAction;

	/**
	 * 是否内置
	 */
	private Boolean isBuiltIn;

	/**
	 * 创建时间
	 */
	private Long createTimeStamp;

	/**
	 * 更新时间
	 */
	private Long updateTimeStamp;

}
