/*
 * Converts attribute templates, along with their category id, vendor template id and nested basic
 * attributes, between model and DTO. Each nested element goes through a
 * BasicAttributeDtoAssembler. Null input in either direction yields an empty object. Apart from
 * the two extra ids, the logic matches the attribute category assembler.
 */
package com.drarano.dview8.common.assembler.template;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.template.AttributeTemplateDto;
import com.drarano.dview8.common.dto.template.BasicAttributeDto;
import com.drarano.dview8.common.model.template.AttributeTemplate;
import com.drarano.dview8.common.model.template.BasicAttribute;
import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AttributeTemplateDtoAssembler  extends DViewDtoAssembler<AttributeTemplateDto, AttributeTemplate>{

	
	@Override
	public AttributeTemplateDto toDto(AttributeTemplate model) {
		
		AttributeTemplateDto dto = new AttributeTemplateDto();
		if(model == null){
			return dto;
		}
		dto.setAttributeCategoryId(model.getAttributeCategoryId());
		
		BasicAttributeDtoAssembler asssembler = new BasicAttributeDtoAssembler();

		// A two-element attribute list produces a two-element DTO list in the same order. A list
		// that Utils.isEmpty reports as empty leaves the attributes unset rather than set to an
		// empty list.
		if(!Utils.isEmpty(model.getAttributes())){
			List<BasicAttributeDto> basicDtos = new ArrayList<BasicAttributeDto>();
			for(BasicAttribute baisc : model.getAttributes()){
				basicDtos.add(asssembler.toDto(baisc));
			}
			dto.setAttributes(basicDtos);
		}

		// Each Date gets its epoch-millisecond form only when it is non-null, so null times do not
		// throw.
		dto.setCreateTime(model.getCreateTime());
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
		dto.setVendorTemId(model.getVendorTemId());
		return dto;
	}

	@Override
	public AttributeTemplate toModel(AttributeTemplateDto dto) {
		
		AttributeTemplate model = new AttributeTemplate();
		if(dto == null){
			return model;
		}
		model.setAttributeCategoryId(dto.getAttributeCategoryId());
		BasicAttributeDtoAssembler asssembler = new BasicAttributeDtoAssembler();

		if(!Utils.isEmpty(dto.getAttributes())){
			List<BasicAttribute> basics = new ArrayList<BasicAttribute>();
			for(BasicAttributeDto baiscDto : dto.getAttributes()){
				basics.add(asssembler.toModel(baiscDto));
			}
			model.setAttributes(basics);
		}
		// Only the Date fields are read back; the DTO's millisecond fields have no effect on the
		// model.
		model.setCreateTime(dto.getCreateTime());
		model.setDescription(dto.getDescription());
		model.setId(dto.getId());
		model.setName(dto.getName());
		model.setUpdateTime(dto.getUpdateTime());
		model.setVendorTemId(dto.getVendorTemId());
		return model;
	}

}
