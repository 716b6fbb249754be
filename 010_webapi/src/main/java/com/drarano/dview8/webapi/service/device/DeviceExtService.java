package com.drarano.dview8.webapi.service.device;

import com.drarano.dview8.common.dto.device.DeviceDto;
import com.drarano.dview8.common.dto.device.DeviceQueryDTO;
import com.drarano.dview8.common.dto.monitor.BaseMonitorOutDto;
import com.drarano.dview8.common.dto.monitor.ServiceInfoDto;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceIdsInDto;
import com.drarano.dview8.webapi.dto.input.device.OtherDeviceTemplateInDto;
import com.drarano.dview8.webapi.dto.input.monitor.DeviceMonitorValueInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.device.DeviceRowOutDto;
import com.drarano.dview8.webapi.dto.output.device.ScriptDeviceInfoOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceMonitorValueOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.MonitorPortOutDto;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Extended device queries. Two addOtherDeviceTemplate overloads take an OtherDeviceTemplateInDto
 * or a String, so a bare null argument will not compile until it is cast to one of them. getPorts
 * and setStackInfo return void. Anything getPorts hands back to the caller must therefore come
 * through an argument, such as the ports list. The Boolean results are boxed, so unboxing a null
 * into a boolean throws NullPointerException. Paged results come back in different shapes.
 * pageDeviceByDeviceIds returns a raw Map, while queryServiceByPage and queryDevicesByConditions
 * return a typed PageOutDto.
 */
public interface DeviceExtService {

    /**
     * 根据设备IDS分页查询
     * @param pagesIn
     * @return
     * @throws Exception
     */
    Map<String, Object> pageDeviceByDeviceIds(PagesInDto<DeviceIdsInDto> pagesIn) throws Exception;


    /**
     * 设置堆叠信息
     * @param templateMap
     * @param device
     */
    void setStackInfo(Map<String, List<MonitorTemplate>> templateMap, DeviceDto device);

    /**
     * 查询设备端口
     * @param ids
     * @return
     */
    MonitorPortOutDto queryPorts(List<String> ids) throws Exception;


    /**
     * 查询端口
     * @param monitorIds 监测ids
     * @param types 类型
     * @param vendor 厂商
     * @param ports 端口
     */
    void getPorts(List<String> monitorIds, List<MonitorTemplate> types, String vendor,
                  List<Map<String, String>> ports) throws Exception;

    /**
     * 查询服务分页
     * @return
     */
    PageOutDto<ServiceInfoDto> queryServiceByPage(PagesInDto<ServiceInfoDto> pages);

    /**
     * 分页查询不同设备信息
     * @param deviceQueryDTO
     * @return
     */
    PageOutDto<DeviceRowOutDto> queryDevicesByConditions(PagesInDto<DeviceQueryDTO > deviceQueryDTO) throws Exception;

    /**
     * 根据设备id进行查询
     * @return
     */
    List<ScriptDeviceInfoOutDto> queryDevice(List<String> deviceIds);

    /**
     * 获得单个监测值
     * @param device
     * @param type
     * @param ip
     * @return
     */
    DeviceMonitorValueOutDto getSingleValue4Monitor(Device device, String type, String ip) throws Exception;

    /**
     * 查询设备监测
     * @param deviceMonitorValueDto
     * @return
     */
    List<BaseMonitorOutDto> queryDeviceMonitor(DeviceMonitorValueInDto deviceMonitorValueDto) throws Exception;

    /**
     * 查询设备监测V2
     * @param deviceMonitorValueDto
     * @return
     * @throws Exception
     */
    List<BaseMonitorOutDto> queryDeviceMonitorV2(DeviceMonitorValueInDto deviceMonitorValueDto) throws Exception;

    /**
     * 添加其他设备模版
     * @return
     */
    Boolean addOtherDeviceTemplate(OtherDeviceTemplateInDto otherDeviceTempInDto) throws Exception;

    /**
     * 根据名称添加其他设备模版
     * @param name
     * @return
     */
    Boolean addOtherDeviceTemplate(String name) throws Exception;

    /**
     * 统计设备状态个数
     * @param day
     */
    void countDeviceStatusNumber(Date day);

    /**
     * 设备快速配置
     * @param deviceIdsIn
     * @return
     */
    String queryQuickConfigMethod(DeviceIdsInDto deviceIdsIn);

}
