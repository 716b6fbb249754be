/*
 * Reads roles for the current user's version type through RoleDBService; showLevelRole also
 * narrows them by the user's role level, passing isLess through along with an empty String array.
 */
package com.drarano.dview8.webapi.service.system.impl;

import com.drarano.dview8.common.model.user.Role;
import com.drarano.dview8.database.service.user.RoleDBService;
import com.drarano.dview8.webapi.service.system.RoleService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RoleServiceImpl extends AbstractAuthorityService implements RoleService {

    @Autowired
    private RoleDBService roleDBService;

    @Override
    public List<Role> showRole() {

        return roleDBService.queryAll(getVersionType());
    }

    /**
     * When the current user has no role level, this returns an empty list without querying the DB.
     */
    @Override
    public List<Role> showLevelRole(Boolean isLess) {

        if (null != getRoleLevel()) {
            return roleDBService.queryByLevel(getVersionType(), getRoleLevel(), isLess, new String[0]);
        }

        return new ArrayList<>();
    }
}
