package com.drarano.dview8.database.service.template;

import com.drarano.dview8.common.model.template.VendorTemplate;

import java.util.List;
import java.util.Map;

/**
 * 配置模板管理-设备厂商
 */
public interface VendorTemplateDBService {

    /**
     * 根据id查询设备厂商模板信息
     *
     * @param templateId 设备厂商模板id
     * @return 设备厂商模板
     */
    VendorTemplate queryVendorTemplateById(String templateId);

    /**
     * 查询所有设备厂商模板信息
     *
     * @return 所有的设备厂商模板
     */
    List<VendorTemplate> queryAll();

    /**
     * 根据设备厂商模板名称模糊查询列表
     *
     * @param template 设备厂商模板
     * @return 设备厂商模板
     */
    List<VendorTemplate> queryAllByVendorName(VendorTemplate template);

    VendorTemplate queryByOid(String soid);

    /**
     * 批量添加设备厂商模板
     *
     * @param template 设备厂商模板信息
     */
    void createVendorTemplates(List<VendorTemplate> template);

    /**
     * 根据id修改设备厂商模板信息
     *
     * @param template 设备厂商模板信息
     */
    void updateVendorTemplates(List<VendorTemplate> template);

    /**
     * 批量删除设备厂商模板信息
     *
     * @param ids id列表
     */
    void deleteVendorTemplates(List<String> ids);

    /**
     * 批量查询设备厂商模板信息
     *
     * @param template    设备厂商模板
     * @param currentPage 当前页
     * @param pageSize    页大小
     * @param order       排序字段
     * @return 设备厂商模板
     */
    List<VendorTemplate> queryVendorTemplates(VendorTemplate template, Integer currentPage, Integer pageSize,
                                              Map<String, String> order);

    /**
     * 批量查询设备厂商模板数量
     *
     * @param cfgTemplate 设备厂商模板条件
     * @return 设备厂商模板
     */
    Long queryCount(VendorTemplate cfgTemplate);

    /**
     * Id-list lookup that takes no field names, unlike the varargs lookups in the device and
     * monitor services.
     */
    List<VendorTemplate> queryVendorTemplateByIds(List<String> vendorIds);

    VendorTemplate queryVendorTemplateByName(String manufacturerCode);

    /**
     * Returns nothing, so callers get no count of removed records.
     */
    void removeMigrationData();
}
