/*
 * Delegates device-category operations to DeviceCategoryPersistence. For paged queries and counts,
 * it turns an example DeviceCategory into a property map of filters. Bulk create, modify and
 * remove return early on empty lists. Lookups by id lists return null for empty input, while
 * lookups by name lists return a new empty list. The paged query defaults page size, page number
 * and sort order, and passes page size before page number, matching its own parameter order.
 */
package com.drarano.dview8.database.service.template.impl;

import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.template.DeviceCategoryPersistence;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceCategoryDBServiceImpl implements DeviceCategoryDBService {
    @Autowired
    private DeviceCategoryPersistence deviceCategoryPersistence;

    @Override
    public DeviceCategory queryDeviceCategoryById(String id) {
        // Only null is rejected, so an empty id still reaches persistence.
        if (id == null) {
            return null;
        }
        return deviceCategoryPersistence.queryDeviceCategoryById(id);
    }

    @Override
    public void createDeviceCategorys(List<DeviceCategory> deviceCategorys) {
        if (Utils.isEmpty(deviceCategorys)) {
            return;
        }
        this.deviceCategoryPersistence.createDeviceCategorys(deviceCategorys);
    }

    @Override
    public void modifyDeviceCategorys(List<DeviceCategory> deviceCategorys) {
        if (Utils.isEmpty(deviceCategorys)) {
            return;
        }
        this.deviceCategoryPersistence.modifyDeviceCategorys(deviceCategorys);
    }

    @Override
    public void removeDeviceCategorys(List<String> ids) {
        if (Utils.isEmpty(ids)) {
            return;
        }
        this.deviceCategoryPersistence.removeDeviceCategorys(ids);
    }

    @Override
    public List<DeviceCategory> queryDeviceCategorys(DeviceCategory deviceCategory, Integer pageSize, Integer pageNum, Map<String, String> orders) {
        // The map stays null when no example is given, meaning no filter. Otherwise only non-null
        // fields are added: an example with a category name and a null isBuiltIn gives a map with
        // just deviceCategory.
        Map<String, Object> properties = null;

        if (deviceCategory != null) {
            properties = new HashMap<>();
            if (deviceCategory.getDeviceCategory() != null) {
                properties.put("deviceCategory", deviceCategory.getDeviceCategory());
            }
            if (deviceCategory.getIsBuiltIn() != null) {
                properties.put("isBuiltIn", deviceCategory.getIsBuiltIn());
            }
        }
        // A null or non-positive page size becomes 10 and page number becomes 1. Without orders,
        // results sort by updateTime descending. The persistence call takes pageSize before
        // pageNum.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }
        if (orders == null || orders.isEmpty()) {
            orders = new LinkedMap<>();
            orders.put("updateTime", "DESC");
        }
        return deviceCategoryPersistence.queryDeviceCategorys(properties, pageSize, pageNum, orders);
    }

    @Override
    public Long queryCount(DeviceCategory deviceCategory) {
        Map<String, Object> properties = null;
        if (deviceCategory != null) {
            properties = new HashMap<>();
            // Unlike queryDeviceCategorys, deviceCategory is put even when its value is null,
            // while isBuiltIn is added only when set.
            properties.put("deviceCategory", deviceCategory.getDeviceCategory());
            if (deviceCategory.getIsBuiltIn() != null) {
                properties.put("isBuiltIn", deviceCategory.getIsBuiltIn());
            }
        }
        return deviceCategoryPersistence.queryCount(properties);
    }

    @Override
    public List<DeviceCategory> queryAll() {
        return deviceCategoryPersistence.queryAll();
    }

    @Override
    public List<DeviceCategory> queryAllByDeviceCategory(DeviceCategory deviceCategory) {
        // A null example or a null category name returns null without querying.
        if (deviceCategory == null || deviceCategory.getDeviceCategory() == null) {
            return null;
        } else {
            return this.deviceCategoryPersistence.queryAllByDeviceCategory(deviceCategory);
        }
    }

    @Override
    public DeviceCategory queryByName(String name) {
        if (Utils.isEmpty(name)) {
            return null;
        }
        return this.deviceCategoryPersistence.selectByName(name);
    }

    @Override
    public List<String> queryNameByIds(List<String> ids) {
        // An empty id list yields null, not an empty list.
        if (Utils.isEmpty(ids)) {
            return null;
        }
        return this.deviceCategoryPersistence.selectNameByIds(ids);
    }

    @Override
    public List<DeviceCategory> queryByIds(List<String> ids) {
        if (Utils.isEmpty(ids)) {
            return null;
        }
        return this.deviceCategoryPersistence.selectByIds(ids);
    }

    @Override
    public List<DeviceCategory> queryByNames(List<String> names) {
        // Empty name input yields a new empty list rather than null.
        return Utils.isEmpty(names) ? new ArrayList() :
                this.deviceCategoryPersistence.selectByNames(names);
    }

    @Override
    public DeviceCategory queryById(String id, List<String> queryFields) {
        // An empty id returns null; queryFields is passed on unchanged to choose the returned
        // fields.
        return Utils.isEmpty(id) ? null : this.deviceCategoryPersistence.queryById(id, queryFields);

    }

    @Override
    public List<DeviceCategory> queryByNames(List<String> names, String... queryFields) {
        return Utils.isEmpty(names) ? new ArrayList() :
                this.deviceCategoryPersistence.queryByNames(names, queryFields);
    }

    @Override
    public void removeMigrationData() {
        // Has no guard; persistence decides what counts as migration data.
        deviceCategoryPersistence.removeMigrationData();
    }
}
