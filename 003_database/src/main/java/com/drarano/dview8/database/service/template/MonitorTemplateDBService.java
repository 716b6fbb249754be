package com.drarano.dview8.database.service.template;

import com.drarano.dview8.common.model.template.MonitorTemplate;

import java.util.List;
import java.util.Map;

/**
 * 配置模板管理-监控模板
 */
public interface MonitorTemplateDBService {

    /**
     * 根据id查询监控模板信息
     *
     * @param templateId 监控模板id
     * @return 监控模板
     */
    MonitorTemplate queryMonitorTemplateById(String templateId);

    /**
     * 查询所有监控模板信息
     *
     * @return 所有的监控模板
     */
    List<MonitorTemplate> queryAll();

    /**
     * 根据设备厂商名称模糊查询列表
     *
     * @param template 监控模板
     * @return 监控模板
     */
    List<MonitorTemplate> queryAllByVendorName(MonitorTemplate template);

    /**
     * 根据监控模板名称模糊查询列表
     *
     * @param template 监控模板
     * @return 监控模板
     */
    List<MonitorTemplate> queryAllByMonitorName(MonitorTemplate template);

    /**
     * 根据监控模板分类模糊查询列表
     *
     * @param template 监控模板
     * @return 监控模板
     */
    List<MonitorTemplate> queryAllByMonitorCategoryName(MonitorTemplate template);

    /**
     * 批量添加监控模板
     *
     * @param templates 监控模板信息
     */
    void createMonitorTemplates(List<MonitorTemplate> templates);

    /**
     * 根据id修改监控模板信息
     *
     * @param templates 监控模板信息
     */
    void updateMonitorTemplates(List<MonitorTemplate> templates);

    /**
     * 批量删除监控模板信息
     *
     * @param templateIds id列表
     */
    void deleteMonitorTemplates(List<String> templateIds);

    /**
     * 批量查询监控模板信息
     *
     * @param template    监控模板
     * @param currentPage 当前页
     * @param pageSize    页大小
     * @param order       排序字段
     * @return 监控模板
     */
    List<MonitorTemplate> queryMonitorTemplates(MonitorTemplate template, Integer currentPage, Integer pageSize,
                                               Map<String, String> order);

    /**
     * 批量查询监控模板数量
     *
     * @param cfgTemplate 监控模板
     * @return 监控模板
     */
    Long queryCount(MonitorTemplate cfgTemplate);

    /**
     * A call with only the id list binds here, not to the varargs overload of the same name below.
     */
    List<MonitorTemplate> queryMonitorTemplateIn(List<String> monitorTemplateIds);

    /**
     * monitorCategoryId comes first and deviceTemplateId second, the reverse of the method name.
     * Both are Strings, so a swap still compiles.
     */
    MonitorTemplate queryByDeviceTemplateIdAndMonitorCategory(String monitorCategoryId, String deviceTemplateId);


    /**
     * 根据设备厂商id和监控模板分类name查询所有的监控模板
     *
     * @param monitorCategoryName 监控模板分类名称
     * @param vendorId            设备厂商id
     */
    List<MonitorTemplate> queryByCategoryNameAndVendorId(String monitorCategoryName, String vendorId);

    /**
     * 根据设备模板id和设备厂商id查询所有的监控模板
     *
     * @param deviceTemplateIds 设备模板id列表
     * @param vendorId          设备厂商id
     */
    List<MonitorTemplate> queryMonitorTemplatesByParams(List<String> deviceTemplateIds, String vendorId);


    List<MonitorTemplate> queryByMonitorCategories(List<String> categoryIds);

    /**
     * Takes the same argument as queryByMonitorCategories but returns Strings rather than
     * templates.
     */
    List<String> queryCategorieByMonitorCategories(List<String> categoryIds);

    /**
     * A MonitorTemplate argument, including a bare null literal, binds to this overload. A String
     * binds to the varargs overload below.
     */
    List<MonitorTemplate> queryAllByMonitorCategoryId(MonitorTemplate condition);

    List<String> queryIdsByMonitorCategoryId(String monitorCategoryId);

    List<MonitorTemplate> queryAllByMonitorCategoryId(String monitorCategoryId, String... fields);

    /**
     * Reaching this overload with no field names needs an explicit empty array.
     */
    List<MonitorTemplate> queryMonitorTemplateIn(List<String> monitorTemplateIds, String... fields);

    MonitorTemplate queryByName(String name, String... fields);

    /**
     * Returns a long, matching MonitorCategoryDBService rather than the void versions elsewhere.
     */
    long removeMigrationData();

    void saveOrUpdateMonitorTemplates(List<MonitorTemplate> monitorTemplates);
}
