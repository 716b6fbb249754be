/*
 * Declares the storage contract for DeviceModule records. It covers single and batch insert, both
 * returning records, and lookups by id, ids or name. It also offers delete and update by id or in
 * bulk, a paged search with a matching count, and queryAll.
 */
package com.drarano.dview8.database.service.template;

import com.drarano.dview8.common.model.template.DeviceModule;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for DeviceModule records.
 */
public interface DeviceModuleDBService {

    DeviceModule insert(DeviceModule model);

    List<DeviceModule> batchInsert(List<DeviceModule> models);

    DeviceModule selectById(String id);

    /**
     * Returns a DeviceModule, while deleteByIds returns an int.
     */
    DeviceModule deleteById(String id);

    int deleteByIds(List<String> ids);

    DeviceModule updateById(DeviceModule model);

    /**
     * Takes a list of maps rather than DeviceModule objects, and returns an int.
     */
    int batchUpdate(List<Map<String, Object>> models);

    List<DeviceModule> selectByIds(List<String> ids);

    DeviceModule selectByName(String name);

    /**
     * Paging comes first (page number, size, orders map), and the DeviceModule condition comes
     * last.
     */
    List<DeviceModule> selectByPage(Integer pageNum, Integer size, Map<String, String> orders, DeviceModule deviceModuleCondition);

    long count(DeviceModule condition);

    List<DeviceModule> queryAll();
}
