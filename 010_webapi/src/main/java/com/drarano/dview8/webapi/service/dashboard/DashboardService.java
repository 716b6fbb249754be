package com.drarano.dview8.webapi.service.dashboard;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.alarm.AlarmDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.CountDeviceStatusOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.DeviceIndexsOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.OneStatusDeviceOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.OnlineStatisticsListOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.TopNAppLoadedOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.TopNBaseOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.TopNTxRxTrafficOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.TopologyArchitectureOutDto;

import java.util.List;
import java.util.Map;

/**
 * Dashboard statistics and TopN queries. The Javadocs below give the shared TopN parameters: order
 * is "top" for descending or "bottom" for ascending, count is the number of records, fullMatch
 * says whether the result must equal that number, and filterTime is in hours, for example 24 means
 * the past 24 hours. Parameter order is not uniform across methods. deviceCpuTopNV3,
 * deviceMemoryTopNV3 and the countClient and countAp methods take deviceIds before order.
 * deviceAlarmCountTopN takes types first. The POE methods pass the record count as limit instead
 * of count. switchTxRxTopNV2 and switchTxRxTopNV3 also take match and an extra String v. Most
 * methods declare throws Exception, but showDeviceStatistics, listAlarmByPage and
 * countDeviceStatus do not, so callers of those three need no try block. showOneStatusDevices is
 * deprecated.
 */
public interface DashboardService {
    /**
     * 设备统计
     * @param groupId 可以指定设备分组
     * @param equipment_type 设备类型
     * @param deviceIds 设备ID
     * @return
     */
    OnlineStatisticsListOutDto showDeviceStatistics(String groupId,String equipment_type, List<String> deviceIds);

    /**
     * 查询不同状态的设备信息
     * @param groupId
     * @param state
     * @return
     */
    @Deprecated
    OneStatusDeviceOutDto showOneStatusDevices(String groupId, String state, Integer page, Integer size) throws Exception;

    /**
     * 设备性能监控
     * 1、请求交换机支持的所有的接口所属类型;
     * 2、根据clock_mode的性能指标表相关字段信息获取相关设备支撑的性能指标及所属类别，同时支持修改端口描述信息
     * 3、查询设备是否支持多接口接口类型，自定义接口索引的性能指标，若支持，则获取接口信息
     *
     * @param groupId
     * @param deviceIds
     * @return
     */
    List<DeviceIndexsOutDto> showDeviceIndexs(String groupId, List<String> deviceIds) throws Exception;

    /**
     * 显示设备拓扑结构
     *
     * @param groupId
     * @param statusList
     * @return
     */
    Result<TopologyArchitectureOutDto> showArchitecture(String groupId,List<String> statusList)throws Exception;


    /**
     * 获取指定时间内应用 TopN 响应时间
     * @param order   top（降序） 或 bottom（升序）
     * @param deviceIds
     * @param idxNames 指标名称
     * @param count      记录数
     * @param fullMatch  是否等于指定的条数
     * @param filterTime 小时 如：一小时 过去一小时 24 过去24小时
     * @param sortBy     排序字段
     * @return
     */
    TopNBaseOutDto responseTimeTopNV2(String order, List<String> deviceIds, List<String> idxNames, Integer count, Boolean fullMatch, Long filterTime,String sortBy)throws Exception;

    /**
     * 交换机上下行TopN信息
     *
     * @param order
     * @param deviceIds
     * @param match
     * @param count
     * @param fullMatch
     * @param filterTime
     * @param idxNames
     * @param sortBy
     * @return
     */
    List<TopNTxRxTrafficOutDto> switchTxRxTopNV2(String order,List<String> deviceIds, String match, Integer count, Boolean fullMatch, Long filterTime, List<String> idxNames,String sortBy,String v)throws Exception;


    /**
     *  所有设备的上下行TopN
     *
     * @param order
     * @param deviceIds
     * @param match
     * @param count
     * @param fullMatch
     * @param filterTime
     * @param idxNames
     * @param sortBy
     * @param v
     * @return
     * @throws Exception
     */
    List<TopNTxRxTrafficOutDto> switchTxRxTopNV3(String order,List<String> deviceIds, String match, Integer count, Boolean fullMatch, Long filterTime, List<String> idxNames,String sortBy,String v)throws Exception;


