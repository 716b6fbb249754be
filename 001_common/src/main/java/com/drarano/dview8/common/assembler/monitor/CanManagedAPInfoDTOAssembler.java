/*
 * Converts records of manageable access points between CanManagedAPInfo and CanManagedAPInfoDTO,
 * field by field. The fields cover device id, IP and MAC addresses, switch addresses, protocol and
 * software versions, hardware type, vendor, failure type and reporting switch. Going to the DTO,
 * the model's id object is turned into its string form. Going back, the string id is passed to the
 * model's setter, and the create Date is rebuilt from the timestamp.
 */
package com.drarano.dview8.common.assembler.monitor;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.monitor.CanManagedAPInfoDTO;
import com.drarano.dview8.common.model.monitor.CanManagedAPInfo;

import java.util.Date;

import org.bson.types.ObjectId;

public class CanManagedAPInfoDTOAssembler extends DViewDtoAssembler<CanManagedAPInfoDTO, CanManagedAPInfo> {

	@Override
	public CanManagedAPInfoDTO toDto(CanManagedAPInfo model) {
		
		CanManagedAPInfoDTO dto = new CanManagedAPInfoDTO();
		dto.setCreateTimestamp(model.getCreateTimestamp());
		dto.setDeviceId(model.getDeviceId());
		dto.setFailureType(model.getFailureType());
		dto.setHwType(model.getHwType());
		// The id must be non-null.
		dto.setId(model.getId().toString());
		dto.setIp(model.getIp());
		dto.setMac(model.getMac());
		dto.setProtocolVersion(model.getProtocolVersion());
		dto.setReportingSwitch(model.getReportingSwitch());
		dto.setSoftVersion(model.getSoftVersion());
		dto.setSwitchIp(model.getSwitchIp());
		dto.setSwitchMac(model.getSwitchMac());
		dto.setVendor(model.getVendor());
		return dto;
	}

	@Override
	public CanManagedAPInfo toModel(CanManagedAPInfoDTO dto) {
		
		CanManagedAPInfo model = new CanManagedAPInfo();
		model.setCreateTimestamp(dto.getCreateTimestamp());
		model.setDeviceId(dto.getDeviceId());
		model.setFailureType(dto.getFailureType());
		model.setHwType(dto.getHwType());
		model.setId(dto.getId());
		model.setIp(dto.getIp());
		model.setMac(dto.getMac());
		model.setProtocolVersion(dto.getProtocolVersion());
		model.setReportingSwitch(dto.getReportingSwitch());
		model.setSoftVersion(dto.getSoftVersion());
		model.setSwitchIp(dto.getSwitchIp());
		model.setSwitchMac(dto.getSwitchMac());
		model.setVendor(dto.getVendor());
		// There is no positivity check here, so a timestamp of 0 yields a Date at the epoch. For
		// example, 60000 gives one minute after the epoch.
		model.setCreateTime(new Date(dto.getCreateTimestamp()));
		return model;
	}

}
