/*
 * Converts racks between Rack and RackDto, passing each contained rack item to a
 * RackItemDtoAssembler. Both directions accept null and return an empty object. toModel accepts
 * either dates or epoch-millisecond timestamps for the create and update times.
 */
package com.drarano.dview8.common.assembler.device;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.device.RackDto;
import com.drarano.dview8.common.dto.device.RackItemDto;
import com.drarano.dview8.common.model.device.Rack;
import com.drarano.dview8.common.model.device.RackItem;
import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RackDtoAssembler extends DViewDtoAssembler<RackDto, Rack>{

	@Override
	public RackDto toDto(Rack model) {
		RackDto dto = new RackDto();
		// A null rack gives an empty dto rather than null.
		if (model == null) return dto;
		dto.setCreateTime(model.getCreateTime());
		dto.setDescription(model.getDescription());
		dto.setHeight(model.getHeight());
		dto.setIndex(model.getIndex());
		dto.setId(model.getId());
		dto.setName(model.getName());
		dto.setType(model.getType());
		dto.setUpdateTime(model.getUpdateTime());
		dto.setGroupId(model.getGroupId());
		dto.setRoomId(model.getRoomId());
		dto.setPosition(model.getPosition());
		dto.setOrientation(model.getOrientation());
		if(model.getCreateTime()!=null){
			dto.setCreateTimestamp(model.getCreateTime().getTime());
		}
		if(model.getUpdateTime()!=null){
			dto.setUpdateTimestamp(model.getUpdateTime().getTime());
		}
		
		// Items are converted one by one in their original order. When the list is empty, the
		// dto's item list is not set at all.
		if(!Utils.isEmpty(model.getItems())){
			RackItemDtoAssembler assembler = new RackItemDtoAssembler();
			List<RackItemDto> dtos = new ArrayList<RackItemDto>();
			for(RackItem item : model.getItems()){
				dtos.add(assembler.toDto(item));
			}
			dto.setItems(dtos);
		}
		return dto;
	}

	@Override
	public Rack toModel(RackDto dto) {
		Rack model = new Rack();
		// A null dto gives an empty Rack, matching toDto.
		if(dto==null) return model;
		model.setCreateTime(dto.getCreateTime());
		model.setUpdateTime(dto.getUpdateTime());
		model.setDescription(dto.getDescription());
		model.setHeight(dto.getHeight());
		model.setId(dto.getId());
		model.setName(dto.getName());
		model.setIndex(dto.getIndex());
		model.setType(dto.getType());
		model.setGroupId(dto.getGroupId());
		model.setRoomId(dto.getRoomId());
		model.setPosition(dto.getPosition());
		model.setOrientation(dto.getOrientation());
		// fall back to the timestamps when no dates were supplied
		if(model.getCreateTime()==null){
			// Only a positive timestamp counts, so 0 leaves the date null. For example, a
			// createTimestamp of 1700 with no createTime becomes new Date(1700).
			if(dto.getCreateTimestamp()>0){
				model.setCreateTime(new Date(dto.getCreateTimestamp()));
			}
		}
		if(model.getUpdateTime()==null){
			if(dto.getUpdateTimestamp()>0){
				model.setUpdateTime(new Date(dto.getUpdateTimestamp()));
			}
		}
		
		// Items go back through a new RackItemDtoAssembler, and an empty list leaves the model's
		// items unset.
		if(!Utils.isEmpty(dto.getItems())){
			RackItemDtoAssembler assembler = new RackItemDtoAssembler();
			List<RackItem> models = new ArrayList<RackItem>();
			for(RackItemDto item : dto.getItems()){
				models.add(assembler.toModel(item));
			}
			model.setItems(models);
		}
		return model;
	}
}
