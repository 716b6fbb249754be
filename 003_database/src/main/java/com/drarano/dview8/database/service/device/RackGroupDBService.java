/*
 * Stores rack groups: create, read, update, rename by id, remove, and a name search that takes a
 * sort map.
 */
package com.drarano.dview8.database.service.device;

import com.drarano.dview8.common.model.device.RackGroup;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for RackGroup records.
 */
public interface RackGroupDBService {

    RackGroup add(RackGroup rackGroup);

    RackGroup queryById(String id);

    void update(RackGroup rackGroup);

    List<RackGroup> likeByName(String groupName, Map<String, String> orderBy);

    void rename(String id, String newName);

    void removeById(String id);

    /**
     * Returns a Boolean wrapper, unlike RackDBService.isNameExist, which returns a list.
     */
    Boolean isNameExist(String id, String rackGroupName);

    void removeMigrationData();

    void dropData();
}
