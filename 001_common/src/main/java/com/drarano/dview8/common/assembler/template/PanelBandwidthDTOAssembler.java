/*
 * Converts between the port global setting model and the panel bandwidth DTO, building a new
 * target object on each call. Dates travel as both Date objects and epoch milliseconds: toDto
 * derives the numbers from non-null dates, and toModel lets a present number override the Date
 * copied just before it.
 */
package com.drarano.dview8.common.assembler.template;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.template.PanelBandwidthDTO;
import com.drarano.dview8.common.model.template.PortGlobalSetting;

import java.util.Date;

public class PanelBandwidthDTOAssembler extends DViewDtoAssembler<PanelBandwidthDTO, PortGlobalSetting> {
	public PanelBandwidthDTOAssembler() {
	}

	@Override
	public PanelBandwidthDTO toDto(PortGlobalSetting model) {
		PanelBandwidthDTO dto = new PanelBandwidthDTO();
		dto.setBandwidths(model.getBandwidths());
		dto.setCreateTime(model.getCreateTime());
		if (null != model.getCreateTime()) {
			dto.setCreateTimestamp(model.getCreateTime().getTime());
		}
		dto.setId(model.getId());
		dto.setType(model.getType());
		dto.setUpdateTime(model.getUpdateTime());
		if (null != model.getUpdateTime()) {
			dto.setUpdateTimestamp(model.getUpdateTime().getTime());
		}
		dto.setOrder(model.getOrder());
		return dto;
	}

	@Override
	public PortGlobalSetting toModel(PanelBandwidthDTO dto) {
		PortGlobalSetting model = new PortGlobalSetting();
		model.setBandwidths(dto.getBandwidths());
		model.setCreateTime(dto.getCreateTime());
		// Because this runs after the Date copy, the timestamp wins: a createTimestamp of 1000
		// sets createTime to new Date(1000) whatever Date the DTO held, while a null timestamp
		// keeps the copied Date.
		if (null != dto.getCreateTimestamp()) {
			model.setCreateTime(new Date(dto.getCreateTimestamp()));
		}
		model.setId(dto.getId());
		model.setType(dto.getType());
		model.setUpdateTime(dto.getUpdateTime());
		if (null != dto.getUpdateTimestamp()) {
			model.setUpdateTime(new Date(dto.getUpdateTimestamp()));
		}
		model.setOrder(dto.getOrder());
		return model;
	}

}
