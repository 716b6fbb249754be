/*
 * Converts device software records between the stored model and its DTO in both directions,
 * turning the install date into an epoch-millisecond timestamp on the way out and rebuilding the
 * create time from a timestamp on the way in.
 */
package com.drarano.dview8.common.assembler.monitor;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.monitor.SoftwareDTO;
import com.drarano.dview8.common.model.monitor.Software;
import com.drarano.dview8.common.utils.Utils;

import java.util.Date;

import org.bson.types.ObjectId;

/**
 * 设备软件信息DTO模型转换
 */
public class SoftwareDtoAssembler extends DViewDtoAssembler<SoftwareDTO, Software> {

	@Override
	public SoftwareDTO toDto(Software model){
		SoftwareDTO dto = new SoftwareDTO();
		// The model id is turned into its string form, so a model with a null id fails here with a
		// NullPointerException.
		dto.setId(model.getId().toString());
		dto.setDeviceId(model.getDeviceId());
		dto.setIndex(model.getIndex());
		dto.setName(model.getName());
		dto.setType(model.getType());
		dto.setInstalledDate(model.getInstalledDate());
		if (model.getInstalledDate() != null) {
			dto.setInstalledTimestamp(model.getInstalledDate().getTime());
		}
		dto.setCreateTimestamp(model.getCreateTimestamp());
		return dto;
	}
	
	@Override
	public Software toModel(SoftwareDTO dto) {
		Software model = new Software();
		if (!Utils.isEmpty(dto.getId())) {
			model.setId(dto.getId());
		}
		model.setDeviceId(dto.getDeviceId());
		model.setIndex(dto.getIndex());
		model.setName(dto.getName());
		model.setType(dto.getType());
		model.setInstalledDate(dto.getInstalledDate());
		model.setInstalledTimestamp(dto.getInstalledTimestamp());
		// A create timestamp of zero or below leaves both create fields unset, while 1000 becomes
		// a Date one second after the epoch.
		if (dto.getCreateTimestamp() > 0) {
			model.setCreateTime(new Date(dto.getCreateTimestamp()));
			model.setCreateTimestamp(dto.getCreateTimestamp());
		}
		return model;
	}

}
