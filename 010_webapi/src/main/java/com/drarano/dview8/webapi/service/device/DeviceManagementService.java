package com.drarano.dview8.webapi.service.device;

import com.drarano.dview8.common.dto.device.DeviceBatchConfigDto;
import com.drarano.dview8.common.dto.device.DeviceConfigurationDto;
import com.drarano.dview8.common.dto.device.DeviceDto;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkDeviceInDto;
import com.drarano.dview8.webapi.dto.output.maintenance.DeviceModuleDto;

import java.util.List;
import java.util.Map;

/**
 * Device configuration and maintenance tasks. Methods typed Void can only return null, so the
 * caller learns of failure only through a thrown exception. pageDeviceBySiteHierarchy and
 * pageDeviceBySiteHierarchys differ by one letter. They take different page inputs, and only the
 * second declares Exception.
 */
public interface DeviceManagementService {

    /**
     * 更新设备配置
     * @param deviceConfigurationDto
     * @return
     * @throws Exception
     */
    Void updateDeviceConfiguration(DeviceConfigurationDto deviceConfigurationDto) throws Exception;

    /**
     * 查询设备配置
     * @param deviceId
     * @return
     */
    List<DeviceConfigurationDto> queryDeviceConfigurations(String deviceId);

    /**
     * 分页查询站点层级
     * @param pagesIn
     * @return
     */
    Map<String, Object> pageDeviceBySiteHierarchy(PagesInDto<SiteHierarchy> pagesIn);

    /**
     * 查询维修和更新配置任务
     * @param type
     * @return
     */
    List<DeviceBatchConfigDto> queryDeviceBatchConfigs(String type);

    /**
     * 查询设备维修文件
     * @param deviceId
     * @param type
     * @return
     */
    DeviceModuleDto queryDeviceMaintenanceFiles(String deviceId, String type);

    /**
     * 添加维修任务
     * @param deviceBatchConfigDto
     * @return
     */
    Void addMaintenanceTask(DeviceBatchConfigDto deviceBatchConfigDto) throws Exception;

    /**
     * 查询设备维修状态
     * @param deviceId
     * @return
     */
    DeviceDto queryDeviceMaintenanceStatus(String deviceId);

    /**
     * 根据网络拓扑分页查询设备
     * @param pagesIn
     * @return
     */
    Map<String, Object> pageDeviceBySiteHierarchys(PagesInDto<NetworkDeviceInDto> pagesIn) throws Exception;
}
