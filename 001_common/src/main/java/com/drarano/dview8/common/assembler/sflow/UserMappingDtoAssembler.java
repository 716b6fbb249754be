/*
 * Maps user-to-MAC entries between model and DTO, copying id, name, MAC address and description
 * each way.
 */
package com.drarano.dview8.common.assembler.sflow;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.sflow.UserMappingDTO;
import com.drarano.dview8.common.model.sflow.UserMapping;

import java.util.Date;

/**
 * The User mapping dto assembler.
 */
public class UserMappingDtoAssembler extends DViewDtoAssembler<UserMappingDTO, UserMapping> {
	@Override
	public UserMappingDTO toDto(UserMapping model) {
		UserMappingDTO dto = new UserMappingDTO();
		dto.setUserId(model.getUserId());
		dto.setUserName(model.getUserName());
		dto.setMacAddress(model.getMacAddress());
		dto.setDescription(model.getDescription());
		return dto;
	}

	@Override
	public UserMapping toModel(UserMappingDTO dto) {
		UserMapping ele = new UserMapping();
		ele.setUserId(dto.getUserId());
		ele.setUserName(dto.getUserName());
		ele.setMacAddress(dto.getMacAddress());
		ele.setDescription(dto.getDescription());
		// toModel takes no creation time from the DTO and stamps the current time instead. As a
		// result, a toDto then toModel round trip yields a new createTime.
		ele.setCreateTime(new Date());
		return ele;
	}
}
