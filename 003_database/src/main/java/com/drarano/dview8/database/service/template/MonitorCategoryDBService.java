package com.drarano.dview8.database.service.template;

import com.drarano.dview8.common.model.template.MonitorCategory;

import java.util.List;
import java.util.Map;

/**
 * 配置模板管理-监控模板分类
 */
public interface MonitorCategoryDBService {

    /**
     * 根据id查询监控模板分类信息
     *
     * @param templateId 监控模板分类id
     * @return 监控模板分类
     */
    MonitorCategory queryMonitorCategoryById(String templateId, String... fields);

    /**
     * 查询所有监控模板分类信息
     *
     * @return 所有的监控模板分类
     */
    List<MonitorCategory> queryAll(String ... fields);

    /**
     * 根据监控模板分类名称模糊查询列表
     *
     * @param template 监控模板分类
     * @return 监控模板分类
     */
    List<MonitorCategory> queryAllByMonitorCategoryName(MonitorCategory template);

    /**
     * Field names are varargs and may be left out entirely.
     */
    MonitorCategory queryByName(String name, String... fields);

    /**
     * 批量添加监控模板分类
     *
     * @param templates 监控模板分类信息
     */
    void createMonitorCategorys(List<MonitorCategory> templates);

    /**
     * 根据id修改监控模板分类信息
     *
     * @param templates 监控模板分类信息
     */
    void updateMonitorCategorys(List<MonitorCategory> templates);

    /**
     * 批量删除监控模板分类信息
     *
     * @param templateIds id列表
     */
    void deleteMonitorCategorys(List<String> templateIds);

    /**
     * 批量查询监控模板分类信息
     *
     * @param template    监控模板分类
     * @param currentPage 当前页
     * @param pageSize    页大小
     * @param order       排序字段
     * @return 监控模板分类
     */
    List<MonitorCategory> queryMonitorCategorys(MonitorCategory template, Integer currentPage, Integer pageSize, Map<String, String> order);

    /**
     * 批量查询监控模板分类数量
     *
     * @param cfgTemplate 监控模板分类
     * @return 监控模板分类数
     */
    Long queryCount(MonitorCategory cfgTemplate);

    List<MonitorCategory> queryMonitorCategorysByIds(List<String> categoryIds, String... fields);

    /**
     * Both flags are boxed Booleans, so either one accepts null.
     */
    List<MonitorCategory> queryByBuiltInAndSupportReport(Boolean builtIn, Boolean supportReport, String... fields);

    String queryUnitById(String categoryId);

    /**
     * Returns a long, unlike the void removeMigrationData in the configuration, device, panel and
     * vendor services.
     */
    long removeMigrationData();

    List<MonitorCategory> queryFields(String... fields);
}