    /**
     * 获取指定时间内主机可用率 TopN
     *
     * @param order
     * @param deviceIds
     * @param count
     * @param fullMatch
     * @param filterTime
     * @return
     */
    TopNBaseOutDto hostAvailabilityTopNV2(String order, List<String> deviceIds, Integer count, Boolean fullMatch, Long filterTime)throws Exception;


    /**
     * 所有设备的cpu topN 指标
     *
     * @param deviceIds
     * @param order
     * @param idxNames
     * @param count
     * @param fullMatch
     * @param filterTime
     * @param sortBy
     * @return
     * @throws Exception
     */
    TopNBaseOutDto deviceCpuTopNV3(List<String> deviceIds, String order, List<String> idxNames, Integer count, Boolean fullMatch,Long filterTime,String sortBy)throws  Exception;

    /**
     * 所有设备的内存topN
     *
     * @param deviceIds
     * @param order
     * @param idxNames
     * @param count
     * @param fullMatch
     * @param filterTime
     * @param sortBy
     * @return
     * @throws Exception
     */
    TopNBaseOutDto deviceMemoryTopNV3(List<String> deviceIds, String order, List<String> idxNames, Integer count, Boolean fullMatch,Long filterTime,String sortBy)throws  Exception;

    /**
     * 交换机FLASH使用率TopN
     * @param order
     * @param deviceIds
     * @param count      记录数
     * @param fullMatch  是否等于指定的条数
     * @param filterTime 小时 如：一小时 过去一小时 24 过去24小时
     * @return
     */
    TopNBaseOutDto switchFalshTopNV3(String order,List<String> deviceIds,Integer count, Boolean fullMatch,Long filterTime,String sortBy) throws Exception;

    /**
     *  交换机温度使用率TopN
     * @param order
     * @param deviceIds
     * @param count      记录数
     * @param fullMatch  是否等于指定的条数
     * @param filterTime 小时 如：一小时 过去一小时 24 过去24小时
     * @return
     */
    TopNBaseOutDto switchTemperatureTopNV3(String order, List<String> deviceIds, Integer count, Boolean fullMatch, Long filterTime,String sortBy)throws Exception;

    /**
     * 机房环境监测TopN
     * @param order
     * @param deviceIds
     * @param count      记录数
     * @param filterTime 小时 如：一小时 过去一小时 24 过去24小时
     * @return
     */
    TopNBaseOutDto switchTemperatureV4(String order, List<String> deviceIds, Integer count, Long filterTime) throws Exception;

    /**
     * 主机CPU使用率TopN
     * @param order
     * @param deviceIds
     * @param count      记录数
     * @param fullMatch  是否等于指定的条数
     * @param filterTime 小时 如：一小时 过去一小时 24 过去24小时
     * @return
     */
    TopNBaseOutDto hostCpuTopNV3(String order, List<String> deviceIds, Integer count, Boolean fullMatch,Long filterTime,String sortBy) throws Exception;

    /**
     * 主机内存使用率TopN
     * @param order
     * @param deviceIds
     * @param count      记录数
     * @param fullMatch  是否等于指定的条数
     * @param filterTime 小时 如：一小时 过去一小时 24 过去24小时
     * @return
     */
    TopNBaseOutDto hostMemoryTopNV3(String order, List<String> deviceIds, Integer count, Boolean fullMatch,Long filterTime,String sortBy) throws Exception;

    /**
     * 主机APP使用率TopN
     * @param order
     * @param deviceIds
     * @param count      记录数
     * @param fullMatch  是否等于指定的条数
     * @param filterTime 小时 如：一小时 过去一小时 24 过去24小时
     * @return
     */
    List<TopNAppLoadedOutDto> hostAppTopNV3(String order, List<String> deviceIds, Integer count, Boolean fullMatch, Long filterTime) throws Exception;

    /**
     * 主机Disk使用率TopN
     * @param order
     * @param deviceIds
     * @param count      记录数
     * @param fullMatch  是否等于指定的条数
     * @param filterTime 小时 如：一小时 过去一小时 24 过去24小时
     * @return
     */
    TopNBaseOutDto hostDiskTopNV3(String order, List<String> deviceIds, Integer count, Boolean fullMatch, Long filterTime) throws Exception;

    /**
     * 仪表盘告警接口
     * @param groupId
     * @param page Integer
     * @param size Integer
     * @return PageOutDto
     */
    PageOutDto<AlarmDto> listAlarmByPage(String groupId,Integer page,Integer size);

