/*
 * Copies the category id, open flag and curb schedule ids between the monitor alarm setting model
 * and its DTO, in both directions, with no defaults or conversion. Neither method checks for null,
 * so a null argument throws NullPointerException.
 */
package com.drarano.dview8.common.assembler.alarm;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.alarm.MonitorAlarmSettingDTO;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;

public class MonitorAlarmSettingDTOAssembler extends
		DViewDtoAssembler<MonitorAlarmSettingDTO, MonitorAlarmSetting> {

	@Override
	public MonitorAlarmSettingDTO toDto(MonitorAlarmSetting model) {
		MonitorAlarmSettingDTO dto = new MonitorAlarmSettingDTO();
		dto.setCategoryId(model.getCategoryId());
		dto.setIsOpen(model.getIsOpen());
		dto.setCurbScheduleIds(model.getCurbScheduleIds());
		return dto;
	}

	@Override
	public MonitorAlarmSetting toModel(MonitorAlarmSettingDTO dto) {
		MonitorAlarmSetting model = new MonitorAlarmSetting();
		model.setCategoryId(dto.getCategoryId());
		model.setIsOpen(dto.getIsOpen());
		model.setCurbScheduleIds(dto.getCurbScheduleIds());
		return model;
	}

}
