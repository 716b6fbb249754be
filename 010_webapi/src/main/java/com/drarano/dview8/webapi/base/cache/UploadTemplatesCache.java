/*
 * Groups template data into eighteen lists: models for categories, vendors and templates (panel
 * templates included), the matching category DTOs, and plain String lists of template, category,
 * vendor and device type ids. Lombok generates getters, setters, equals, hashCode and toString, a
 * no-argument constructor that leaves every list null, and a constructor taking all eighteen
 * lists.
 */
package com.drarano.dview8.webapi.base.cache;

import com.drarano.dview8.common.dto.template.AttributeTemplateCategoryDTO;
import com.drarano.dview8.common.dto.template.ConfigTemplateCategoryDTO;
import com.drarano.dview8.common.dto.template.DeviceTemplateCategoryAllDTO;
import com.drarano.dview8.common.dto.template.MonitorTemplateCategoryDTO;
import com.drarano.dview8.common.model.template.AttributeCategory;
import com.drarano.dview8.common.model.template.AttributeTemplate;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.template.VendorTemplate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 模板缓存对象
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class UploadTemplatesCache {
    /**
     * The all-arguments constructor takes its parameters in the order these fields are declared,
     * so inserting or reordering a field shifts every positional call to it.
     */
    private List<AttributeCategory> attributeCategories;

    private List<ConfigurationCategory> configCategories;

    private List<DeviceCategory> deviceCategories;

    private List<MonitorCategory> monitorCategories;

    private List<VendorTemplate> vendors;

    private List<AttributeTemplate> attributeTemplates;

    private List<ConfigurationTemplate> configTemplates;

    private List<MonitorTemplate> monitorTemplates;

    /**
     * Panel templates are carried here although BuildInTemplates keeps no map for them.
     */
    private List<PanelTemplate> panelTemplates;

    private List<DeviceTemplate> deviceTemplates;

    private List<AttributeTemplateCategoryDTO> attributeDtos;

    private List<ConfigTemplateCategoryDTO> configDtos;

    private List<MonitorTemplateCategoryDTO> monitorDtos;

    private List<DeviceTemplateCategoryAllDTO> deviceAllDtos;

    /**
     * The generated equals compares lists element by element in order, so the same ids in a
     * different order make two objects unequal.
     */
    private List<String> templateIds;

    private List<String> categoryIds;

    private List<String> vendorIds;

    private List<String> deviceTypeIds;
}
