/*
 * Spring service that passes role operations straight to RolePersistence with no argument checks
 * of its own. Lookups by name and listings are scoped by an organization id. Three level-based
 * queries differ in their arguments: an exact-level lookup, a comparison with a boolean direction,
 * and one that also accepts extra organization ids.
 */
package com.drarano.dview8.database.service.user.impl;

import com.drarano.dview8.common.model.user.Role;
import com.drarano.dview8.database.repository.user.RolePersistence;
import com.drarano.dview8.database.service.user.RoleDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RoleDBServiceImpl implements RoleDBService {

    @Autowired
    private RolePersistence rolePersistence;

    @Override
    public void create(Role role) {
        this.rolePersistence.insert(role);
    }

    @Override
    public void modify(Role role) {
        // The role must be non-null because getId is called on it before persistence. The whole
        // Role object is passed as the update content.
        this.rolePersistence.updateById(role.getId(), role);
    }

    @Override
    public void removeByid(String id) {
        this.rolePersistence.deleteById(id);
    }

    @Override
    public List<Role> queryAll(String orgId) {
        return this.rolePersistence.selectAll(orgId);
    }

    @Override
    public Role queryById(String id) {
        return this.rolePersistence.selectById(id);
    }

    @Override
    public Role queryByName(String name, String orgId) {
        return this.rolePersistence.selectByName(name, orgId);
    }

    @Override
    public List<Role> queryByLevel(String organizationId, Integer level, Boolean greater, String... orgIds) {
        // orgIds is a varargs array that may be empty. It is forwarded together with the level and
        // the greater flag.
        return this.rolePersistence.selectByLevel(organizationId, level, greater, orgIds);
    }

    @Override
    public List<Role> queryByThanLevel(String organizationId, Integer roleLevel, Boolean greaterThan) {
        // Same comparison idea as the varargs overload, but limited to one organization.
        return this.rolePersistence.selectByThanLevel(organizationId, roleLevel, greaterThan);
    }

    @Override
    public Role queryByLevel(String organizationId, Integer level) {
        // This two-argument form returns a single Role rather than a list.
        return this.rolePersistence.selectByLevel(organizationId, level);
    }
}
