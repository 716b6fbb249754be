/*
 * Declares storage for rack groups: update, rename and remove by id, name search with a sort map,
 * a name-exists check, and migration cleanup.
 */
package com.drarano.dview8.database.repository.device;

import com.drarano.dview8.common.model.device.RackGroup;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

/**
 * Storage of RackGroup documents.
 */
public interface RackGroupPersistence extends DViewPersistenceRepository<RackGroup, String> {

    void update(RackGroup rackGroup);

    List<RackGroup> likeByName(String name, Map<String, String> sort);

    void rename(String id, String name);

    void removeById(String id);

    /**
     * Takes an id as well as the name to check.
     */
    Boolean isNameExist(String id, String name);

    void removeMigrationData();
}
