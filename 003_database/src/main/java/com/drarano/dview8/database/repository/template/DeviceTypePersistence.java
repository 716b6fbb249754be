/*
 * Declares the storage operations for device types. Unlike the other template interfaces, single
 * insert, delete and update return a DeviceType, and batch insert returns a list. Batch delete and
 * map update return int counts, and count returns a primitive long that cannot be null. Reads
 * cover id, name, id lists, device category ids, paging and name ordering.
 */
package com.drarano.dview8.database.repository.template;

import com.drarano.dview8.common.model.template.DeviceType;

import java.util.List;
import java.util.Map;

public interface DeviceTypePersistence {
    DeviceType insert(DeviceType deviceType);
    List<DeviceType> batchInsert(List<DeviceType> deviceTypes);
    DeviceType selectById(String id,String...fields);
    DeviceType deleteById(String id);
    int deleteAll(List<String> ids);
    DeviceType updateById(String id, DeviceType updates);
    /**
     * Each list element is a String-to-Object map, so each update carries its own data. The int
     * result lets a caller compare it with the list size.
     */
    int batchMapUpdateById(List<Map<String,Object>> updates);
    List<DeviceType> selectAllByIds(List<String> ids);
    List<DeviceType> selectAll();

    DeviceType selectByName(String name);

    /**
     * The DeviceType argument comes last here but is the only argument to count, so the same
     * filter object can be passed to both.
     */
    List<DeviceType> selectByPage(Integer pageNum, Integer pageSize, Map<String, String> orderMap, DeviceType deviceType);

    long count(DeviceType deviceType);

    List<DeviceType> selectByDeviceCategoryId(String deviceCategoryId);

    /**
     * The sort direction is a primitive boolean, so it cannot be null.
     */
    List<DeviceType> selectAllOrderByName(boolean isAsc);

    List<DeviceType> selectByDeviceCategoryIds(List<String> deviceCategoryIds);

    public void removeMigrationData();
}
