/*
 * Converts a script, with its contents, metadata, dates and list of device protocol bindings,
 * between model and DTO. Each binding goes through DeviceToProtocolDtoAssembler, with one instance
 * reused per call. toDto copies each Date and adds its epoch-millisecond timestamp when the date
 * is set. toModel copies the Dates directly and uses only the expiration timestamp, as a fallback.
 * Null input gives an empty new object in both directions.
 */
package com.drarano.dview8.common.assembler.script;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.script.DeviceScriptProtocolDto;
import com.drarano.dview8.common.dto.script.ScriptDto;
import com.drarano.dview8.common.model.script.DeviceScriptProtocol;
import com.drarano.dview8.common.model.script.Script;
import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @function Generate a ScriptDto from Script
 */
public class ScriptDtoAssembler extends DViewDtoAssembler<ScriptDto, Script> {

    @Override
    public ScriptDto toDto(Script model) {
        ScriptDto dto = new ScriptDto();
        if ( model == null) {
            return dto;
        }
        dto.setContents(model.getContents());
        // The Date is copied even when null, but the timestamp is added only for a non-null date,
        // so a missing date leaves the timestamp at the DTO default.
        dto.setCreateTime(model.getCreateTime());
        if(model.getCreateTime() != null) {
            dto.setCreateTimestamp(model.getCreateTime().getTime());
        }
        dto.setDescription(model.getDescription());
        dto.setId(model.getId());
        dto.setIsOpen(model.getIsOpen());
        dto.setName(model.getName());
        dto.setType(model.getType());
        dto.setUpdateTime(model.getUpdateTime());
        if (model.getUpdateTime() != null) {
            dto.setUpdateTimestamp(model.getUpdateTime().getTime());
        }
        dto.setExpirationTime(model.getExpirationTime());
        if (model.getExpirationTime() != null) {
            dto.setExpirationTimestamp(model.getExpirationTime().getTime());
        }
        DeviceToProtocolDtoAssembler assembler = new DeviceToProtocolDtoAssembler();
        // The protocol list is replaced only when Utils.isEmpty reports entries; otherwise the DTO
        // keeps the list value it was created with.
        if (!Utils.isEmpty(model.getDeviceScriptProtocols())) {
            List<DeviceScriptProtocolDto> dpDtos = new ArrayList<DeviceScriptProtocolDto>();
            for (DeviceScriptProtocol dp : model.getDeviceScriptProtocols()) {
                dpDtos.add(assembler.toDto(dp));
            }
            dto.setDeviceScriptProtocols(dpDtos);
        }
        return dto;
    }

    @Override
    public Script toModel(ScriptDto dto) {
        Script script = new Script();
        if ( dto == null) {
            return script;
        }
        script.setContents(dto.getContents());
        script.setCreateTime(dto.getCreateTime());
        script.setDescription(dto.getDescription());
        script.setId(dto.getId());
        script.setIsOpen(dto.getIsOpen());
        script.setName(dto.getName());
        script.setType(dto.getType());
        script.setUpdateTime(dto.getUpdateTime());
        script.setExpirationTime(dto.getExpirationTime());
        // The expiration Date from the DTO wins. The timestamp fills in only when that Date is
        // null and the timestamp is positive; for example, a null Date with a timestamp of 1000
        // gives new Date(1000).
        if (script.getExpirationTime() == null && dto.getExpirationTimestamp() > 0) {
            script.setExpirationTime(new Date(dto.getExpirationTimestamp()));
        }
        DeviceToProtocolDtoAssembler assembler = new DeviceToProtocolDtoAssembler();
        // Each DTO binding becomes a model through the shared assembler, but only when the list
        // has entries.
        if (!Utils.isEmpty(dto.getDeviceScriptProtocols())) {
            List<DeviceScriptProtocol>  dps = new ArrayList<DeviceScriptProtocol>();
            for (DeviceScriptProtocolDto dpDto : dto.getDeviceScriptProtocols()) {
                dps.add(assembler.toModel(dpDto));
            }
            script.setDeviceScriptProtocols(dps);
        }
        return script;
    }

}
