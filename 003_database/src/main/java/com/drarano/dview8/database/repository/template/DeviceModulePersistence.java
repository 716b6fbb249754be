/*
 * Declares storage for DeviceModule records on the generic repository with String keys, adding
 * lookup by name, a paged search with its count, and an update by id that returns a record.
 */
package com.drarano.dview8.database.repository.template;

import com.drarano.dview8.common.model.template.DeviceModule;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

/**
 * Storage of DeviceModule documents.
 */
public interface DeviceModulePersistence extends DViewPersistenceRepository<DeviceModule, String> {

    DeviceModule selectByName(String name);

    /**
     * Takes pageNum and pageSize first and the sample module last. count takes only that module,
     * so the same module gives the page and its total.
     */
    List<DeviceModule> selectByPage(Integer pageNum, Integer pageSize, Map<String, String> sort, DeviceModule module);

    long count(DeviceModule module);

    DeviceModule updateById(String id, DeviceModule module);
}
