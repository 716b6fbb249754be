/*
 * Maps device models between the DeviceModule entity and its DTO with straight field copies in
 * both directions. Nothing is derived here: the create and update timestamps are stored fields on
 * both sides and are copied as they are. The times and timestamps therefore agree only if whoever
 * sets the times also sets the matching timestamps.
 */
package com.drarano.dview8.common.assembler.template;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.template.DeviceModelDto;
import com.drarano.dview8.common.model.template.DeviceModule;

/**
 * Device model DTO converting
 **/
public class DeviceModelDtoAssembler extends DViewDtoAssembler<DeviceModelDto, DeviceModule> {
    @Override
    public DeviceModelDto toDto(DeviceModule model) {
        // No null check is made on the source, so a null model throws. Nested values such as the
        // panel template go straight from getter to setter with no conversion.
        DeviceModelDto dto = new DeviceModelDto();
        dto.setCreateTime(model.getCreateTime());
        dto.setCreateTimestamp(model.getCreateTimestamp());
        dto.setDescription(model.getDescription());
        dto.setDeviceTemplateId(model.getDeviceTemplateId());
        dto.setDeviceTypeId(model.getDeviceTypeId());
        dto.setDeviceTypeId(model.getDeviceTypeId());
        dto.setHardwareVersion(model.getHardwareVersion());
        dto.setId(model.getId());
        dto.setImage(model.getImage());
        dto.setName(model.getName());
        dto.setPanelTemplate(model.getPanelTemplate());
        dto.setSoid(model.getSoid());
        dto.setUpdateTime(model.getUpdateTime());
        dto.setUpdateTimestamp(model.getUpdateTimestamp());
        return dto;
    }

    @Override
    public DeviceModule toModel(DeviceModelDto dto) {
        DeviceModule model = new DeviceModule();
        model.setCreateTime(dto.getCreateTime());
        model.setCreateTimestamp(dto.getCreateTimestamp());
        model.setDescription(dto.getDescription());
        model.setDeviceTemplateId(dto.getDeviceTemplateId());
        model.setDeviceTypeId(dto.getDeviceTypeId());
        model.setDeviceTypeId(dto.getDeviceTypeId());
        model.setHardwareVersion(dto.getHardwareVersion());
        model.setId(dto.getId());
        model.setImage(dto.getImage());
        model.setName(dto.getName());
        model.setPanelTemplate(dto.getPanelTemplate());
        model.setSoid(dto.getSoid());
        model.setUpdateTime(dto.getUpdateTime());
        model.setUpdateTimestamp(dto.getUpdateTimestamp());
        return model;
    }
}
