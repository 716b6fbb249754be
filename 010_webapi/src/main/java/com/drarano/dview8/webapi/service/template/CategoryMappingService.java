package com.drarano.dview8.webapi.service.template;

import com.drarano.dview8.common.model.template.AttributeCategory;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.MonitorCategory;

/**
 * The interface Category mapping service.
 */
public interface CategoryMappingService {

    /**
     * Query device category by name device category.
     *
     * @param name the name
     * @return the device category
     */
    DeviceCategory queryDeviceCategoryByName(String name);

    /**
     * Query monitor category by name monitor category.
     *
     * @param name the name
     * @return the monitor category
     */
    MonitorCategory queryMonitorCategoryByName(String name);

    /**
     * Query attribute category by name attribute category.
     *
     * @param name the name
     * @return the attribute category
     */
    AttributeCategory queryAttributeCategoryByName(String name);

}
