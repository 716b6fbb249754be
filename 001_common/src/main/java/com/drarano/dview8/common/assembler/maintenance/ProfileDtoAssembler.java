/*
 * Converts profiles between Profile and ProfileDTO with BeanUtils.copyProperties, leaving out
 * configTemplates and customViewConfig in both directions. Only toDto adds epoch-millisecond
 * create and update timestamps, taken from the model's Dates. toModel copies properties and
 * derives no times.
 */
package com.drarano.dview8.common.assembler.maintenance;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.maintenance.ProfileDTO;
import com.drarano.dview8.common.model.maintenance.Profile;

import org.springframework.beans.BeanUtils;

public class ProfileDtoAssembler extends DViewDtoAssembler<ProfileDTO, Profile> {

    @Override
    public ProfileDTO toDto(Profile model) {
        ProfileDTO profileDTO = new ProfileDTO();
        BeanUtils.copyProperties(model, profileDTO, new String[] {"configTemplates", "customViewConfig"});
        // A null Date leaves the matching DTO timestamp unset instead of failing.
        if (model.getCreateTime() != null) {
            profileDTO.setCreateTimestamp(model.getCreateTime().getTime());
        }
        if (model.getUpdateTime() != null) {
            profileDTO.setUpdateTimestamp(model.getUpdateTime().getTime());
        }
        return profileDTO;
    }

    @Override
    public Profile toModel(ProfileDTO dto) {
        Profile profile = new Profile();
        BeanUtils.copyProperties(dto, profile, new String[] {"configTemplates", "customViewConfig"});
        return profile;
    }

}
