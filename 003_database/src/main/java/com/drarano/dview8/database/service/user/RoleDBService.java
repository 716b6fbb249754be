/*
 * Declares storage calls for Role records, mostly scoped by an organization id. Lookups go by id,
 * by name within an organization, or by numeric level. queryByLevel is overloaded: one form
 * matches a single level, the other takes a Boolean direction flag plus extra organization ids as
 * varargs.
 */
package com.drarano.dview8.database.service.user;

import com.drarano.dview8.common.model.user.Role;

import java.util.List;

/**
 * Storage operations for Role records.
 */
public interface RoleDBService {

    void create(Role role);

    void modify(Role role);

    void removeByid(String id);

    List<Role> queryAll(String orgId);

    Role queryById(String id);

    Role queryByName(String name, String orgId);

    List<Role> queryByLevel(String organizationId, Integer level, Boolean greater, String... orgIds);

    List<Role> queryByThanLevel(String organizationId, Integer roleLevel, Boolean greaterThan);

    Role queryByLevel(String organizationId, Integer level);
}
