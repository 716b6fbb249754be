/*
 * Converts OpenID provider records between the OpenID model and OpenIDDTO by copying id,
 * abbreviation, provider, url and logo. The DTO also carries a user count, which this class never
 * fills from data.
 */
package com.drarano.dview8.common.assembler.user;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.user.OpenIDDTO;
import com.drarano.dview8.common.model.user.OpenID;

/**
 * OpenIDAssembler
 * 
 * <p>OpenID和其DTO的转换
 */
public class OpenIDAssembler extends DViewDtoAssembler<OpenIDDTO, OpenID> {
    @Override
    public OpenIDDTO toDto(OpenID model) {
        // There is no null guard here, so a null model throws on the first getter call.
        OpenIDDTO dto = new OpenIDDTO();
        dto.setId(model.getId());
        dto.setAbbreviation(model.getAbbreviation());
        dto.setProvider(model.getProvider());
        dto.setUrl(model.getUrl());
        // userCount is always set to 0. Any real count has to be set by the caller after
        // conversion, and toModel ignores it.
        dto.setUserCount(0);
        dto.setLogo(model.getLogo());
        return dto;
    }

    @Override
    public OpenID toModel(OpenIDDTO dto) {
        OpenID open = new OpenID();
        open.setId(dto.getId());
        open.setAbbreviation(dto.getAbbreviation());
        open.setProvider(dto.getProvider());
        open.setUrl(dto.getUrl());
        open.setLogo(dto.getLogo());
        return open;
    }
}
