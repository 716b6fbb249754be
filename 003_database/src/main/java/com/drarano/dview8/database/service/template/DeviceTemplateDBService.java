/*
 * Declares the storage contract for device templates, which carry links to vendors, categories,
 * device types and monitor, config, panel and attribute templates. Reads go by id, SOID, vendor
 * and category, or by a linked template id, and many take a String... fields argument. Writes are
 * batch create, update and delete, plus per-template edits of monitor links and OIDEnumValue data.
 * The paged likeDeviceTemplates and likeCount both take a DeviceTemplate filter, so a page and its
 * total can use one condition.
 */
package com.drarano.dview8.database.service.template;

import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 配置模板管理-设备模板
 */
public interface DeviceTemplateDBService {
    /**
     * Removes by an OID string rather than by an id list, unlike deleteDeviceTemplates.
     */
    void removeDeviceTempalteByOid(String oid);

    /**
     * 根据id查询设备模板信息
     *
     * @param templateId 设备模板id
     * @return 设备模板
     */
    DeviceTemplate queryDeviceTemplateById(String templateId, String... fields);

    /**
     * 查询所有设备模板信息
     *
     * @return 所有的设备模板
     */
    List<DeviceTemplate> queryAll();

    /**
     * 根据设备厂商名称模糊查询列表
     *
     * @param template 设备模板
     * @return 设备模板
     */
    List<DeviceTemplate> queryAllByVendorName(DeviceTemplate template);

    /**
     * Takes a bare vendor id, while queryAllByVendorName takes a DeviceTemplate as its filter.
     */
    List<DeviceTemplate> queryAllByVendorId(String vendorId);
    /**
     * 根据设备模板名称模糊查询列表
     *
     * @param template 设备模板
     * @return 设备模板
     */
    List<DeviceTemplate> queryAllByDeviceTemplateName(DeviceTemplate template);

    /**
     * 根据设备类型模糊查询列表
     *
     * @param categoryId 设备类型
     * @return 设备模板
     */
    List<DeviceTemplate> queryAllByDeviceCategory(String categoryId);

    /**
     * 批量添加设备模板
     *
     * @param templates 设备模板信息
     */
    void createDeviceTemplates(List<DeviceTemplate> templates);

    /**
     * 根据id修改设备模板信息
     *
     * @param templates 设备模板信息
     */
    void updateDeviceTemplates(List<DeviceTemplate> templates);

    /**
     * 批量删除设备模板信息
     *
     * @param templateIds id列表
     */
    void deleteDeviceTemplates(List<String> templateIds);

    /**
     * 模糊查询设备模板信息
     *
     * @param template    设备模板信息
     * @param currentPage 当前页
     * @param pageSize    页数
     * @param order       排序
     * @return 设备模板列表
     */
    List<DeviceTemplate> likeDeviceTemplates(DeviceTemplate template, Integer currentPage, Integer pageSize, Map<String, String> order);

    /**
     * 模糊查询设备模板数量
     *
     * @param cfgTemplate 设备模板信息
     * @return 列表数量
     */
    Integer likeCount(DeviceTemplate cfgTemplate);


    List<DeviceTemplate> queryDeviceTemplateIn(List<String> ids);


    /**
     * Returns each template as a string map instead of a DeviceTemplate.
     */
    List<Map<String,String>> queryAllDeviceTemplateIdAndName();


    List<DeviceTemplate>  queryAllByAttributeTemplateId(String attributeTemplateId);

    /**
     * Looks up by module type and hwVersion together and returns one template rather than a list.
     */
    DeviceTemplate queryByModuleTypeAndHwVersion(String moduleType, String hwVersion);


    DeviceTemplate queryDeviceTemplateBySoid(String soid);

    List<DeviceTemplate> queryAllByMonitorTemplateId(String monitorTemplateId);

    List<DeviceTemplate> queryAllByConfigTemplateId(String configTemplateId);

    List<DeviceTemplate> queryAllByPanelTemplateId(String panelTemplateId);

    List<DeviceTemplate> queryByVendorAndCategory(String vendorId, String categoryId, List<String> deviceTemplateIds);

    List<DeviceTemplate> queryByDeviceTypeId(String deviceTypeId);

    /**
     * Updates one template by id with a list of OIDEnumValue entries and returns a long, unlike
     * the void batch updates.
     */
    long updateExtendedInfos(String deviceTemplateId, List<OIDEnumValue> oidEnumValues);

    List<String> queryIdsByMonitorTemplateIds(List<String> monitorTemplateIds);

    List<DeviceTemplate> queryByConfigTemplateIds(List<String> configTemplateIds, String... fields);

    List<DeviceTemplate> queryDeviceTemplateIn(List<String> deviceTemplateIds, String... fields);

    /**
     * Uses the same lookup key as queryDeviceTemplateBySoid, but takes fields as a List instead of
     * varargs.
     */
    DeviceTemplate queryBySOID(String soid, List<String> fields);

    void removeMigrationData();

    /**
     * Pairs with deleteMonitorTemplateId: both take one device template id and a collection of
     * monitor template ids, and both return a long.
     */
    long addMonitorTemplateId(String deviceTemplateId, Collection<String> monitorTemplateId);

    long deleteMonitorTemplateId(String deviceTemplateId, Collection<String> monitorTemplateId);

    List<String> queryIdsHasPanel();

    List<DeviceTemplate> queryBySOIDs(final List<String> soids, String... fields);

    void updateDeviceTemplates(List<DeviceTemplate> deviceTemplateList, String... fields);

    List<DeviceTemplate> queryMigrationData(String... fields);

    List<DeviceTemplate> queryMonitorTemplateMigrationData(String... fields);

    List<DeviceTemplate> fuzzyQueryDeviceTemplatesIn(List<String> deviceTemplateIds, String... fields);
}
