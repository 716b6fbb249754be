/*
 * Maps application-to-port entries between model and DTO. The DTO holds the port as text. toModel
 * keeps that text, also stores it as a number, and adds a fresh creation time.
 */
package com.drarano.dview8.common.assembler.sflow;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.sflow.ProtocolAddressDTO;
import com.drarano.dview8.common.model.sflow.ProtocolAddress;

import java.util.Date;

public class ProtocolAddressDtoAssembler extends DViewDtoAssembler<ProtocolAddressDTO, ProtocolAddress> {
	@Override
	public ProtocolAddressDTO toDto(ProtocolAddress model) {
		ProtocolAddressDTO dto = new ProtocolAddressDTO();
		dto.setProtocolAddressId(model.getProtocolAddressId());
		dto.setApplication(model.getApplication());
		dto.setPort(model.getPort());
		dto.setProtocol(model.getProtocol());
		dto.setAppmapType(model.getAppmapType());
		return dto;
	}

	@Override
	public ProtocolAddress toModel(ProtocolAddressDTO dto) {
		ProtocolAddress protocolAddress = new ProtocolAddress();
		protocolAddress.setProtocolAddressId(dto.getProtocolAddressId());
		protocolAddress.setApplication(dto.getApplication());
		String port = dto.getPort();
		protocolAddress.setPort(port);
		// A port of "443" yields alias 443L. A null or non-numeric port makes Long.valueOf throw
		// NumberFormatException before the model is returned.
		protocolAddress.setPortAlias(Long.valueOf(port));
		protocolAddress.setProtocol(dto.getProtocol());
		protocolAddress.setAppmapType(dto.getAppmapType());
		// The creation time is the moment of conversion, not a value read from the DTO.
		protocolAddress.setCreateTime(new Date());
		return protocolAddress;
	}
}
