package com.drarano.dview8.database.service.template;

import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;

import java.util.List;
import java.util.Map;

/**
 * 分类模板管理-配置模板分类
 */
public interface ConfigurationCategoryDBService {

    /**
     * 根据id查询配置模板分类信息
     *
     * @param id 配置模板分类id
     * @return 配置模板分类
     */
    ConfigurationCategory queryConfigurationCategoryById(String id);

    /**
     * 查询所有配置模板分类信息
     *
     * @return 所有的配置模板分类
     */
    List<ConfigurationCategory> queryAll();

    /**
     * 根据配置模板分类名称模糊查询列表
     *
     * @param category 配置模板分类
     * @return 配置模板分类
     */
    List<ConfigurationCategory> queryAllByConfigCategoryName(ConfigurationCategory category);

    /**
     * 配置模板分类列表分页
     *
     * @param category 配置模板分类
     * @param currentPage 当前页
     * @param pageSize 页大小
     * @param order 排序字段
     * @return 配置模板分类
     */
    List<ConfigurationCategory> queryCfgCategorysWithPage(ConfigurationCategory category, Integer currentPage,
                                                          Integer pageSize, Map<String, String> order);

    /**
     * 批量添加配置模板分类
     *
     * @param categories 配置模板分类信息
     */
    void createConfigurationCategorys(List<ConfigurationCategory> categories);

    /**
     * 根据id修改配置模板分类信息
     *
     * @param categories 配置模板分类信息
     * @param configurationTemplates 配置模板信息
     */
    void updateConfigurationCategorys(List<ConfigurationCategory> categories,
            List<ConfigurationTemplate> configurationTemplates);

    /**
     * 批量删除配置模板分类信息
     *
     * @param ids id列表
     */
    void deleteConfigurationCategorys(List<String> ids);

    /**
     * 查询配置分类数量
     * @param cfgTemplate 配置分类
     * @return 配置模板分类数
     */
    Integer likeCount(ConfigurationCategory cfgTemplate);

    /**
     * Takes no condition, so this method alone fixes which categories come back.
     */
    List<ConfigurationCategory> queryAllQuickCategory();

    /**
     * Batch form of queryConfigurationCategoryById. Unlike several other id-list lookups here, it
     * takes no field names.
     */
    List<ConfigurationCategory> queryConfigurationCategoryByIds(List<String> categoryIds);

    /**
     * Returns nothing, so callers get no count of what was removed. The monitor services'
     * removeMigrationData returns a long instead.
     */
    void removeMigrationData();
}
