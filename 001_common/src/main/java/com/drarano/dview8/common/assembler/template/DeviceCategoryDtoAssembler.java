/*
 * Converts device categories between the persistence model and the DTO, copying each field one to
 * one in both directions. Only the outgoing direction derives anything: the create and update
 * times also become timestamp numbers taken from their getTime() values.
 */
package com.drarano.dview8.common.assembler.template;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.template.DeviceCategoryDTO;
import com.drarano.dview8.common.model.template.DeviceCategory;

/**
 * deviceCategory converter
 */
public class DeviceCategoryDtoAssembler extends DViewDtoAssembler<DeviceCategoryDTO, DeviceCategory> {

    @Override
    public DeviceCategoryDTO toDto(DeviceCategory ele) {
        DeviceCategoryDTO dto = new DeviceCategoryDTO();
        dto.setDeviceCategory(ele.getDeviceCategory());
        dto.setDeviceCategoryId(ele.getDeviceCategoryId());
        dto.setCategoryImage(ele.getCategoryImage());
        dto.setCreateTime(ele.getCreateTime());
        // A null create time leaves the timestamp unset instead of failing on getTime(), so the
        // DTO carries either both values or neither; the update time below follows the same rule.
        if (ele.getCreateTime() != null){
            dto.setCreateTimeTimestamp(ele.getCreateTime().getTime());
        }
        dto.setUpdateTime(ele.getUpdateTime());
        if (ele.getUpdateTime() != null){
            dto.setUpdateTimeTimestamp(ele.getUpdateTime().getTime());
        }
        dto.setIsBuiltIn(ele.getIsBuiltIn());
        return dto;
    }

    @Override
    public DeviceCategory toModel(DeviceCategoryDTO dto) {
        // Timestamps are not read back; the model keeps only the create and update times
        // themselves.
        DeviceCategory ele = new DeviceCategory();
        ele.setDeviceCategory(dto.getDeviceCategory());
        ele.setDeviceCategoryId(dto.getDeviceCategoryId());
        ele.setCategoryImage(dto.getCategoryImage());
        ele.setCreateTime(dto.getCreateTime());
        ele.setUpdateTime(dto.getUpdateTime());
        ele.setIsBuiltIn(dto.getIsBuiltIn());
        return ele;
    }
}
