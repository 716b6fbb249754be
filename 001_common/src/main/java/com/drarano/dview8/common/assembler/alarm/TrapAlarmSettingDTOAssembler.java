/*
 * Builds a trap alarm setting model from its DTO. It copies the identity fields, the open flag,
 * the trap version and generic type, the trap OID with its match flag, the event configuration,
 * the three level conditions and the curb schedule ids. No value is checked or converted, and the
 * DTO must not be null.
 */
package com.drarano.dview8.common.assembler.alarm;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.alarm.TrapAlarmSettingDTO;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;

public class TrapAlarmSettingDTOAssembler extends DViewDtoAssembler<TrapAlarmSettingDTO, TrapAlarmSetting> {

	@Override
	public TrapAlarmSettingDTO toDto(TrapAlarmSetting model) {
		return null;
	}

	@Override
	public TrapAlarmSetting toModel(TrapAlarmSettingDTO dto) {
		TrapAlarmSetting model = new TrapAlarmSetting();
		model.setId(dto.getId());
		model.setName(dto.getName());
		model.setDescription(dto.getDescription());
		model.setIsOpen(dto.getIsOpen());
		model.setVersion(dto.getVersion());
		model.setGenericType(dto.getGenericType());
		model.setTrapOid(dto.getTrapOid());
		model.setIsMatchOid(dto.getIsMatchOid());
		model.setEventConfig(dto.getEventConfig());
		model.setInfoCond(dto.getInfoCond());
		model.setWarningCond(dto.getWarningCond());
		model.setCriticalCond(dto.getCriticalCond());
		model.setCurbScheduleIds(dto.getCurbScheduleIds());
		return model;
	}

}
