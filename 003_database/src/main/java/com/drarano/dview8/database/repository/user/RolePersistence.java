/*
 * Declares Role storage on the generic String-keyed repository. Every method here except
 * updateById takes a version type as its first argument.
 */
package com.drarano.dview8.database.repository.user;

import com.drarano.dview8.common.model.user.Role;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of Role documents.
 */
public interface RolePersistence extends DViewPersistenceRepository<Role, String> {

    Role selectByName(String versionType, String name);

    /**
     * Unlike the two-argument overload, which returns a single Role, this returns a list and also
     * takes a Boolean comparison flag and optional exclude values.
     */
    List<Role> selectByLevel(String versionType, Integer level, Boolean isGreater, String... exclude);

    Role updateById(String id, Role role);

    List<Role> selectByThanLevel(String versionType, Integer level, Boolean isLess);

    List<Role> selectAll(String versionType);

    Role selectByLevel(String versionType, Integer level);
}
