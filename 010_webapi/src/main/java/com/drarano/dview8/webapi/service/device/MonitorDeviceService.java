package com.drarano.dview8.webapi.service.device;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.device.GeneralDeviceDto;
import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.device.BasicDevices;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceFuzzyInDto;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestBody;

/**
 * Monitored devices. checkDevicesInput and checkDevicesVaild both return Result<List<Device>>.
 * Both receive the devices together with a map of BasicDevice lists grouped by a string key, plus
 * an operate string. checkDevicesVaild also takes the property names to check and a separate
 * checkOperate. monitorsToDiscoverys and monitorsToIgnores take the BasicDevices wrapper.
 * queryAPMngedByAC maps one BasicDevice list to another.
 */
public interface MonitorDeviceService {

    /**
     * 查询瘦AP弃管的数据
     *
     * @param basicDevices /
     * @return /
     */
    List<BasicDevice> queryAPMngedByAC(List<BasicDevice> basicDevices);

    /**
     * 加入发现
     * @param deviceDtos
     * @return
     */
    Result<BasicDevices> monitorsToDiscoverys(@RequestBody BasicDevices deviceDtos) throws Exception;

    /**
     * 加入忽略
     * @param deviceDtos
     * @return
     */
    Result<BasicDevices> monitorsToIgnores(@RequestBody BasicDevices deviceDtos) throws Exception;

    /**
     * 校验输入的设备合法性
     * @param deviceDtos
     * @param basicDeviceDto
     * @param operate
     * @return
     */
    Result<List<Device>> checkDevicesInput(List<BasicDevice> deviceDtos, Map<String, List<BasicDevice>> basicDeviceDto, String operate);

    /**
     * 监测设备分页
     * @param deviceDtoPage
     * @return
     */
    Result<Map<String, Object>> listDeviceByPage(PagesInDto<DeviceFuzzyInDto> deviceDtoPage);

    /**
     * 检查设备当前任务状态
     * @param ip
     * @return
     */
    String checkDeviceCurrentTask(String ip);


    /**
     * 针对单个设备立即拉去监测数据
     * @param deviceId
     * @return
     */
    Boolean immediatelyMonitorDevice(String deviceId) throws Exception;

    /**
     * 修改设备信息
     * @param deviceDto
     * @return
     */
    Boolean modifyDeviceInfos(GeneralDeviceDto deviceDto);

    /**
     * 检查导入的设备是否有效
     *
     * @param devices
     * @param checkProperties
     * @param groupByProperty
     * @param operate
     * @param checkOperate
     */
    Result<List<Device>> checkDevicesVaild(List<BasicDevice> devices, List<String> checkProperties, Map<String, List<BasicDevice>> groupByProperty, String operate, String checkOperate);
}
