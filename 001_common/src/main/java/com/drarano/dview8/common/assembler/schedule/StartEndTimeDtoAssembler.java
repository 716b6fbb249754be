/*
 * Copies the three fields of a start/end time entry (id, start time and end time) between model
 * and DTO. Both directions build the target first and return it empty for null input. As a result,
 * the plan and range assemblers that call this class never receive null from it.
 */
package com.drarano.dview8.common.assembler.schedule;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.schedule.StartEndTimeDto;
import com.drarano.dview8.common.model.schedule.StartEndTime;

/**
 * @function Generate a StartEndTimeDto from StartEndTime
 */
public class StartEndTimeDtoAssembler  extends
        DViewDtoAssembler<StartEndTimeDto, StartEndTime> {

    @Override
    public StartEndTimeDto toDto(StartEndTime model) {
        StartEndTimeDto dto = new StartEndTimeDto();
        if (model == null) {
            return dto;
        }
        dto.setEndTime(model.getEndTime());
        dto.setId(model.getId());
        dto.setStartTime(model.getStartTime());
        return dto;
    }

    @Override
    public StartEndTime toModel(StartEndTimeDto dto) {
        StartEndTime model = new StartEndTime();
        if (dto == null) {
            return model;
        }
        model.setEndTime(dto.getEndTime());
        model.setId(dto.getId());
        model.setStartTime(dto.getStartTime());
        return model;
    }

}
