/*
 * Converts trap OID definitions between TrapOID and TrapOIDDto. Each binding variable is passed to
 * a TrapBindingVariableDtoAssembler, and the create and update times are turned between Date and
 * epoch milliseconds. Null input in either direction returns a new empty object. The
 * binding-variable list is set only when Utils.isEmpty reports the source list non-empty;
 * otherwise the target list is left as constructed.
 */
package com.drarano.dview8.common.assembler.mib;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.mib.TrapBindingVariableDto;
import com.drarano.dview8.common.dto.mib.TrapOIDDto;
import com.drarano.dview8.common.model.mib.TrapBindingVariable;
import com.drarano.dview8.common.model.mib.TrapOID;
import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrapOIDDtoAssembler extends DViewDtoAssembler<TrapOIDDto, TrapOID>{

	@Override
	public TrapOIDDto toDto(TrapOID model) {
		
		TrapOIDDto dto = new TrapOIDDto();
		
		if(model == null){
			return dto;
		}

		if(!Utils.isEmpty(model.getBindingVariables())){
			// A new element assembler is made for each call. Each element goes through its toDto,
			// so a null element becomes a blank DTO and the list keeps its size and order.
			TrapBindingVariableDtoAssembler assembler = new TrapBindingVariableDtoAssembler();
			List<TrapBindingVariableDto> bvDtos = new ArrayList<>();
			for(TrapBindingVariable bv : model.getBindingVariables()){
				bvDtos.add(assembler.toDto(bv));
			}
			dto.setBindingVariables(bvDtos);
		}
		// A missing Date leaves the DTO timestamp unset. The other scalar fields are copied as
		// they are.
		if(model.getCreateTime() != null){
			dto.setCreateTimestamp(model.getCreateTime().getTime());
		}
		dto.setDescription(model.getDescription());
		dto.setId(model.getId());
		dto.setName(model.getName());
		dto.setOid(model.getOid());
		dto.setType(model.getType());
		if(model.getUpdateTime() != null){
			dto.setUpdateTimestamp(model.getUpdateTime().getTime());
		}
		
		return dto;
	}

	@Override
	public TrapOID toModel(TrapOIDDto dto) {
		
		TrapOID model = new TrapOID();
		
		if(dto == null){
			return model;
		}
		
		if(!Utils.isEmpty(dto.getBindingVariables())){
			TrapBindingVariableDtoAssembler assembler = new TrapBindingVariableDtoAssembler();
			List<TrapBindingVariable> bvs = new ArrayList<>();
			for(TrapBindingVariableDto bv : dto.getBindingVariables()){
				bvs.add(assembler.toModel(bv));
			}
			model.setBindingVariables(bvs);
		}
		// Zero or negative timestamps count as absent. For example, 1500 sets createTime to 1.5
		// seconds after the epoch.
		if(dto.getCreateTimestamp() > 0){
			model.setCreateTime(new Date(dto.getCreateTimestamp()));
		}
		model.setDescription(dto.getDescription());
		model.setId(dto.getId());
		model.setName(dto.getName());
		model.setOid(dto.getOid());
		model.setType(dto.getType());
		if(dto.getUpdateTimestamp() > 0){
			model.setUpdateTime(new Date(dto.getUpdateTimestamp()));
		}
		
		return model;
	}

}
