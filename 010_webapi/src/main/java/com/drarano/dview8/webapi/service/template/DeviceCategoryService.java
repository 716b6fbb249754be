package com.drarano.dview8.webapi.service.template;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.template.DeviceCategoryDTO;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceCategorys;
import com.drarano.dview8.common.utils.PageUtils;

import java.util.List;
import java.util.Map;

/**
 * The interface Device category service.
 */
public interface DeviceCategoryService {
    /**
     * Add device categorys result.
     *
     * @param deviceCategories the device categories
     * @return the result
     * @throws Exception the exception
     */
    public Result<DeviceCategorys> addDeviceCategorys(List<DeviceCategory> deviceCategories) throws Exception;

    /**
     * Update device categorys result.
     *
     * @param deviceCategories the device categories
     * @return the result
     * @throws Exception the exception
     */
    public Result<DeviceCategorys> updateDeviceCategorys(List<DeviceCategory> deviceCategories) throws Exception;

    /**
     * Remove device category result.
     *
     * @param ids the ids
     * @return the result
     */
    public Result<Void> removeDeviceCategory(List<String> ids);

    /**
     * Show device category result.
     *
     * @param id the id
     * @return the result
     */
    public Result<DeviceCategoryDTO> showDeviceCategory(String id);

    /**
     * List device categorys result.
     *
     * @return the result
     */
    public Result<DeviceCategorys> listDeviceCategorys();

    /**
     * List device categorys by page result.
     *
     * @param pageUtils the page utils
     * @return the result
     */
    public Result<Map<String, Object>> listDeviceCategorysByPage(PageUtils<DeviceCategory> pageUtils);

    /**
     * Query by name device category.
     *
     * @param name the name
     * @return the device category
     */
    public DeviceCategory queryByName(String name);
}
