/*
 * Turns LACP link aggregation records into LACPLinkAggreInfoDTO objects, one at a time through
 * toDto or as a list through toListDto. The model's port list and active port map onto the DTO's
 * member and active ports. The id is rendered as a string, so it must be non-null.
 */
package com.drarano.dview8.common.assembler.monitor;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.monitor.LACPLinkAggreInfoDTO;
import com.drarano.dview8.common.model.monitor.LACPLinkAggreInfo;
import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LACPLinkAggreInfoDTOAssembler  extends DViewDtoAssembler<LACPLinkAggreInfoDTO, LACPLinkAggreInfo>{

	@Override
	public LACPLinkAggreInfoDTO toDto(LACPLinkAggreInfo model) {
		LACPLinkAggreInfoDTO dto = new LACPLinkAggreInfoDTO();
		dto.setCreateTimestamp(model.getCreateTimestamp());
		dto.setDeviceId(model.getDeviceId());
		dto.setFloodingPort(model.getFloodingPort());
		dto.setId(model.getId().toString());
		dto.setMasterPort(model.getMasterPort());
		dto.setMemberPorts(model.getPortList());
		dto.setActivePorts(model.getActivePort());
		dto.setPortIndex(model.getPortIndex());
		dto.setPortType(model.getPortType());
		return dto;
	}

	@Override
	public LACPLinkAggreInfo toModel(LACPLinkAggreInfoDTO dto) {
		return null;
	}
	
	public List<LACPLinkAggreInfoDTO> toListDto(List<LACPLinkAggreInfo> models){
		
		List<LACPLinkAggreInfoDTO> list = new ArrayList<>();
		// When Utils.isEmpty reports the input empty, an empty list is returned. Otherwise each
		// model goes through toDto in order, so the result is as long as the input.
		if(!Utils.isEmpty(models)){
			for(LACPLinkAggreInfo model : models){
				list.add(toDto(model));
			}
		}
		return list;
	}

}
