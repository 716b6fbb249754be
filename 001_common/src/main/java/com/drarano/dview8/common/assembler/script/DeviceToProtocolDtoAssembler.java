/*
 * Copies a device's script protocol settings field for field between model and DTO: device id and
 * IP, network id, protocol type, user name, password and record id. Both directions create the
 * target first and return it empty when the input is null. Because of that, ScriptDtoAssembler's
 * list conversion gets no null entries from this class.
 */
package com.drarano.dview8.common.assembler.script;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.script.DeviceScriptProtocolDto;
import com.drarano.dview8.common.model.script.DeviceScriptProtocol;

/**
 * @function Generate a DeviceScriptProtocolDto from DeviceScriptProtocol
 */
public class DeviceToProtocolDtoAssembler extends DViewDtoAssembler<DeviceScriptProtocolDto,
        DeviceScriptProtocol> {

    @Override
    public DeviceScriptProtocolDto toDto(DeviceScriptProtocol model) {
        // Creating the DTO before the null check is what makes null input produce an empty object.
        DeviceScriptProtocolDto dto = new DeviceScriptProtocolDto();
        if ( model == null) {
            return dto;
        }
        dto.setDeviceId(model.getDeviceId());
        dto.setDeviceIp(model.getDeviceIp());
        dto.setId(model.getId());
        dto.setNetworkId(model.getNetworkId());
        dto.setPassword(model.getPassword());
        dto.setProtocolType(model.getProtocolType());
        dto.setUserName(model.getUserName());
        return dto;
    }

    @Override
    public DeviceScriptProtocol toModel(DeviceScriptProtocolDto dto) {
        // The same ordering applies in reverse: a null DTO yields an empty model, not null.
        DeviceScriptProtocol model = new DeviceScriptProtocol();
        if ( dto == null) {
            return model;
        }
        model.setDeviceId(dto.getDeviceId());
        model.setDeviceIp(dto.getDeviceIp());
        model.setId(dto.getId());
        model.setNetworkId(dto.getNetworkId());
        model.setPassword(dto.getPassword());
        model.setProtocolType(dto.getProtocolType());
        model.setUserName(dto.getUserName());
        return model;
    }

}
