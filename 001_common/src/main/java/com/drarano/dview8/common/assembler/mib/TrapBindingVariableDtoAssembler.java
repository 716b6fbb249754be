/*
 * Copies the five fields of a trap binding variable (id, oid, value and the two descriptions)
 * between TrapBindingVariable and TrapBindingVariableDto. Each direction treats null input as
 * empty and returns a new blank object, not null. So when TrapOIDDtoAssembler converts a list
 * element by element, the result holds no null entries.
 */
package com.drarano.dview8.common.assembler.mib;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.mib.TrapBindingVariableDto;
import com.drarano.dview8.common.model.mib.TrapBindingVariable;

public class TrapBindingVariableDtoAssembler extends DViewDtoAssembler<TrapBindingVariableDto, TrapBindingVariable>{

	@Override
	public TrapBindingVariableDto toDto(TrapBindingVariable model) {
		
		TrapBindingVariableDto dto = new TrapBindingVariableDto();
		if(model == null){
			return dto;
		}
		
		dto.setOidDescription(model.getOidDescription());
		dto.setValueDescription(model.getValueDescription());
		dto.setId(model.getId());
		dto.setOid(model.getOid());
		dto.setValue(model.getValue());
		return dto;
	}

	@Override
	public TrapBindingVariable toModel(TrapBindingVariableDto dto) {
		
		TrapBindingVariable model = new TrapBindingVariable();
		if(dto == null){
			return model;
		}

		model.setOidDescription(dto.getOidDescription());
		model.setValueDescription(dto.getValueDescription());
		model.setId(dto.getId());
		model.setOid(dto.getOid());
		model.setValue(dto.getValue());
		
		return model;
	}

}
