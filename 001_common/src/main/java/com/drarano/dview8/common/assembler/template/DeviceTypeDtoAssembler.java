/*
 * Maps device types between model and DTO with one-to-one field copies and no derived values. The
 * create and update timestamps are stored fields copied alongside the times, so whoever creates
 * the object must set both.
 */
package com.drarano.dview8.common.assembler.template;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.template.DeviceTypeDTO;
import com.drarano.dview8.common.model.template.DeviceType;

/**
 * Converter for Device type DTO
 **/
public class DeviceTypeDtoAssembler extends DViewDtoAssembler<DeviceTypeDTO, DeviceType> {
    @Override
    public DeviceTypeDTO toDto(DeviceType model) {
        // toModel copies the same nine fields back, so a round trip through both methods keeps
        // these nine values.
        DeviceTypeDTO dto = new DeviceTypeDTO();
        dto.setCreateTime(model.getCreateTime());
        dto.setCreateTimestamp(model.getCreateTimestamp());
        dto.setDescription(model.getDescription());
        dto.setDeviceCategoryId(model.getDeviceCategoryId());
        dto.setId(model.getId());
        dto.setName(model.getName());
        dto.setUpdateTime(model.getUpdateTime());
        dto.setUpdateTimestamp(model.getUpdateTimestamp());
        dto.setIsBuiltIn(model.getIsBuiltIn());
        return dto;
    }

    @Override
    public DeviceType toModel(DeviceTypeDTO dto) {
        DeviceType model = new DeviceType();
        model.setCreateTime(dto.getCreateTime());
        model.setCreateTimestamp(dto.getCreateTimestamp());
        model.setDescription(dto.getDescription());
        model.setDeviceCategoryId(dto.getDeviceCategoryId());
        model.setId(dto.getId());
        model.setName(dto.getName());
        model.setUpdateTime(dto.getUpdateTime());
        model.setUpdateTimestamp(dto.getUpdateTimestamp());
        model.setIsBuiltIn(dto.getIsBuiltIn());
        return model;
    }
}
