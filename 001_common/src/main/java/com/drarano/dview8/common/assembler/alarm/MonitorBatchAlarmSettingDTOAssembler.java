/*
 * Maps batch alarm settings between model and DTO, copying id, name, description, category and
 * device ids. toDto turns a null built-in flag into false. toModel fills a missing create or
 * update time with the current time, so a model built from a DTO always has both times set. Both
 * methods need a non-null argument.
 */
package com.drarano.dview8.common.assembler.alarm;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.alarm.MonitorBatchAlarmSettingDTO;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;

import java.util.Date;

public class MonitorBatchAlarmSettingDTOAssembler extends
		DViewDtoAssembler<MonitorBatchAlarmSettingDTO, MonitorBatchAlarmSetting> {

	@Override
	public MonitorBatchAlarmSettingDTO toDto(MonitorBatchAlarmSetting model) {
		MonitorBatchAlarmSettingDTO dto = new MonitorBatchAlarmSettingDTO();
		dto.setId(model.getId());
		dto.setName(model.getName());
		dto.setDescription(model.getDescription());
		dto.setCategoryId(model.getCategoryId());
		dto.setDeviceIds(model.getDeviceIds());
		// Boolean.TRUE.equals treats null as false, so the DTO flag is never null.
		dto.setIsBuiltIn(Boolean.TRUE.equals(model.getIsBuiltIn()));
		dto.setCreateTime(model.getCreateTime());
		dto.setUpdateTime(model.getUpdateTime());
		return dto;
	}

	@Override
	public MonitorBatchAlarmSetting toModel(MonitorBatchAlarmSettingDTO dto) {
		MonitorBatchAlarmSetting model = new MonitorBatchAlarmSetting();
		model.setId(dto.getId());
		model.setName(dto.getName());
		model.setDescription(dto.getDescription());
		model.setCategoryId(dto.getCategoryId());
		model.setDeviceIds(dto.getDeviceIds());
		if(null != dto.getCreateTime()) {
			model.setCreateTime(dto.getCreateTime());
		} else {
			model.setCreateTime(new Date());
		}
		if(null != dto.getUpdateTime()) {
			model.setUpdateTime(dto.getUpdateTime());
		} else {
			model.setUpdateTime(new Date());
		}
		return model;
	}

}
