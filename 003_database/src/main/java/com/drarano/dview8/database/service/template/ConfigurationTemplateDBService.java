package com.drarano.dview8.database.service.template;

import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.utils.PageUtils;

import java.util.List;
import java.util.Map;

/**
 * 配置模板管理-配置模板
 */
public interface ConfigurationTemplateDBService {

    /**
     * 根据id查询配置模板信息
     *
     * @param id 配置模板id
     * @return 配置模板
     */
    ConfigurationTemplate queryConfigurationTemplateById(String id);

    /**
     * 查询所有配置模板信息
     *
     * @return 所有的配置模板
     */
    List<ConfigurationTemplate> queryAll();

    /**
     * 根据配置模板名称模糊查询列表
     *
     * @param template 配置模板
     * @return 配置模板
     */
    List<ConfigurationTemplate> queryAllByConfigName(ConfigurationTemplate template);

    /**
     * 根据配置模板分类模糊查询列表
     *
     * @param template 配置模板
     * @return 配置模板
     */
    List<ConfigurationTemplate> queryAllByConfigCategory(ConfigurationTemplate template);

    /**
     * 根据配置模板厂商模糊查询列表
     *
     * @param template 配置模板
     * @return 配置模板
     */
    List<ConfigurationTemplate> queryAllByVendorName(ConfigurationTemplate template);

    /**
     * 配置模板列表分页
     *
     * @param template    配置模板
     * @param currentPage 当前页
     * @param pageSize    页大小
     * @param order       排序字段
     * @return 配置模板
     */
    List<ConfigurationTemplate> likeConfigurationTemplates(ConfigurationTemplate template, Integer currentPage,
                                                           Integer pageSize, Map<String, String> order);

    /**
     * 批量添加配置模板
     *
     * @param template 配置模板信息
     */
    void createConfigurationTemplates(List<ConfigurationTemplate> template);

    /**
     * 根据id修改配置模板信息
     *
     * @param template 配置模板信息
     */
    void updateConfigurationTemplates(List<ConfigurationTemplate> template);

    /**
     * 批量删除配置模板信息
     *
     * @param ids id列表
     */
    void deleteConfigurationTemplates(List<String> ids);

    /**
     * 查询配置模板数量
     *
     * @param cfgTemplate 配置模板
     * @return 配置模板数
     */
    Integer likeCount(ConfigurationTemplate cfgTemplate);

    /**
     * A call with only the id list binds to this overload, not the varargs one below, because Java
     * prefers a fixed-arity match.
     */
    List<ConfigurationTemplate> queryConfigurationTemplateIn(List<String> configTemplateIds);

    /**
     * Reaching this overload with no field names needs an explicit empty array such as new
     * String[0]. Otherwise the call binds to the overload above.
     */
    List<ConfigurationTemplate> queryConfigurationTemplateIn(List<String> configurationTemplateIds, String... fields);

    /**
     * The compiler checks neither the map's keys nor its value types, so a misspelt key or a wrong
     * value type still compiles.
     */
    PageUtils<ConfigurationTemplate> queryPageByIds(Map<String, Object> map);

    /**
     * loginId, vendorName and configName are adjacent Strings, so swapping two of them still
     * compiles. Unlike likeConfigurationTemplates, the page comes back wrapped in PageUtils.
     */
    PageUtils<ConfigurationTemplate> queryByCategoryNames(List<String> categoryNames, String loginId, String vendorName, String configName, Integer currentPage, Integer pageSize, Map<String, String> order);

    ConfigurationTemplate queryByConfigName(String configName);

    /**
     * Takes one category value and no paging, whereas queryByCategoryNames takes a list of names
     * plus paging.
     */
    List<ConfigurationTemplate> queryByConfigCategory(String configCategory, String... fields);

    void saveOrUpdateConfigTemplates(List<ConfigurationTemplate> configurationTemplates);

    void removeMigrationData();
}
