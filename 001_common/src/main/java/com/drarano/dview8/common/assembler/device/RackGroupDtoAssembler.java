/*
 * Copies rack group fields between RackGroup and RackGroupDto. toDto also derives
 * epoch-millisecond timestamps from the dates when they are present.
 */
package com.drarano.dview8.common.assembler.device;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.device.RackGroupDto;
import com.drarano.dview8.common.model.device.RackGroup;

public class RackGroupDtoAssembler extends DViewDtoAssembler<RackGroupDto, RackGroup>{

	@Override
	public RackGroupDto toDto(RackGroup model) {
		RackGroupDto dto = new RackGroupDto();
		// A null group gives an empty dto.
		if(model==null) return dto;
		dto.setId(model.getId());
		dto.setName(model.getName());
		dto.setDescription(model.getDescription());
		dto.setCreateTime(model.getCreateTime());
		dto.setUpdateTime(model.getUpdateTime());
		dto.setMatrixSize(model.getMatrixSize());
		if(model.getCreateTime()!=null){
			dto.setCreateTimestamp(model.getCreateTime().getTime());
		}
		if(model.getUpdateTime()!=null){
			dto.setUpdateTimestamp(model.getUpdateTime().getTime());
		}
		return dto;
	}

	@Override
	public RackGroup toModel(RackGroupDto dto) {
		RackGroup model = new RackGroup();
		// Unlike toDto, a null dto returns null here, so callers must check the result. Only the
		// dates are copied, and the dto timestamps are not read.
		if(dto==null) return null;
		model.setId(dto.getId());
		model.setName(dto.getName());
		model.setDescription(dto.getDescription());
		model.setCreateTime(dto.getCreateTime());
		model.setUpdateTime(dto.getUpdateTime());
		model.setMatrixSize(dto.getMatrixSize());
		return model;
	}
}
