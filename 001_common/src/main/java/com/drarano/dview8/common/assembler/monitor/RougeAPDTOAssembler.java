/*
 * Converts a detected RougeAP between model and DTO, copying its radio, identity and status fields
 * both ways.
 */
package com.drarano.dview8.common.assembler.monitor;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.monitor.RougeAPDTO;
import com.drarano.dview8.common.model.monitor.RougeAP;

import java.util.Date;

import org.bson.types.ObjectId;

public class RougeAPDTOAssembler extends DViewDtoAssembler<RougeAPDTO, RougeAP> {

	/**
	 * The model's createTime is not copied; only the numeric createTimestamp reaches the DTO. A
	 * model without an id throws on getId().toString().
	 */
	@Override
	public RougeAPDTO toDto(RougeAP model) {
		RougeAPDTO dto = new RougeAPDTO();
		
		dto.setChannel(model.getChannel());
		dto.setConnectionTime(model.getConnectionTime());
		dto.setCreateTimestamp(model.getCreateTimestamp());
		dto.setDeviceId(model.getDeviceId());
		dto.setDot11nMode(model.getDot11nMode());
		dto.setId(model.getId().toString());
		dto.setMac(model.getMac());
		dto.setPhysicalMode(model.getPhysicalMode());
		dto.setSsid(model.getSsid());
		dto.setStatusInitial(model.getStatusInitial());
		dto.setStatus(model.getStatus());
		
		return dto;
	}

	@Override
	public RougeAP toModel(RougeAPDTO dto) {
		RougeAP model = new RougeAP();
		
		model.setChannel(dto.getChannel());
		model.setConnectionTime(dto.getConnectionTime());
		model.setCreateTimestamp(dto.getCreateTimestamp());
		model.setDeviceId(dto.getDeviceId());
		model.setDot11nMode(dto.getDot11nMode());
		model.setId(dto.getId());
		model.setMac(dto.getMac());
		model.setPhysicalMode(dto.getPhysicalMode());
		model.setSsid(dto.getSsid());
		model.setStatus(dto.getStatus());
		model.setStatusInitial(dto.getStatusInitial());
		
		// createTime is rebuilt from the timestamp, read as milliseconds since the epoch, so 1000
		// gives a Date one second after it. Zero or a negative value leaves createTime unset,
		// while createTimestamp is still copied above.
		if (dto.getCreateTimestamp() > 0){
			model.setCreateTime(new Date(dto.getCreateTimestamp()));
		}
		
		return model;
	}

}
