/*
 * Copies a rack item's device id, height, index, id and stack id between RackItem and RackItemDto.
 * RackDtoAssembler uses it for each item in a rack.
 */
package com.drarano.dview8.common.assembler.device;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.device.RackItemDto;
import com.drarano.dview8.common.model.device.RackItem;

public class RackItemDtoAssembler extends DViewDtoAssembler<RackItemDto, RackItem>{

	@Override
	public RackItemDto toDto(RackItem model) {
		RackItemDto dto = new RackItemDto();
		// A null item gives an empty dto rather than null, so a null entry in a rack's item list
		// becomes an empty entry.
		if(model==null) return dto;
		dto.setDeviceId(model.getDeviceId());
		dto.setHeight(model.getHeight());
		dto.setId(model.getId());
		dto.setIndex(model.getIndex());
		dto.setStackId(model.getStackId());
		return dto;
	}

	@Override
	public RackItem toModel(RackItemDto dto) {
		RackItem model = new RackItem();
		// A null dto likewise gives an empty RackItem.
		if(dto==null) return model;
		model.setDeviceId(dto.getDeviceId());
		model.setHeight(dto.getHeight());
		model.setIndex(dto.getIndex());
		model.setId(dto.getId());
		model.setStackId(dto.getStackId());
		return model;
	}
	
}
