package com.drarano.dview8.database.service.template;

import com.drarano.dview8.common.model.template.DeviceType;

import java.util.List;
import java.util.Map;

/**
 * 配置模板管理-设备类型
 */
public interface DeviceTypeDBService {

    /**
     * 添加设备类型信息
     *
     * @param template 设备类型
     */
    DeviceType insert(DeviceType template);

    /**
     * Returns a list, whereas insert returns a single DeviceType.
     */
    List<DeviceType> batchInsert(List<DeviceType> deviceTypeList);
    /**
     * 根据id查询设备类型信息
     *
     * @param id, fields
     * @return 设备类型
     */
    DeviceType selectById(String id, String... fields);

    /**
     * 根据id 删除设备类型信息
     *
     * @param id 设备类型id
     */
    DeviceType deleteById(String id);

    int deleteByIds(List<String> ids);

    /**
     * 根据id 更新设备类型信息
     *
     * @param deviceType 设备类型
     */
    DeviceType updateById(DeviceType deviceType);

    int batchUpdate(List<Map<String, Object>> params);

    /**
     * 根据ids列表 查询设备类型信息
     *
     * @param ids id列表
     */
    List<DeviceType> selectByIds(List<String> ids);

    /**
     * 查询所有设备类型
     *
     * @return 设备类型列表
     */
    List<DeviceType> selectAll();

    DeviceType selectByName(String name);


    /**
     * Paging arguments come first and the condition last. This is the reverse of the paged queries
     * in the other template services.
     */
    List<DeviceType> selectByPage(Integer currentPage, Integer pageSize, Map<String, String> orders, DeviceType condition);

    /**
     * Returns a primitive long, so the result cannot be null.
     */
    long count(DeviceType condition);
    List<DeviceType> queryByDeviceCategoryId(String deviceCategoryId);

    /**
     * The flag is a primitive boolean and cannot be null.
     */
    List<DeviceType> queryAllOrderByName(boolean ascending);

    List<DeviceType> queryByDeviceCategoryIds(List<String> deviceCategories);

    void removeMigrationData();
}
