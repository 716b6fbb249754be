/*
 * Builds a syslog alarm setting model from its DTO. It copies id, name, description, severities,
 * the open flag, the info, warning and critical conditions and the curb schedule ids without
 * conversion. A null DTO causes a NullPointerException.
 */
package com.drarano.dview8.common.assembler.alarm;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.alarm.SyslogAlarmSettingDTO;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;

public class SyslogAlarmSettingDTOAssembler extends
		DViewDtoAssembler<SyslogAlarmSettingDTO, SyslogAlarmSetting> {

	@Override
	public SyslogAlarmSettingDTO toDto(SyslogAlarmSetting model) {
		return null;
	}

	@Override
	public SyslogAlarmSetting toModel(SyslogAlarmSettingDTO dto) {
		SyslogAlarmSetting model = new SyslogAlarmSetting();
		model.setId(dto.getId());
		model.setName(dto.getName());
		model.setDescription(dto.getDescription());
		model.setSeverities(dto.getSeverities());
		model.setIsOpen(dto.getIsOpen());
		model.setInfoCond(dto.getInfoCond());
		model.setWarningCond(dto.getWarningCond());
		model.setCriticalCond(dto.getCriticalCond());
		model.setCurbScheduleIds(dto.getCurbScheduleIds());
		return model;
	}

}
