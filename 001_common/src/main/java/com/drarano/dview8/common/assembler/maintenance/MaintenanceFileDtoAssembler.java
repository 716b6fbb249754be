/*
 * Converts maintenance file records between MaintenanceFile and MaintenanceFileDTO. Spring's
 * BeanUtils.copyProperties copies the matching properties first. Then the create, update and
 * upload Date fields are turned into epoch-millisecond timestamps and back.
 */
package com.drarano.dview8.common.assembler.maintenance;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.maintenance.MaintenanceFileDTO;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;

import java.util.Date;

import org.springframework.beans.BeanUtils;

public class MaintenanceFileDtoAssembler extends DViewDtoAssembler<MaintenanceFileDTO, MaintenanceFile> {

    @Override
    public MaintenanceFileDTO toDto(MaintenanceFile model) {
        MaintenanceFileDTO dto = new MaintenanceFileDTO();
        // Copies properties whose names and types match, skipping the listed name. The timestamps
        // below are then added on top.
        BeanUtils.copyProperties(model, dto, new String[] {"siteHierarchy"});
        if (model.getCreateTime() != null) {
            dto.setCreateTimestamp(model.getCreateTime().getTime());
        }
        if (model.getUpdateTime() != null) {
            dto.setUpdateTimestamp(model.getUpdateTime().getTime());
        }
        if (model.getUploadTime() != null) {
            dto.setUploadTimestamp(model.getUploadTime().getTime());
        }
        return dto;
    }

    @Override
    public MaintenanceFile toModel(MaintenanceFileDTO dto) {
        MaintenanceFile model = new MaintenanceFile();
        BeanUtils.copyProperties(dto, model, new String[] {"siteHierarchys"});
        // Only positive timestamps become Dates, so 0 or a negative value sets no time from it.
        // For example, 1000 becomes a Date one second after the epoch.
        if (dto.getCreateTimestamp() > 0) {
            model.setCreateTime(new Date(dto.getCreateTimestamp()));
        }
        if (dto.getUpdateTimestamp() > 0) {
            model.setUpdateTime(new Date(dto.getUpdateTimestamp()));
        }
        if (dto.getUploadTimestamp() > 0) {
            model.setUploadTime(new Date(dto.getUploadTimestamp()));
        }
        return model;
    }

}
