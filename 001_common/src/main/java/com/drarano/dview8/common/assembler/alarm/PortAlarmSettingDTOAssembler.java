/*
 * Builds a port alarm setting model from its DTO by copying the interface index, open flag,
 * per-interface alarm settings and curb schedule ids as they are. The DTO must not be null.
 */
package com.drarano.dview8.common.assembler.alarm;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.alarm.PortAlarmSettingDTO;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;

public class PortAlarmSettingDTOAssembler extends
		DViewDtoAssembler<PortAlarmSettingDTO, PortAlarmSetting> {

	@Override
	public PortAlarmSettingDTO toDto(PortAlarmSetting model) {
		return null;
	}

	@Override
	public PortAlarmSetting toModel(PortAlarmSettingDTO dto) {
		PortAlarmSetting model = new PortAlarmSetting();
		model.setIfIndex(dto.getIfIndex());
		model.setIsOpen(dto.getIsOpen());
		model.setInterfaceAlarmSettings(dto.getInterfaceAlarmSettings());
		model.setCurbScheduleIds(dto.getCurbScheduleIds());
		return model;
	}

}
