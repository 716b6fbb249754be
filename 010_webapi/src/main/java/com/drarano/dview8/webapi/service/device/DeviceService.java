package com.drarano.dview8.webapi.service.device;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.webapi.dto.input.alarm.AlarmRuleEventInDto;
import com.drarano.dview8.webapi.dto.input.alarm.AlarmRuleTypeEventInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceAdditionalInfoInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceBasicInfoInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceIdsInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkIdsInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.DeviceCreditInDto;
import com.drarano.dview8.webapi.dto.output.common.TreeOutDto;
import com.drarano.dview8.webapi.dto.output.maintenance.DeviceModuleDto;

import java.util.List;
import java.util.Map;

public interface DeviceService {

    /**
     * 获取所选设备当前告警总数和告警等级个数
     *
     * @param networkId   网络拓扑id，根据网络拓扑id获取设备id集合
     * @param deviceIds   临时设备ids（网络拓扑的设备id、设备分组的设备id、后台直接传入的设备id都通过deviceIds参数传入）
     * @param levels      搜索条件-告警级别
     * @param deviceTypes 搜索条件-设备类型
     * @return
     */
    List<Map<String, Object>> countAlarm(String networkId, List<String> deviceIds, List<String> levels, List<String> deviceTypes);


    /**
     * 根据设备id统计状态
     * @param networkId 网络id
     * @param deviceIds    设备ids
     * @param status  设备状态
     * @param deviceTypes  设备类型
     * @return
     */
    List<Map<String, Object>> countStatus(String networkId, List<String> deviceIds, List<String> status, List<String> deviceTypes);


    /**
     * 修改设备凭证
     *
     * @param deviceCreditDto
     * @return
     */
    Result<Boolean> editCreditByDeviceId(DeviceCreditInDto deviceCreditDto) throws Exception;


    /**
     * 修改设备扩展信息
     *
     * @param deviceAdditionalInfoInDto
     * @return
     */
    Boolean modifyDeviceExtInfo(DeviceAdditionalInfoInDto deviceAdditionalInfoInDto);

    /**
     * 根据设备唯一标识获取设备的凭证信息
     *
     * @param key
     * @return
     */
    Credit getDeviceCredit(String key);


    /**
     * 查询设备根据厂商,设备类型,网络id和模板id
     *
     * @param deviceDto
     * @return
     */
    List<Device> queryByVendorDeviceTypeNetworkAndTemp(Device deviceDto);

    /**
     * 查询设备监测根据设备ID
     *
     * @param deviceIds
     * @return
     */
    List<MonitorTemplate> queryMonitorByDeviceIds(List<String> deviceIds);

    /**
     * 查询设备根据厂商,设备类型,网络和模板
     *
     * @param deviceDto
     * @return
     */
    List<Device> queryByVendorAndTypeNetAndTmplt(Device deviceDto);

    /**
     * 查询设备监测模版根据设备IDs
     *
     * @param deviceIdsPage
     * @return
     */
    Map<String, Object> queryMonitorCategoryByDeviceIds(PagesInDto<List<String>> deviceIdsPage) throws Exception;

    /**
     * 查询设备信息分页
     *
     * @param deviceIdsPage
     * @return
     */
    Map<String, Object> queryDeviceByIds(PagesInDto<List<String>> deviceIdsPage);

    /**
     * 查询Trap模版分页
     *
     * @param deviceIdsPage
     * @return
     */
    Map<String, Object> queryTrapTempByDeviceIds(PagesInDto<List<String>> deviceIdsPage) throws Exception;

    /**
     * 查询Syslog模版分页
     *
     * @param deviceIdsPage
     * @return
     */
    Map<String, Object> querySyslogTempByDeviceIds(PagesInDto<List<String>> deviceIdsPage) throws Exception;

    /**
     * 查询事件
     *
     * @param typePage
     * @return
     */
    Map<String, Object> queryEventByDeviceIds(PagesInDto<AlarmRuleTypeEventInDto> typePage) throws Exception;

    /**
     * 查询事件
     *
     * @param deviceId
     * @return
     */
    Map<String, Object> queryEventByTypeAndCategoryId(AlarmRuleEventInDto deviceId);

    /**
     * 查询设备层级树
     *
     * @return
     * @throws Exception
     */
    TreeOutDto queryDeviceHierarchyTree() throws Exception;

    /**
     * 查询设备层级树
     *
     * @param networkId network
     * @return /
     * @throws Exception /
     */
    TreeOutDto queryDeviceHierarchyTree(String networkId) throws Exception;

    /**
     * 查询设备模块
     *
     * @param deviceId id
     * @return /
     * @throws Exception /
     */
    Result<List<DeviceModuleDto>> queryDeviceModule(DeviceIdsInDto deviceId) throws Exception;

    /**
     * 设备拓扑下各种设备类型个数统计
     *
     * @param networkId
     * @param deviceId
     * @param type
     * @return
     */
    List<Map<String, Object>> countDeviceByDeviceType(String networkId, List<String> deviceId, List<String> type);

    /**
     * 查看设备凭证读写
     *
     * @param deviceId
     * @return
     * @throws Exception
     */
    Result<String> viewCreditRWByDeviceId(DeviceCreditInDto deviceId) throws Exception;

    /**
     * 查询网络下级关联的机房
     *
     * @param networkModelIdsDto id
     * @return 站点集合
     */
    List<SiteHierarchy> listNetworkModelNames(NetworkIdsInDto networkModelIdsDto);

    /**
     * 设备详情更新提交
     *
     * @param deviceBasicInfoInDto /
     * @return /
     * @throws Exception /
     */
    Boolean modifyDeviceBasicInfo(DeviceBasicInfoInDto deviceBasicInfoInDto) throws Exception;

    /**
     * 根据设备ID查设备
     *
     * @param deviceIdString deviceId
     * @return 设备信息
     */
    Result<Device> queryDeviceById(String deviceIdString);

    /**
     * 查看设备cli读写凭证
     *
     * @param deviceId deviceId
     * @return /
     */
    AccountCredit getDeviceCliCredit(String deviceId);
}
