/*
 * Maps one radio's status record between its stored model form and the DTO handed to callers, with
 * toDto and toModel mirroring each other field by field. Each call builds a fresh object and
 * leaves its argument untouched, so the assembler keeps no state and the two methods can be called
 * in any order. The only field that changes form is the id, which is turned into a string on the
 * way out.
 */
package com.drarano.dview8.common.assembler.monitor;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.monitor.ManagedAPRadioStatusDTO;
import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatus;

import org.bson.types.ObjectId;

/**
 * Converts between the stored radio status model and its DTO, copying every field in both
 * directions.
 */
public class ManagedAPRadioStatusDTOAssembler extends DViewDtoAssembler<ManagedAPRadioStatusDTO, ManagedAPRadioStatus> {

	/**
	 * Builds a new DTO from a model. The model must carry an id, because getId().toString() on a
	 * null id throws NullPointerException before any DTO is returned.
	 */
	@Override
	public ManagedAPRadioStatusDTO toDto(ManagedAPRadioStatus model){
		
		ManagedAPRadioStatusDTO dto = new ManagedAPRadioStatusDTO();
		
		dto.setApId(model.getApId());
        dto.setApMac(model.getApMac());
        dto.setAuthClients(model.getAuthClients());
        dto.setBandwidth(model.getBandwidth());
        dto.setChannel(model.getChannel());
        dto.setCreateTime(model.getCreateTime());
        dto.setCreateTimestamp(model.getCreateTimestamp());
        dto.setFixedChannelAction(model.getFixedChannelAction());
        dto.setFixedChannelIndicator(model.getFixedChannelIndicator());
        dto.setFixedPower(model.getFixedPower());
        dto.setFixedPowerAction(model.getFixedPowerAction());
        dto.setFixedPowerIndicator(model.getFixedPowerIndicator());
        // This is the only field that is converted rather than copied: the model id becomes its
        // string form here.
        dto.setId(model.getId().toString());
        dto.setMac(model.getMac());
        dto.setMcaStatus(model.getMcaStatus());
        dto.setMpaStatus(model.getMpaStatus());
        dto.setNeighborCount(model.getNeighborCount());
        dto.setRadioInterface(model.getRadioInterface());
        dto.setSupportedChannels(model.getSupportedChannels());
        dto.setSwitchId(model.getSwitchId());
        dto.setTxPower (model.getTxPower());
        dto.setWlanUtilization(model.getWlanUtilization());
		
		return dto;
	}

	/**
	 * Builds a new model from a DTO. Unlike the status and process assemblers, this passes the id
	 * string to setId even when it is empty or null.
	 */
	@Override
	public ManagedAPRadioStatus toModel(ManagedAPRadioStatusDTO dto) {
		
		ManagedAPRadioStatus model = new ManagedAPRadioStatus();
		
		model.setApId(dto.getApId());
		model.setApMac(dto.getApMac());
		model.setAuthClients(dto.getAuthClients());
		model.setBandwidth(dto.getBandwidth());
		model.setChannel(dto.getChannel());
		model.setCreateTime(dto.getCreateTime());
		model.setCreateTimestamp(dto.getCreateTimestamp());
		model.setFixedChannelAction(dto.getFixedChannelAction());
		model.setFixedChannelIndicator(dto.getFixedChannelIndicator());
		model.setFixedPower(dto.getFixedPower());
		model.setFixedPowerAction(dto.getFixedPowerAction());
		model.setFixedPowerIndicator(dto.getFixedPowerIndicator());
		model.setId(dto.getId());
		model.setMac(dto.getMac());
		model.setMcaStatus(dto.getMcaStatus());
		model.setMpaStatus(dto.getMpaStatus());
		model.setNeighborCount(dto.getNeighborCount());
		model.setRadioInterface(dto.getRadioInterface());
		model.setSupportedChannels(dto.getSupportedChannels());
		model.setSwitchId(dto.getSwitchId());
		model.setTxPower(dto.getTxPower());
		model.setWlanUtilization(dto.getWlanUtilization());
		
		return model;
	}

}
