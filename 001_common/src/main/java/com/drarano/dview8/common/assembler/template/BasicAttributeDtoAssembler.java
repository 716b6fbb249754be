/*
 * Maps a single template attribute between model and DTO, where the DTO's type corresponds to the
 * model's valueType. Units are normalised on the way out and filtered on the way in.
 */
package com.drarano.dview8.common.assembler.template;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.template.BasicAttributeDto;
import com.drarano.dview8.common.enums.OIDUnitTypeEnum;
import com.drarano.dview8.common.model.template.BasicAttribute;
import com.drarano.dview8.common.utils.Utils;

public class BasicAttributeDtoAssembler extends DViewDtoAssembler<BasicAttributeDto,BasicAttribute> {

	@Override
	public BasicAttributeDto toDto(BasicAttribute model) {
		BasicAttributeDto dto = new BasicAttributeDto();
		if(model == null){
			return dto;
		}
		dto.setDescription(model.getDescription());
		dto.setIsUnchanged(model.getIsUnchanged());
		dto.setName(model.getName());
		dto.setOid(model.getOid());
		dto.setType(model.getValueType());
		// A unit that Utils.isEmpty judges empty is sent as "" instead.
		dto.setUnit(Utils.isEmpty(model.getUnit()) ? "" : model.getUnit());
		return dto;
	}

	@Override
	public BasicAttribute toModel(BasicAttributeDto dto) {
		
		BasicAttribute model = new BasicAttribute();
		if(dto == null){
			return model;
		}
		model.setDescription(dto.getDescription());
		model.setName(dto.getName());
		model.setOid(dto.getOid());
		model.setValueType(dto.getType());
		model.setIsUnchanged(dto.getIsUnchanged());
		// A unit is kept only if it is non-empty and appears in OIDUnitTypeEnum.getList(). Any
		// other value leaves the model's unit unset.
		if(!Utils.isEmpty(dto.getUnit()) && OIDUnitTypeEnum.getList().contains(dto.getUnit())){
			model.setUnit(dto.getUnit());
		}
		return model;
	}

}
