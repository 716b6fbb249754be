/*
 * Builds the dashboard DTO from a stored dashboard by copying its scalar fields and turning the
 * customised node list into node DTOs through a private helper that copies each node field by
 * field.
 */
package com.drarano.dview8.common.assembler.monitor;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.monitor.UserDashboardDTO;
import com.drarano.dview8.common.dto.monitor.UserDashboardNodeDTO;
import com.drarano.dview8.common.model.monitor.UserDashboard;
import com.drarano.dview8.common.model.monitor.UserDashboardNode;
import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 仪表盘DTO模型转换
 */
public class UserDashboardDTOAssembler extends DViewDtoAssembler<UserDashboardDTO, UserDashboard> {

	@Override
	public UserDashboardDTO toDto(UserDashboard model) {
		UserDashboardDTO dto = new UserDashboardDTO();
		// The helper always returns a list, so the DTO gets an empty list rather than null when
		// the model has no nodes.
		dto.setCustomizeDashboard(toNodeDTO(model.getCustomizeDashboard()));
		dto.setDashboardName(model.getDashboardName());
		dto.setDescription(model.getDescription());
		dto.setId(model.getId());
		dto.setLayoutType(model.getLayoutType());
		dto.setLevel(model.getLevel());
		dto.setLevelId(model.getLevelId());
		dto.setUpdateTime(model.getUpdateTime());
		dto.setUserId(model.getUserId());
		return dto;
	}

	@Override
	public UserDashboard toModel(UserDashboardDTO dto) {
		return null;
	}
	
	/**
	 * Makes one new DTO per node, keeping the input order, and a null or empty input gives an
	 * empty list.
	 */
	private List<UserDashboardNodeDTO> toNodeDTO(List<UserDashboardNode> nodes) {
		List<UserDashboardNodeDTO> nodeDtoList = new ArrayList<>();
		if (! Utils.isEmpty(nodes)) {
			UserDashboardNodeDTO nodeDto = null;
			for (UserDashboardNode node : nodes) {
				// Null entries are dropped, so a list of three nodes with one null yields two
				// DTOs.
				if (node == null) continue;
				// A fresh DTO is created on each pass, so entries in the result never share an
				// instance.
				nodeDto = new UserDashboardNodeDTO();
				nodeDto.setChart(node.getChart());
				nodeDto.setColors(node.getColors());
				nodeDto.setDeviceCategorys(node.getDeviceCategorys());
				nodeDto.setDevices(node.getDevices());
				nodeDto.setFull(node.isFull());
				nodeDto.setId(node.getId());
				nodeDto.setName(node.getName());
				nodeDto.setUrl(node.getUrl());
				nodeDto.setType(node.getType());
				nodeDto.setDescription(node.getDescription());
				nodeDto.setIndexType(node.getIndexType());
				nodeDto.setTime(node.getTime());
				nodeDto.setValues(node.getValues());
				nodeDto.setPort(node.getPort());
				nodeDto.setStyle(node.getStyle());
				nodeDtoList.add(nodeDto);
			}
		}
		return nodeDtoList;
	}

}
