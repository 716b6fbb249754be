/*
 * Converts Active Directory server settings between the ActiveDirectory model and
 * ActiveDirectoryDTO. Both directions copy org id, domain, id, port and server. toModel also
 * derives ipAlias from the server address. A null input yields an empty object rather than null.
 */
package com.drarano.dview8.common.assembler.user;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.user.ActiveDirectoryDTO;
import com.drarano.dview8.common.model.user.ActiveDirectory;
import com.drarano.dview8.common.utils.IpUtils;

/**
 * ActiveDirectory和Dto转换器
 */
public class ActiveDirectoryDTOAssembler extends DViewDtoAssembler<ActiveDirectoryDTO, ActiveDirectory> {

    @Override
    public ActiveDirectoryDTO toDto(ActiveDirectory model) {
        ActiveDirectoryDTO dto = new ActiveDirectoryDTO();
        // Returning a new, unfilled DTO for a null model spares callers a null check; every field
        // stays at its default.
        if (model == null) {
            return dto;
        }
        dto.setOrgId(model.getOrgId());
        dto.setDomain(model.getDomain());
        dto.setId(model.getId());
        dto.setPort(model.getPort());
        dto.setServer(model.getServer());
        return dto;
    }

    @Override
    public ActiveDirectory toModel(ActiveDirectoryDTO dto) {
        ActiveDirectory model = new ActiveDirectory();
        // A null DTO likewise gives an empty model, with ipAlias left unset.
        if (dto == null) {
            return model;
        }
        model.setOrgId(dto.getOrgId());
        model.setDomain(dto.getDomain());
        model.setId(dto.getId());
        model.setPort(dto.getPort());
        model.setServer(dto.getServer());
        // ipAlias is computed again from server through IpUtils.formatIp2Ipv6NoColon on every
        // conversion. The DTO has no such field to read, and toDto does not copy it back.
        model.setIpAlias(IpUtils.formatIp2Ipv6NoColon(dto.getServer()));
        return model;
    }

}