    /**
     * 根据设备统计告警分页
     * @param order
     * @param types
     * @param names
     * @param count
     * @param fullMatch
     * @return
     */
   TopNBaseOutDto deviceAlarmCountTopN(List<String> types, String order, List<String> names, Integer count, Boolean fullMatch)throws Exception;

    /**
     * 客户端每天在线情况
     * @param order
     * @param deviceIds
     * @param groupNames
     * @param count
     * @param fullMatch
     * @param filterTime
     * @param sortBy
     * @return
     */
    TopNBaseOutDto countClientByAp(List<String> deviceIds, String order, List<String> groupNames, Integer count, Boolean fullMatch,Long filterTime,String sortBy)throws Exception;


    /**
     * ssid下的客户端数量
     *
     * @param order
     * @param deviceIds
     * @param groupNames
     * @param count
     * @param fullMatch
     * @return
     * @throws Exception
     */
    TopNBaseOutDto countClientBySsid(List<String> deviceIds, String order, List<String> groupNames, Integer count, Boolean fullMatch)throws Exception;


    /**
     * 根据认证方式或者加密协议区分接入的终端数量
     *
     * @param order
     * @param deviceIds
     * @param groupNames
     * @param count
     * @param fullMatch
     * @param sort
     * @return
     */
    TopNBaseOutDto countClientByProtocolOrAuthenticationMode(List<String> deviceIds, String order, List<String> groupNames, Integer count, Boolean fullMatch,String sort) throws Exception;


    /**
     * 设备类型或厂商下的AP统计
     *
     * @param order
     * @param deviceIds
     * @param groupNames
     * @return
     */
    TopNBaseOutDto countApInEveryType(List<String> deviceIds, String order, List<String> groupNames) throws Exception;

    /**
     * POE-PSE功率的TOPN
     *
     * @param order
     * @param deviceIds
     * @param limit
     * @param fullMatch
     * @param sortBy
     * @return
     */
    TopNBaseOutDto poePDdeviceTopN(String order, List<String> deviceIds, Integer limit, Boolean fullMatch,String sortBy) throws Exception;


    /**
     * POE总电流数
     *
     * @param order
     * @param deviceIds
     * @param limit
     * @param fullMatch
     * @param sortBy
     * @return
     */
    TopNBaseOutDto poeCurrentDeviceTopN(String order, List<String> deviceIds, Integer limit, Boolean fullMatch,String sortBy)throws Exception;


    /**
     * PSE的分配功率输出
     *
     * @param order
     * @param deviceIds
     * @param limit
     * @param fullMatch
     * @param sortBy
     * @return
     * @throws Exception
     */
    TopNBaseOutDto poePowerDeviceTopN(String order, List<String> deviceIds, Integer limit, Boolean fullMatch,String sortBy)throws Exception;


    /**
     * POE-PSE 的响应 速度
     *
     * @param order
     * @param deviceIds
     * @param limit
     * @param fullMatch
     * @param filterTime
     * @param sortBy
     * @return
     * @throws Exception
     */
    TopNBaseOutDto responseTimeTopNByPoe(String order, List<String> deviceIds, Integer limit, Boolean fullMatch, Long filterTime,String sortBy) throws Exception;


    /**
     * POE告警饼数
     *
     * @param groupId
     * @param limit
     * @param warningLevle
     * @return
     */
    List<Map<String, Object>> queryPoeAlarmConut(String groupId, List<String> limit, List<String> warningLevle) throws Exception;


    /**
     * 统计POE话机数量（各状态数量占比，各厂家POE话机型号占比）
     *
     * @param deviceId
     * @param limit
     * @return
     */
    List<Map<String, Object>> countPoeStatus(String deviceId, List<String> limit) throws Exception;


    /**
     * 根据当前PSE的实际使用功率可显示使用率最高的TOP N个port
     *
     * @param order 排序方式
     * @param deviceIds 设备id
     * @param limit 展示的个数
     * @param fullMatch 是不是小于
     * @param sort 排序字段
     * @return
     * @throws Exception
     */
    TopNBaseOutDto poePortPowerDeviceTopN(String order, List<String> deviceIds, Integer limit, Boolean fullMatch,String sort)throws Exception;

    /**
     * Takes the same groupId and deviceIds pair as showDeviceStatistics but no device type, and
     * declares no checked exception.
     */
    List<CountDeviceStatusOutDto> countDeviceStatus(String groupId, List<String> deviceIds);
}
