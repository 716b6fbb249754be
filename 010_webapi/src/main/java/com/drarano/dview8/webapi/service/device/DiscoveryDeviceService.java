package com.drarano.dview8.webapi.service.device;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.device.DeviceDto;
import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.device.BasicDevices;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkDeviceInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkIdsInDto;
import com.drarano.dview8.webapi.dto.output.network.SiteDevices;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestBody;

/**
 * Discovered devices and their moves to monitoring or ignore. The two move methods take different
 * inputs. discoverysToMonitors takes a plain List<BasicDevice>, and discoverysToIgnores takes the
 * BasicDevices wrapper. Paging comes in two forms. showDevicesByPage and showDevicesByGroupIds
 * take a PageUtils<Device> and a boolean flag. The others take boxed Integer pageNo and pageSize,
 * which may be null. showDevicesIconByNetworkIds takes a single networkId despite its name.
 * checkDeviceWithTask returns a plain String, not a Result.
 */
public interface DiscoveryDeviceService {

    /**
     * 发现设备加入监测
     * @param deviceMonitorDto
     * @return
     */
    Result<BasicDevices> discoverysToMonitors(@RequestBody List<BasicDevice> deviceMonitorDto) throws Exception;

    /**
     * 发现设备加入忽略
     * @param deviceMonitorDto
     * @return
     */
    Result<BasicDevices> discoverysToIgnores(BasicDevices deviceMonitorDto) throws Exception;

    /**
     * 展示站点
     * @return
     */
    Result<SiteDevices> showSites(boolean flag) throws Exception;

    /**
     * 展示该网络下的发现设备
     * @param networkDeviceInDto 网络拓扑id，判断该拓扑是否跟通用设备的站点id有关联关系
     * @return 包装的结果
     */
    Result<Map<String, Object>> showDevicesByNetwork(PagesInDto<NetworkDeviceInDto> networkDeviceInDto);

    /**
     * 展示发现设备
     * @param page
     * @return
     */
    Result<Map<String, Object>> showDevicesByPage(PageUtils<Device> page, boolean flag);

    /**
     * 展示单个发现设备
     * @param deviceId 设备id
     * @return 设备
     */
    Result<DeviceDto> showDevice(String deviceId);

    /**
     * 根据network查找所有设备
     * @param networkIds 拓扑 ID
     * @param pageNo 页数
     * @param pageSize 每页数据量
     * @return 设备列表
     */
    Result<Map<String, Object>> showDevicesByNetworkIds(List<String> networkIds, Integer pageNo, Integer pageSize);

    /**
     * 根据icon查找设备
     * @param networkId 网络拓扑 ID
     * @param types 设备类型
     * @param categories 设备种类
     * @param icons 设备Icon
     * @param models 设备模型
     * @param search 搜索词
     * @param siteId 站点 ID
     * @param pageNo 页数
     * @param pageSize 每页数据量
     * @return 设备列表
     */

    Result<Map<String, Object>> showDevicesIconByNetworkIds(String networkId, List<String> types, List<String> categories, List<String> icons, List<String> models, String search, Long siteId, Integer pageNo, Integer pageSize);


    /**
     * 根据配置模板id获取设备
     * @param templateId 配置模板id
     * @param networkIds 网络拓扑 ID
     * @param pageNo 页数
     * @param pageSize 每页数据量
     * @return 设备列表
     * @throws Exception 异常
     */
	Result<Map<String, Object>> showDevicesByConfigTemplateId(String templateId, List<String> networkIds, Integer pageNo, Integer pageSize, Map<String,String> sort) throws Exception;

    /**
     * 根据分类获取配置模板列表
     * @param networkIdsDto 网络拓扑
     * @return 设备列表
     */
    Result<Map<String, Object>> queryDevicesByConfigCatrgory(PagesInDto<NetworkIdsInDto> networkIdsDto);

    /**
     * 校验是否设备存在任务中
     * @param deviceDtos /
     * @return /
     */
    String checkDeviceWithTask(BasicDevices deviceDtos);


    /**
     * 展示发现设备
     * @param page
     * @return
     */
    Result<Map<String, Object>> showDevicesByGroupIds(PageUtils<Device> page, List<String> networkIds, boolean flag);
}
