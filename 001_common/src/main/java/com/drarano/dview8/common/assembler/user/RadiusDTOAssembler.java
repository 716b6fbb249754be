/*
 * Converts RADIUS settings between the Radius model and RadiusDTO, copying id, orgId and the
 * radius list. Unlike the other assemblers here, a null input returns null rather than an empty
 * object. Only toDto normalises an empty radius list.
 */
package com.drarano.dview8.common.assembler.user;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.user.RadiusDTO;
import com.drarano.dview8.common.model.user.Radius;
import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;

/**
 * RadiusDTOAssembler
 * 
 * <p>
 * 描述 : [radius的DTO转换类]
 * </p>
 * 
 */
public class RadiusDTOAssembler extends DViewDtoAssembler<RadiusDTO, Radius> {

    @Override
    public RadiusDTO toDto(Radius model) {
        // A null model gives a null DTO, so callers must handle null results.
        if (model == null) {
            return null;
        }
        RadiusDTO dto = new RadiusDTO();
        dto.setId(model.getId());
        dto.setOrgId(model.getOrgId());
        // When Utils.isEmpty reports the model's list as empty, the DTO gets a fresh ArrayList, so
        // consumers of the DTO receive a list object instead of the model's value.
        if(Utils.isEmpty(model.getRadius())){
            dto.setRadius(new ArrayList<>());
        } else {
            dto.setRadius(model.getRadius());
        }
        return dto;
    }

    @Override
    public Radius toModel(RadiusDTO dto) {
        // A null DTO gives a null model. The radius list is passed to the model as-is, without the
        // empty-list normalisation used in toDto.
        if (dto == null) {
            return null;
        }
        Radius model = new Radius();
        model.setId(dto.getId());
        model.setOrgId(dto.getOrgId());
        model.setRadius(dto.getRadius());
        return model;
    }

}
