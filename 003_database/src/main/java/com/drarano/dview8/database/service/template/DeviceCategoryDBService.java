/*
 * Declares the storage contract for device categories. It covers lookups by id or name, batch
 * create, modify and remove by id list, and bulk lookups by ids or names. A paged query takes the
 * same DeviceCategory filter as queryCount, so a page and its total can share one condition. It
 * also offers migration-data removal.
 */
package com.drarano.dview8.database.service.template;

import com.drarano.dview8.common.model.template.DeviceCategory;

import java.util.List;
import java.util.Map;

/**
 * =====================================
 * function: 设备分类相关接口
 * =====================================
 */
public interface DeviceCategoryDBService {

    public DeviceCategory queryDeviceCategoryById(String categoryId);

    public void createDeviceCategorys(List<DeviceCategory> categories);

    public void modifyDeviceCategorys(List<DeviceCategory> categories);

    public void removeDeviceCategorys(List<String> categoryIds);

    public List<DeviceCategory> queryDeviceCategorys(DeviceCategory category, Integer currentPage, Integer pageSize, Map<String, String> order);

    public Long queryCount(DeviceCategory category);

    public List<DeviceCategory> queryAll();

    public List<DeviceCategory> queryAllByDeviceCategory(DeviceCategory category);

    public DeviceCategory queryByName(String categoryName);

    /**
     * Returns plain name strings for the given ids, not DeviceCategory objects.
     */
    public List<String> queryNameByIds(List<String> categoryIds);

    List<DeviceCategory> queryByIds(List<String> categoryIds);

    List<DeviceCategory> queryByNames(List<String> deviceCategoryNames);

    public DeviceCategory queryById(String s, List<String> strings);

    List<DeviceCategory> queryByNames(List<String> deviceCategoryNames, String... fields);

    void removeMigrationData();
}
