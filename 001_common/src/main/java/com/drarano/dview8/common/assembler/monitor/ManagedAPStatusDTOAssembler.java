/*
 * Converts an access point's status between its stored model and the DTO shown to users, filling
 * gaps for display on the way out. toDto replaces each null text field, including the id, with
 * "N/A". It also adds readable strings for the connection time and the system up time, while
 * numeric fields pass through unchanged. toModel copies the DTO back without reversing either
 * step: an "N/A" string is stored as that text, and the two formatted time strings are not read.
 */
package com.drarano.dview8.common.assembler.monitor;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.monitor.ManagedAPStatusDTO;
import com.drarano.dview8.common.model.monitor.ManagedAPStatus;
import com.drarano.dview8.common.utils.Utils;

import org.bson.types.ObjectId;

public class ManagedAPStatusDTOAssembler extends DViewDtoAssembler<ManagedAPStatusDTO, ManagedAPStatus> {

	@Override
	public ManagedAPStatusDTO toDto(ManagedAPStatus model){
		
		ManagedAPStatusDTO dto = new ManagedAPStatusDTO();
		
		// Every String field follows the same pattern: null becomes "N/A", and any other value,
		// including an empty string, is copied as is.
		dto.setApId(model.getApId() == null ? "N/A" : model.getApId());
        // Counts are copied without a placeholder, so a zero count stays zero.
        dto.setAuthClientsCount(model.getAuthClientsCount());
        dto.setCodeDownloadStatus(model.getCodeDownloadStatus()== null ? "N/A" : model.getCodeDownloadStatus());
        dto.setConfigFailureErrMsg(model.getConfigFailureErrMsg() == null ? "N/A" : model.getConfigFailureErrMsg());
        dto.setConnetionTime(model.getConnetionTime());
        
        // Only a positive time is formatted by Utils.formatSysUpTime; zero or a negative value
        // yields "N/A". For example, an AP whose connection time is 0 shows "N/A", while its raw
        // ConnetionTime field still holds 0.
        if(model.getConnetionTime()>0){
        	dto.setConnetionTimeString(Utils.formatSysUpTime(model.getConnetionTime()));
        }else{
        	dto.setConnetionTimeString("N/A");
        }
        
        dto.setCreateTime(model.getCreateTime());
        dto.setCreateTimestamp(model.getCreateTimestamp());
        dto.setDebugStatus(model.getDebugStatus() == null ? "N/A" : model.getDebugStatus());
        dto.setDiscoveryReason(model.getDiscoveryReason() == null ? "N/A" : model.getDiscoveryReason());
        dto.setHardwareType(model.getHardwareType() == null ? "N/A" : model.getHardwareType());
        // Unlike the other assemblers in this package, a null id does not throw here; it becomes
        // "N/A".
        dto.setId(model.getId() == null ? "N/A" : model.getId().toString());
        dto.setIp(model.getIp() == null ? "N/A" : model.getIp());
        dto.setIpMask(model.getIpMask() == null ? "N/A" : model.getIpMask());
        dto.setLastFailingConfigElement(model.getLastFailingConfigElement() == null ? "N/A" : model.getLastFailingConfigElement());
        dto.setLocation(model.getLocation() == null ? "N/A" : model.getLocation());
        dto.setMac(model.getMac() == null ? "N/A" : model.getMac());
        dto.setManagingSwitch(model.getManagingSwitch() == null ? "N/A" : model.getManagingSwitch());
        dto.setPartNumber(model.getPartNumber() == null ? "N/A" : model.getPartNumber());
        dto.setProfileId(model.getProfileId() == null ? "N/A" : model.getProfileId());
        dto.setProfileName(model.getProfileName() == null ? "N/A" : model.getProfileName());
        dto.setProtocolVersion(model.getProtocolVersion() == null ? "N/A" : model.getProtocolVersion());
        dto.setSerialNumber(model.getSerialNumber() == null ? "N/A" : model.getSerialNumber());
        dto.setSoftwareVersion(model.getSoftwareVersion() == null ? "N/A" : model.getSoftwareVersion());
        dto.setStatus(model.getStatus() == null ? "N/A" : model.getStatus());
        dto.setSwitchId(model.getSwitchId() == null ? "N/A" : model.getSwitchId());
        dto.setSysUpTime(model.getSysUpTime());
        
        // This follows the same rule as the connection time: the raw value is kept in sysUpTime,
        // and the text form appears only when the value is above zero.
        if(model.getSysUpTime()>0){
        	dto.setSysUpTimeString(Utils.formatSysUpTime(model.getSysUpTime()));
        }else{
        	dto.setSysUpTimeString("N/A");
        }

        dto.setVendorId(model.getVendorId() == null ? "N/A" : model.getVendorId());
		
		return dto;
	}

	/**
	 * The reverse copy sets the fields one to one. The id is the only field whose copy depends on
	 * its value.
	 */
	@Override
	public ManagedAPStatus toModel(ManagedAPStatusDTO dto) {
		
		ManagedAPStatus model = new ManagedAPStatus();
		
		model.setApId(dto.getApId());
		model.setAuthClientsCount(dto.getAuthClientsCount());
		model.setCodeDownloadStatus(dto.getCodeDownloadStatus());
		model.setConfigFailureErrMsg(dto.getConfigFailureErrMsg());
		model.setConnetionTime(dto.getConnetionTime());
		model.setCreateTime(dto.getCreateTime());
		model.setCreateTimestamp(dto.getCreateTimestamp());
		model.setDebugStatus(dto.getDebugStatus());
		model.setDiscoveryReason(dto.getDiscoveryReason());
		model.setHardwareType(dto.getHardwareType());
		// An empty id leaves the model id unset, so a new record can be built.
		if (!Utils.isEmpty(dto.getId())){
			model.setId(dto.getId());
		}
		model.setIp(dto.getIp());
		model.setIpMask(dto.getIpMask());
		model.setLastFailingConfigElement(dto.getLastFailingConfigElement());
		model.setLocation(dto.getLocation());
		model.setMac(dto.getMac());
		model.setManagingSwitch(dto.getManagingSwitch());
		model.setPartNumber(dto.getPartNumber());
		model.setProfileId(dto.getProfileId());
		model.setProfileName(dto.getProfileName());
		model.setProtocolVersion(dto.getProtocolVersion());
		model.setSerialNumber(dto.getSerialNumber());
		model.setSoftwareVersion(dto.getSoftwareVersion());
		model.setStatus(dto.getStatus());
		model.setSwitchId(dto.getSwitchId());
		model.setSysUpTime(dto.getSysUpTime());
		model.setVendorId(dto.getVendorId());

		return model;
	}

}
