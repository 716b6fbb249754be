/*
 * Converts device templates between model and DTO, copying most fields and defaulting a few. Going
 * out, the create and update times also yield timestamp numbers, and an empty list of extended
 * infos becomes a new empty list. Coming in, an empty panel template id becomes null, and extended
 * infos without an id get a fresh UUID before they are attached to the model.
 */
package com.drarano.dview8.common.assembler.template;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.template.DeviceTemplateDTO;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;

/**
 * deviceTemplate converter
 */
public class DeviceTemplateDtoAssembler extends DViewDtoAssembler<DeviceTemplateDTO, DeviceTemplate> {

    @Override
    public DeviceTemplateDTO toDto(DeviceTemplate ele) {
        DeviceTemplateDTO dto = new DeviceTemplateDTO();
        dto.setVendorId(ele.getVendorId());
        dto.setVendorName(ele.getVendorName());
        dto.setDeviceCategoryId(ele.getDeviceCategoryId());
        dto.setDeviceCategory(ele.getDeviceCategory());
        dto.setDeviceTypeId(ele.getDeviceTypeId());
        dto.setDeviceTemId(ele.getDeviceTemId());
        dto.setDeviceOid(ele.getDeviceOid());
        dto.setModelName(ele.getModelName());
        dto.setHardwareVersion(ele.getHardwareVersion());
        dto.setUpdateTime(ele.getUpdateTime());
        if (ele.getUpdateTime() != null){
            dto.setUpdateTimeTimestamp(ele.getUpdateTime().getTime());
        }
        dto.setPanelTemplateId(ele.getPanelTemplateId());
        dto.setMonitorTemplateIds(ele.getMonitorTemplateIds());
        // The two sides name this field differently: configurationTemplateIds on the DTO and
        // configTemplateIds on the model.
        dto.setConfigurationTemplateIds(ele.getConfigTemplateIds());
        dto.setAttributeTemplateIds(ele.getAttributeTemplateIds());
        dto.setCreateTime(ele.getCreateTime());
        if (ele.getCreateTime() != null){
            dto.setCreateTimeTimestamp(ele.getCreateTime().getTime());
        }
        dto.setIsBuiltIn(ele.getIsBuiltIn());
        // Whenever Utils.isEmpty holds for the model's list, the DTO gets a new empty list rather
        // than that value; a non-empty list is passed through as returned.
        dto.setExtendedInfos(Utils.isEmpty(ele.getExtendedInfos()) ? new ArrayList<>() : ele.getExtendedInfos());
        return dto;
    }

    @Override
    public DeviceTemplate toModel(DeviceTemplateDTO dto) {
        DeviceTemplate ele = new DeviceTemplate();
        ele.setVendorId(dto.getVendorId());
        ele.setVendorName(dto.getVendorName());
        ele.setDeviceCategoryId(dto.getDeviceCategoryId());
        ele.setDeviceCategory(dto.getDeviceCategory());
        ele.setDeviceTypeId(dto.getDeviceTypeId());
        ele.setDeviceOid(dto.getDeviceOid());
        ele.setDeviceTemId(dto.getDeviceTemId());
        ele.setModelName(dto.getModelName());
        ele.setHardwareVersion(dto.getHardwareVersion());
        // Whatever Utils.isEmpty treats as empty is stored as null, so the model never holds an
        // empty panel template id; a non-empty id is kept unchanged.
        ele.setPanelTemplateId(Utils.isEmpty(dto.getPanelTemplateId()) ? null : dto.getPanelTemplateId());
        ele.setAttributeTemplateIds(dto.getAttributeTemplateIds());
        ele.setMonitorTemplateIds(dto.getMonitorTemplateIds());
        ele.setConfigTemplateIds(dto.getConfigurationTemplateIds());
        ele.setCreateTime(dto.getCreateTime());
        ele.setUpdateTime(dto.getUpdateTime());
        ele.setIsBuiltIn(dto.getIsBuiltIn());

        // When the list is empty, the model's extended infos are not set and keep whatever a new
        // DeviceTemplate starts with.
        if(!Utils.isEmpty(dto.getExtendedInfos())) {
            for (OIDEnumValue item : dto.getExtendedInfos()) {
                // An item whose id Utils.isEmpty rejects receives a new id from Utils.getUUID;
                // items that already have an id keep it.
                if (Utils.isEmpty(item.getId())) {
                    item.setId(Utils.getUUID());
                }
            }
            ele.setExtendedInfos(dto.getExtendedInfos());
        }
        return ele;
    }
}
