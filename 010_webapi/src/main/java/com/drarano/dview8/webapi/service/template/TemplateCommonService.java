package com.drarano.dview8.webapi.service.template;

import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;

import java.util.List;

/**
 * The interface Template common service.
 */
public interface TemplateCommonService {
    /**
     * Check config template name.
     *
     * @param name        the name
     * @param id          the id
     * @param isTemplate  the is template
     */
    public void checkConfigTemplateName(String name, String id, boolean isTemplate);

    /**
     * Exist config category.
     *
     * @param id     the id
     * @param name   the name
     */
    public void existConfigCategory(String id, String name);

    /**
     * Check config category name.
     *
     * @param configCategory the config category
     * @param isTemplate     the is template
     */
    public void checkConfigCategoryName(ConfigurationCategory configCategory, boolean isTemplate);

    /**
     * Check device category repeat.
     * 校验设备目录重名
     *
     * @param categories the categories
     */
    public void checkDeviceCategoryRepeat(List<DeviceCategory> categories);

    /**
     * 校验监测模板名称是否重复
     *
     * @param monitorTemplate 监测模板
     * @param isTemplate      是否是模板
     */
    public void checkMonitorNameExist(MonitorTemplate monitorTemplate, boolean isTemplate);
}
