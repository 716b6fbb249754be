/*
 * Fetches the sFlow profile for a device and turns it into an output DTO.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.SflowProfile;
import com.drarano.dview8.database.service.monitor.SflowProfileDBService;
import com.drarano.dview8.webapi.dto.output.monitor.SflowProfileOutDto;
import com.drarano.dview8.webapi.service.monitor.SflowProfileService;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SflowProfileServiceImpl implements SflowProfileService {

    @Autowired
    private SflowProfileDBService sflowProfileDBService;

    @Override
    public SflowProfileOutDto querySflowProfileById(String deviceId) {
        SflowProfile sflowProfile = sflowProfileDBService.querySflowProfileById(deviceId);
        SflowProfileOutDto sflowProfileOutDto = new SflowProfileOutDto();
        // When no profile is found, the caller still gets an empty DTO rather than null.
        if(sflowProfile != null){
            // copyProperties copies same-named properties whose types are assignable. The id is
            // set separately as the string form of the entity's id.
            BeanUtils.copyProperties(sflowProfile,sflowProfileOutDto);
            sflowProfileOutDto.setId(sflowProfile.getId().toString());
        }
        return sflowProfileOutDto;
    }
}
