/*
 * Converts cluster information between ClusterInfo and ClusterInfoDTO, copying cluster id, master,
 * create time and timestamp, and device id. The model's peer switch list maps to the DTO's switch
 * list and back. The id becomes a string for the DTO and is passed back to the model as that
 * string.
 */
package com.drarano.dview8.common.assembler.monitor;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.monitor.ClusterInfoDTO;
import com.drarano.dview8.common.model.monitor.ClusterInfo;

import org.bson.types.ObjectId;

public class ClusterInfoDTOAssembler  extends DViewDtoAssembler<ClusterInfoDTO, ClusterInfo>{

	@Override
	public ClusterInfoDTO toDto(ClusterInfo model) {
		
		ClusterInfoDTO dto = new ClusterInfoDTO();
		dto.setClusterId(model.getClusterId());
		dto.setClusterMatser(model.getClusterMatser());
		dto.setCreateTime(model.getCreateTime());
		dto.setCreateTimestamp(model.getCreateTimestamp());
		dto.setDeviceId(model.getDeviceId());
		// Requires a non-null id, since toString on null throws NullPointerException.
		dto.setId(model.getId().toString());
		dto.setSwitchs(model.getPeerSwitchs());
		return dto;
	}

	@Override
	public ClusterInfo toModel(ClusterInfoDTO dto) {
		
		ClusterInfo model = new ClusterInfo();
		model.setClusterId(dto.getClusterId());
		model.setClusterMatser(dto.getClusterMatser());
		model.setCreateTime(dto.getCreateTime());
		model.setCreateTimestamp(dto.getCreateTimestamp());
		model.setDeviceId(dto.getDeviceId());
		model.setId(dto.getId());
		model.setPeerSwitchs(dto.getSwitchs());
		return model;
	}

}
