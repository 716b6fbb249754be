/*
 * Turns a category name into its full device, monitor or attribute category record in two steps.
 * First it finds the CategoryMapping for that name under the type string "Device", "Monitor" or
 * "Attribute". Then it loads the category by the mapped id from the matching database service. All
 * three methods follow this pattern and return null, after logging, when either the mapping or the
 * category record is missing, so callers must check for null instead of expecting an exception.
 */
package com.drarano.dview8.webapi.service.template.impl;

import com.drarano.dview8.common.model.template.AttributeCategory;
import com.drarano.dview8.common.model.template.CategoryMapping;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.database.service.template.AttributeCategoryDBService;
import com.drarano.dview8.database.service.template.CategoryMappingDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.webapi.service.template.CategoryMappingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CategoryMappingServiceImpl implements CategoryMappingService {
    private static final Logger log = LoggerFactory.getLogger(CategoryMappingServiceImpl.class);

    @Autowired
    private CategoryMappingDBService categoryMappingDBService;

    @Autowired
    private  DeviceCategoryDBService deviceCategoryDBService;

    @Autowired
    private  MonitorCategoryDBService monitorCategoryDBService;

    @Autowired
    private AttributeCategoryDBService attributeCategoryDBService;


    /**
     * The type string restricts the mapping lookup, so the same name can resolve to different
     * categories for device, monitor and attribute lookups.
     */
    @Override
    public DeviceCategory queryDeviceCategoryByName(String deviceCategoryName) {
        DeviceCategory devCategory = null;
        CategoryMapping categoryMapping = categoryMappingDBService.queryByNameAndCategoryType(deviceCategoryName, "Device");
        if (categoryMapping == null){
            log.error(deviceCategoryName + " is an invalid device category");
            return devCategory;
        }
        String deviceCategoryId = categoryMapping.getCategoryId();
        // A mapping can point to an id with no category record, which is why a second null check
        // follows the mapping check.
        devCategory = deviceCategoryDBService.queryDeviceCategoryById(deviceCategoryId);
        if (devCategory == null) {
            log.error(deviceCategoryName + " is an invalid device category");
            return devCategory;
        }
        return devCategory;
    }

    /**
     * Same two-step lookup as for device categories, using the "Monitor" mapping type and the
     * monitor category service.
     */
    @Override
    public MonitorCategory queryMonitorCategoryByName(String monitorCategoryName) {
        MonitorCategory monitorCategory = null;
        CategoryMapping categoryMapping = categoryMappingDBService.queryByNameAndCategoryType(monitorCategoryName, "Monitor");
        if (categoryMapping == null){
            log.error(monitorCategoryName + " is an invalid monitor category");
            return monitorCategory;
        }
        monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(categoryMapping.getCategoryId());
        if (monitorCategory == null) {
            log.error(monitorCategoryName + " is an invalid monitor category");
            return monitorCategory;
        }
        return monitorCategory;
    }

    /**
     * Same two-step lookup, using the "Attribute" mapping type and the attribute category
     * service's queryById.
     */
    @Override
    public AttributeCategory queryAttributeCategoryByName(String attributeCategoryName) {
        AttributeCategory attributeCategory = null;
        CategoryMapping categoryMapping = categoryMappingDBService.queryByNameAndCategoryType(attributeCategoryName, "Attribute");
        if (categoryMapping == null){
            log.error(attributeCategoryName + " is an invalid attribute category");
            return attributeCategory;
        }
        attributeCategory = attributeCategoryDBService.queryById(categoryMapping.getCategoryId());
        if (attributeCategory == null) {
            log.error(attributeCategoryName + " is an invalid attribute category");
            return attributeCategory;
        }
        return attributeCategory;
    }
}
