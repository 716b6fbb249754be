/*
 * Converts discovery history records between the DiscoverHistory model and DiscoverHistoryDTO,
 * copying id, user ids, status, network name and id, and discovery time both ways. Going to the
 * DTO, devices are rebuilt one by one through toDeviceListDto, and the discovery time is also
 * given as epoch milliseconds. Going back, the device list comes from the DTO's own toDeviceList
 * conversion. Both directions expect a non-null argument.
 */
package com.drarano.dview8.common.assembler.history;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.history.DiscoverDeviceDTO;
import com.drarano.dview8.common.dto.history.DiscoverHistoryDTO;
import com.drarano.dview8.common.model.history.DiscoverDevice;
import com.drarano.dview8.common.model.history.DiscoverHistory;

import java.util.ArrayList;
import java.util.List;

public class DiscoverHistoryDtoAssembler  extends DViewDtoAssembler<DiscoverHistoryDTO, DiscoverHistory>{

	@Override
	public DiscoverHistoryDTO toDto(DiscoverHistory model) {
		DiscoverHistoryDTO dto = new DiscoverHistoryDTO();
		dto.setId(model.getId());
		dto.setUserIds(model.getUserIds());
		dto.setStatus(model.getStatus());
		dto.setNetworkName(model.getNetworkName());
		dto.setNetworkId(model.getNetworkId());
		dto.setDiscoveryTime(model.getDiscoveryTime());
		dto.setDeviceList(toDeviceListDto(model.getDeviceList()));
		// The millisecond form is set only when a time exists. For example, a time one second
		// after the epoch gives 1000.
		if(model.getDiscoveryTime() != null){
			dto.setDiscoveryTimeTimestamp(model.getDiscoveryTime().getTime());
		}
		return dto;
	}

	@Override
	public DiscoverHistory toModel(DiscoverHistoryDTO dto) {
		
		DiscoverHistory model = new DiscoverHistory();
		model.setId(dto.getId());
		model.setUserIds(dto.getUserIds());
		model.setStatus(dto.getStatus());
		model.setNetworkName(dto.getNetworkName());
		model.setNetworkId(dto.getNetworkId());
		model.setDiscoveryTime(dto.getDiscoveryTime());
		model.setDeviceList(dto.toDeviceList());
		return model;
	}
	
	/**
	 * Builds a new list holding one DiscoverDeviceDTO per device, in input order, with only ip
	 * address, status and description. An empty list gives an empty result, and a null list throws
	 * NullPointerException from the loop.
	 */
	public List<DiscoverDeviceDTO> toDeviceListDto(List<DiscoverDevice> deviceList){
		List<DiscoverDeviceDTO> list = new ArrayList<>();
		DiscoverDeviceDTO discoverDeviceDTO = null;
		for(DiscoverDevice model : deviceList){
			discoverDeviceDTO = new DiscoverDeviceDTO();
			discoverDeviceDTO.setIpAddr(model.getIpAddr());
			discoverDeviceDTO.setStatus(model.getStatus());
			discoverDeviceDTO.setDescription(model.getDescription());
			list.add(discoverDeviceDTO);
		}
		return list;
	}

}
