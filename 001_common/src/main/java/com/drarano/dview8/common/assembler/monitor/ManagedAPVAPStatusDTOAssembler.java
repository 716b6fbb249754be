/*
 * Copies a virtual AP's status between model and DTO field by field. The id is the only value
 * whose form changes: the model id goes out as its string form, and the DTO string goes back to
 * setId unchecked.
 */
package com.drarano.dview8.common.assembler.monitor;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.monitor.ManagedAPVAPStatusDTO;
import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatus;

import org.bson.types.ObjectId;

public class ManagedAPVAPStatusDTOAssembler extends DViewDtoAssembler<ManagedAPVAPStatusDTO, ManagedAPVAPStatus> {

	/**
	 * Requires a model with an id, because a null id makes getId().toString() throw
	 * NullPointerException.
	 */
	@Override
	public ManagedAPVAPStatusDTO toDto(ManagedAPVAPStatus model){
		
		ManagedAPVAPStatusDTO dto = new ManagedAPVAPStatusDTO();
		
		dto.setApId(model.getApId());
        dto.setApMac(model.getApMac());
        dto.setAuthClientsCount(model.getAuthClientsCount());
        dto.setCreateTime(model.getCreateTime());
        dto.setCreateTimestamp(model.getCreateTimestamp());
        dto.setId(model.getId().toString());
        dto.setMac(model.getMac());
        dto.setRadioInterface(model.getRadioInterface());
        dto.setSsid(model.getSsid());
        dto.setSwitchId(model.getSwitchId());
        dto.setVapId(model.getVapId());
		
		return dto;
	}

	/**
	 * Builds a fresh model on every call. An empty or null id string is still passed to setId.
	 */
	@Override
	public ManagedAPVAPStatus toModel(ManagedAPVAPStatusDTO dto) {
		
		ManagedAPVAPStatus model = new ManagedAPVAPStatus();
		
		model.setApId(dto.getApId());
		model.setApMac(dto.getApMac());
		model.setAuthClientsCount(dto.getAuthClientsCount());
		model.setCreateTime(dto.getCreateTime());
		model.setCreateTimestamp(dto.getCreateTimestamp());
		model.setId(dto.getId());
		model.setMac(dto.getMac());
		model.setRadioInterface(dto.getRadioInterface());
		model.setSsid(dto.getSsid());
		model.setSwitchId(dto.getSwitchId());
		model.setVapId(dto.getVapId());
		
		return model;
	}

}
