/*
 * Converts an attribute category and its nested list of basic attributes between model and DTO,
 * handing each element to BasicAttributeDtoAssembler. Both directions return an empty object for
 * null input rather than failing. toDto also adds epoch-millisecond copies of the create and
 * update times.
 */
package com.drarano.dview8.common.assembler.template;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.template.AttributeCategoryDto;
import com.drarano.dview8.common.dto.template.BasicAttributeDto;
import com.drarano.dview8.common.model.template.AttributeCategory;
import com.drarano.dview8.common.model.template.BasicAttribute;
import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AttributeCategoryDtoAssembler extends DViewDtoAssembler<AttributeCategoryDto, AttributeCategory>{


	@Override
	public AttributeCategoryDto toDto(AttributeCategory model) {
		
		AttributeCategoryDto dto = new AttributeCategoryDto();
		if(model == null){
			return dto;
		}
		BasicAttributeDtoAssembler asssembler = new BasicAttributeDtoAssembler();

	    // The list is set only when Utils.isEmpty reports it non-empty; otherwise the DTO keeps
	    // its default. A null element becomes an empty BasicAttributeDto, because that assembler
	    // returns one for null input.
	    if(!Utils.isEmpty(model.getAttributes())){
			List<BasicAttributeDto> basicDtos = new ArrayList<BasicAttributeDto>();
			for(BasicAttribute baisc : model.getAttributes()){
				basicDtos.add(asssembler.toDto(baisc));
			}
			dto.setAttributes(basicDtos);
		}

	    dto.setCreateTime(model.getCreateTime());
        // This guard means a null createTime leaves the timestamp unset instead of throwing. The
        // same check applies to updateTime below.
        if(model.getCreateTime() != null){
			dto.setCreateTimestamp(model.getCreateTime().getTime());
		}
	    dto.setDescription(model.getDescription());
		dto.setId(model.getId());
		dto.setName(model.getName());
		dto.setUpdateTime(model.getUpdateTime());
		if(model.getUpdateTime() != null){
		    dto.setUpdateTimestamp(model.getUpdateTime().getTime());
		}
		return dto;
	}

	@Override
	public AttributeCategory toModel(AttributeCategoryDto dto) {
		
		AttributeCategory model = new AttributeCategory();
		if(dto == null){
			return model;
		}
		BasicAttributeDtoAssembler asssembler = new BasicAttributeDtoAssembler();

	    if(!Utils.isEmpty(dto.getAttributes())){
			List<BasicAttribute> basics = new ArrayList<BasicAttribute>();
			for(BasicAttributeDto basicDto : dto.getAttributes()){
				basics.add(asssembler.toModel(basicDto));
			}
			model.setAttributes(basics);
		}
        // Times are taken from the Date fields only; the DTO's millisecond copies are not read
        // back.
        model.setCreateTime(dto.getCreateTime());
        model.setDescription(dto.getDescription());
        model.setId(dto.getId());
        model.setName(dto.getName());
        model.setUpdateTime(dto.getUpdateTime());
		return model;
	}

}
