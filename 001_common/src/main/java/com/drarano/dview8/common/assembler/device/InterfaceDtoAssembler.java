/*
 * Maps network interface records between the Interface model and InterfaceDTO. toDto upper-cases
 * MAC addresses, fixes the MTU, stamps an update time and combines admin and link state into one
 * status. toModel copies back only the basic identity and counter fields.
 */
package com.drarano.dview8.common.assembler.device;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.device.InterfaceDTO;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.utils.Utils;

import java.util.Date;

public class InterfaceDtoAssembler extends DViewDtoAssembler<InterfaceDTO, Interface>{

    /**
     * model转换dto
     */
    @Override
    public InterfaceDTO toDto(Interface model) {
    	InterfaceDTO interfaceDTO = new InterfaceDTO();
    	interfaceDTO.setDescription(model.getDescription());
    	interfaceDTO.setDeviceId(model.getDeviceId());
    	interfaceDTO.setDeviceIp(model.getDeviceIp());
    	// A MAC address is upper-cased only when present. A MAC that Utils.isEmpty rejects leaves
    	// the dto field unset rather than copied.
    	if (!Utils.isEmpty(model.getDeviceMacAddr())) {
			interfaceDTO.setDeviceMacAddr(model.getDeviceMacAddr().toUpperCase());
		}
    	interfaceDTO.setIndex(model.getIndex());
    	interfaceDTO.setPortIndex(model.getPortIndex());
    	interfaceDTO.setInOctets(model.getInOctets());
    	if (!Utils.isEmpty(model.getIntfMacAddr())) {
			interfaceDTO.setIntfMacAddr(model.getIntfMacAddr().toUpperCase());
		}
    	interfaceDTO.setInUcastPkts(model.getInUcastPkts());
        // MTU is always reported as 1500, whatever the model holds.
        interfaceDTO.setMtu((double)1500);
    	interfaceDTO.setName(model.getName());
    	interfaceDTO.setOutOctets(model.getOutOctets());
    	interfaceDTO.setOutUcastPkts(model.getOutUcastPkts());
    	interfaceDTO.setSpeed(model.getSpeed());
    	interfaceDTO.setType(model.getType());
    	interfaceDTO.setConnectedIfName(model.getConnectedIfName());
    	if (!Utils.isEmpty(model.getConnectedMac())) {
    		interfaceDTO.setConnectedMac(model.getConnectedMac().toUpperCase());
		}
    	interfaceDTO.setLearnedMacList(model.getLearnedMacList());
    	interfaceDTO.setVlanInfos(model.getVlanInfos());
    	
    	// A missing update time is replaced by the current time on the model itself. The caller's
    	// object therefore changes, and the dto timestamp is never left unset.
    	if (model.getUpdateTime() == null)
    		model.setUpdateTime(new Date());
    	interfaceDTO.setUpdateTimestamp(model.getUpdateTime().getTime());

    	// an administratively down port is reported as down regardless of link status
    	if (!Utils.isEmpty(model.getAdminStatus())) {
			 if ("Down".equalsIgnoreCase(model.getAdminStatus())) {
				 interfaceDTO.setStatus("Down");
			 } else {
				 // When admin status is anything but Down, an empty link status still gives Down.
				 // For example, admin Up with an empty link status gives Down.
				 if (!Utils.isEmpty(model.getLinkStatus())) {
					 interfaceDTO.setStatus(model.getLinkStatus());
				 }else {
					 interfaceDTO.setStatus("Down");
				 }
			 }
		}else {
			// With no admin status, link status decides alone: link Up gives Up and an empty link
			// gives Down. Every branch sets a status, so the dto status is never left unset.
			if (!Utils.isEmpty(model.getLinkStatus())) {
				 interfaceDTO.setStatus(model.getLinkStatus());
			 }else {
				 interfaceDTO.setStatus("Down");
			 }
		}
    	return interfaceDTO;
    }

    /**
     * dto转model
     */
    @Override
    public Interface toModel(InterfaceDTO dto) {
        // Only description, device IP and MAC, index, traffic counters, name, speed and type come
        // back. Device id, port index, connection data, VLANs, learned MACs, status and update
        // time stay unset.
        Interface model = new Interface();
        model.setDescription(dto.getDescription());
        model.setDeviceIp(dto.getDeviceIp());
        model.setDeviceMacAddr(dto.getDeviceMacAddr());
        model.setIndex(dto.getIndex());
        model.setInOctets(dto.getInOctets());
        model.setIntfMacAddr(dto.getIntfMacAddr());
        model.setInUcastPkts(dto.getInUcastPkts());
        model.setName(dto.getName());
        model.setOutOctets(dto.getOutOctets());
        model.setOutUcastPkts(dto.getOutUcastPkts());
        model.setSpeed(dto.getSpeed());
        model.setType(dto.getType());
        return model;
    }
}
