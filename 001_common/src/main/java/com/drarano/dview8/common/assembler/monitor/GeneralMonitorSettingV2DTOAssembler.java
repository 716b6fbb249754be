/*
 * Converts general monitor settings between GeneralMonitorSetting and GeneralMonitorSettingV2DTO,
 * carrying category id, interval and open flag. Only the DTO direction adds isSupportInterval,
 * which is derived from the category. That flag is not carried back to the model.
 */
package com.drarano.dview8.common.assembler.monitor;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.monitor.GeneralMonitorSettingV2DTO;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;

public class GeneralMonitorSettingV2DTOAssembler extends DViewDtoAssembler<GeneralMonitorSettingV2DTO, GeneralMonitorSetting>{

	@Override
	public GeneralMonitorSettingV2DTO toDto(GeneralMonitorSetting model) {
		GeneralMonitorSettingV2DTO dto = new GeneralMonitorSettingV2DTO();
		dto.setCategoryId(model.getCategoryId());
		dto.setInterval(model.getInterval());
		dto.setIsOpen(model.getIsOpen());
		// Response time monitoring has no configurable interval
		dto.setIsSupportInterval(!MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(model.getCategoryId()));
		return dto;
	}

	@Override
	public GeneralMonitorSetting toModel(GeneralMonitorSettingV2DTO dto) {
		GeneralMonitorSetting model = new GeneralMonitorSetting();
		model.setCategoryId(dto.getCategoryId());
		model.setInterval(dto.getInterval());
		model.setIsOpen(dto.getIsOpen());
		return model;
	}

}
