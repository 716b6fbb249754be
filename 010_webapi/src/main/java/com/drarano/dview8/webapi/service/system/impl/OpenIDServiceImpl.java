/*
 * Handles OpenID records for the web API, converting between OpenIDDTO and the OpenID model
 * through the assembler from AssemblerUtils. Add, modify and remove first run the visitor access
 * check with the configured access mode; the two queries do not. Both queries convert each model
 * to a DTO and return a new list, empty when nothing is found.
 */
package com.drarano.dview8.webapi.service.system.impl;

import com.drarano.dview8.common.dto.user.OpenIDDTO;
import com.drarano.dview8.common.model.user.OpenID;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.user.OpenIDDBService;
import com.drarano.dview8.webapi.service.system.OpenIDService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OpenIDServiceImpl extends AbstractAuthorityService implements OpenIDService{

    @Autowired
    private SystemInfoConfig systemInfoConfig;
    
    @Autowired
    private OpenIDDBService openIDDBService;
    
    /**
     * The reply is rebuilt from the model after create, not echoed from the input.
     */
    @Override
    public OpenIDDTO addOpenID(OpenIDDTO input) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        OpenID openID = AssemblerUtils.getOpenIDDtoAssembler().toModel(input);
        openIDDBService.create(openID);
        return AssemblerUtils.getOpenIDDtoAssembler().toDto(openID);
    }

    /**
     * Returns the caller's DTO as given; nothing is read back after the update.
     */
    @Override
    public OpenIDDTO modifyOpenID(OpenIDDTO input) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        openIDDBService.modify(AssemblerUtils.getOpenIDDtoAssembler().toModel(input));
        return input;
    }

    /**
     * Returns true whenever removeById returns normally, with no check that a row matched.
     */
    @Override
    public Boolean removeOpenID(String input) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        openIDDBService.removeById(input);
        return true;
    }

    @Override
    public List<OpenIDDTO> queryOpenID() {
        List<OpenID> list = openIDDBService.queryAll();
        List<OpenIDDTO> outDto = new ArrayList<>();
        if(!Utils.isEmpty(list)) {
            for (OpenID openID : list) {
                outDto.add(AssemblerUtils.getOpenIDDtoAssembler().toDto(openID));
            }
        }
        return outDto;
    }

    /**
     * No user argument is passed; which records count as the user's is left to
     * OpenIDDBService.queryByUser.
     */
    @Override
    public List<OpenIDDTO> queryOpenIDByUser() {
        List<OpenID> list = openIDDBService.queryByUser();
        List<OpenIDDTO> outDto = new ArrayList<>();
        if(!Utils.isEmpty(list)) {
            for (OpenID openID : list) {
                outDto.add(AssemblerUtils.getOpenIDDtoAssembler().toDto(openID));
            }
        }
        return outDto;
    }

}
