/*
 * Converts monitor categories between model and DTO. Most fields copy straight across. Going out,
 * the nullable data-merge flag becomes a plain true or false, timestamps are derived from the
 * times that are not null, and an interval flag is computed from the category id. Coming in, only
 * the merge flag is read back; the timestamps and the interval flag are not.
 */
package com.drarano.dview8.common.assembler.template;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.template.MonitorCategoryDTO;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.template.MonitorCategory;

/**
 * MonitorCategory converter
 */
public class MonitorCategoryDtoAssembler extends DViewDtoAssembler<MonitorCategoryDTO, MonitorCategory> {

    @Override
    public MonitorCategoryDTO toDto(MonitorCategory model) {

        MonitorCategoryDTO dto = new MonitorCategoryDTO();
        dto.setMonitorCategoryId(model.getMonitorCategoryId());
        dto.setMonitorCategoryName(model.getMonitorCategoryName());
        dto.setDescription(model.getDescription());
        dto.setValueUnit(model.getValueUnit());
        dto.setIsBuiltIn(model.getIsBuiltIn());
        dto.setCreateTime(model.getCreateTime());
        dto.setDefaultValues(model.getDefaultValues());
        // A missing merge flag counts as not supported: null gives false, while TRUE and FALSE
        // pass through unchanged.
        dto.setIsSupportDataMerge(model.getIsSupportDataMerge() == null ? false : model.getIsSupportDataMerge().booleanValue());
        if(model.getCreateTime() != null){
            dto.setCreateTimeTimestamp(model.getCreateTime().getTime());
        }
        dto.setUpdateTime(model.getUpdateTime());

        if(model.getUpdateTime() != null){
            dto.setUpdateTimeTimestamp(model.getUpdateTime().getTime());
        }

        // Only the response-time category lacks an interval. An id equal to that enum value in any
        // letter case gives false; any other id, including null, gives true because
        // equalsIgnoreCase(null) is false.
        dto.setIsSupportInterval(!MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(model.getMonitorCategoryId()));
        dto.setProtocol(model.getProtocol());
        return dto;
    }

    @Override
    public MonitorCategory toModel(MonitorCategoryDTO dto) {
        MonitorCategory model = new MonitorCategory();
        model.setMonitorCategoryId(dto.getMonitorCategoryId());
        model.setMonitorCategoryName(dto.getMonitorCategoryName());
        model.setDescription(dto.getDescription());
        model.setValueUnit(dto.getValueUnit());
        model.setIsBuiltIn(dto.getIsBuiltIn());
        model.setDefaultValues(dto.getDefaultValues());
        model.setIsSupportDataMerge(dto.getIsSupportDataMerge());
        model.setCreateTime(dto.getCreateTime());
        model.setUpdateTime(dto.getUpdateTime());
        model.setProtocol(dto.getProtocol());
        return model;
    }
}
