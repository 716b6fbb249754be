/*
 * Keeps the built-in template data in process-wide static maps keyed by String, one each for
 * attribute, configuration, monitor and device categories, device types, vendors and the four
 * template kinds. Each getter hands back the live map itself rather than a copy, and the class has
 * no setters. Entries are therefore added, read and removed by callers working directly on these
 * shared maps, and every change is seen by all other callers at once. clearCache empties the
 * cached maps in place.
 */
package com.drarano.dview8.webapi.base.cache;

import com.drarano.dview8.common.model.template.AttributeCategory;
import com.drarano.dview8.common.model.template.AttributeTemplate;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.VendorTemplate;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * 内置模板属性
 */

public class BuildInTemplates {

    /**
     * Guava's Maps.newConcurrentMap returns a ConcurrentHashMap, so concurrent puts and reads need
     * no outside locking, but a null key or null value is rejected with a NullPointerException.
     */
    private static Map<String, AttributeCategory> attributeCategories = Maps.newConcurrentMap();

    private static Map<String, ConfigurationCategory> configCategories = Maps.newConcurrentMap();

    private static Map<String, MonitorCategory> monitorCategories = Maps.newConcurrentMap();

    private static Map<String, DeviceCategory> deviceCategories = Maps.newConcurrentMap();

    private static Map<String, DeviceType> deviceTypes = Maps.newConcurrentMap();

    private static Map<String, VendorTemplate> vendors = Maps.newConcurrentMap();

    private static Map<String, AttributeTemplate> attributeTemplates = Maps.newConcurrentMap();

    private static Map<String, ConfigurationTemplate> configTemplates = Maps.newConcurrentMap();

    private static Map<String, MonitorTemplate> monitorTemplates = Maps.newConcurrentMap();

    private static Map<String, DeviceTemplate> deviceTemplates = Maps.newConcurrentMap();

    /**
     * The maps are cleared one after another, not atomically, so a reader running at the same time
     * can find some maps already empty while others still hold entries.
     */
    public static void clearCache() {
        attributeCategories.clear();
        configCategories.clear();
        deviceCategories.clear();
        monitorCategories.clear();
        vendors.clear();
        attributeTemplates.clear();
        configTemplates.clear();
        monitorTemplates.clear();
        deviceTemplates.clear();
    }

    /**
     * Returns the shared map, not a copy; anything put into or removed from it changes the cache
     * for every caller.
     */
    public static Map<String, AttributeCategory> getAttributeCategories() {
        return attributeCategories;
    }

    public static Map<String, ConfigurationCategory> getConfigCategories() {
        return configCategories;
    }

    public static Map<String, MonitorCategory> getMonitorCategories() {
        return monitorCategories;
    }

    public static Map<String, DeviceCategory> getDeviceCategories() {
        return deviceCategories;
    }

    public static Map<String, DeviceType> getDeviceTypes() {
        return deviceTypes;
    }

    public static Map<String, VendorTemplate> getVendors() {
        return vendors;
    }

    public static Map<String, AttributeTemplate> getAttributeTemplates() {
        return attributeTemplates;
    }

    public static Map<String, ConfigurationTemplate> getConfigTemplates() {
        return configTemplates;
    }

    public static Map<String, MonitorTemplate> getMonitorTemplates() {
        return monitorTemplates;
    }

    /**
     * Like the other getters, this exposes the live map, so callers that iterate it while another
     * thread clears it get the weakly consistent view of ConcurrentHashMap rather than an
     * exception.
     */
    public static Map<String, DeviceTemplate> getDeviceTemplates() {
        return deviceTemplates;
    }
}
