/*
 * Declares the storage operations for device categories. They cover lookup by id, name, lists of
 * ids or names, and whole-collection reads. Paged queries are driven by a String-to-Object
 * parameter map, with a Long count built from the same map type. Writes are list-based create,
 * modify and remove calls, a per-id map update, and migration-data removal.
 */
package com.drarano.dview8.database.repository.template;

import com.drarano.dview8.common.model.template.DeviceCategory;

import java.util.List;
import java.util.Map;

public interface DeviceCategoryPersistence {
    public DeviceCategory queryDeviceCategoryById(String id);
    public List<DeviceCategory> queryAllDeviceCategory();
    public void createDeviceCategorys(List<DeviceCategory> deviceCategorys);
    public void modifyDeviceCategorys(List<DeviceCategory> deviceCategorys);
    /**
     * Removal takes category ids as strings, while create and modify take full DeviceCategory
     * objects.
     */
    public void removeDeviceCategorys(List<String> deviceCategorys);

    List<DeviceCategory> queryDeviceCategorys(Map<String, Object> params, Integer pageNum, Integer pageSize,Map<String,String> orderMap);
    /**
     * Takes the same parameter-map type as queryDeviceCategorys. It returns a boxed Long, which
     * can be null when unboxed.
     */
    public Long queryCount(Map<String, Object> params);

    List<DeviceCategory> queryAll();

    /**
     * Changes are given as a String-to-Object map keyed by field rather than as a DeviceCategory,
     * so no compile-time check ties keys to model fields.
     */
    void update(String id, Map<String, Object> data);

    public List<DeviceCategory> queryAllByDeviceCategory(DeviceCategory deviceCategory);
    public DeviceCategory selectByName(String categoryName);
    public List<String> selectNameByIds(List<String> categoryIds);
    public List<DeviceCategory> selectByIds(List<String> categoryIds);

    public List<DeviceCategory> selectByNames(List<String> nameList);

    /**
     * Fields are passed here as a List, whereas queryByNames takes them as varargs.
     */
    public DeviceCategory queryById(String id, List<String> fields);

    public List<DeviceCategory> queryByNames(List<String>names,String...fields);

    public void removeMigrationData();
}
