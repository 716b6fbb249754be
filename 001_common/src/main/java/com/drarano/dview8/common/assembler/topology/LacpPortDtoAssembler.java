/*
 * Copies LACP port data between the LacpPort model and LacpPortDTO, field by field in each
 * direction. Both methods carry the same five fields (group id, master port index, member ports,
 * port state and port type) and add no defaults or conversions, so a round trip returns the same
 * values.
 */
package com.drarano.dview8.common.assembler.topology;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.topology.LacpPortDTO;
import com.drarano.dview8.common.model.topology.LacpPort;

/**
 * LacpPortDtoAssembler
 * 
 * <p>描述 : LacpPort和其DTO的转换
 */
public class LacpPortDtoAssembler extends DViewDtoAssembler<LacpPortDTO, LacpPort> {

    /**
     * 相应实体类转换Dto实体类
     * @param model:相应实体类
     */
    @Override
    public LacpPortDTO toDto(LacpPort model) {
        // The model must not be null, because there is no null check and the first getter call
        // would throw a NullPointerException.
        LacpPortDTO dto = new LacpPortDTO();
        dto.setGroupId(model.getGroupId());
        dto.setMasterPortIndex(model.getMasterPortIndex());
        dto.setMemberPorts(model.getMemberPorts());
        dto.setPortState(model.getPortState());
        dto.setPortType(model.getPortType());
        return dto;
    }
    /**
     * DTO实体类转换相应实体类
     * @param dto:DTO实体类
     */
    @Override
    public LacpPort toModel(LacpPortDTO dto) {
        // The DTO must not be null for the same reason. The member ports value is handed to the
        // setter as returned by the getter, with no conversion.
        LacpPort lacpPort = new LacpPort();
        lacpPort.setGroupId(dto.getGroupId());
        lacpPort.setMasterPortIndex(dto.getMasterPortIndex());
        lacpPort.setMemberPorts(dto.getMemberPorts());
        lacpPort.setPortState(dto.getPortState());
        lacpPort.setPortType(dto.getPortType());
        return lacpPort;
    }
}
