package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.dto.monitor.ManagedAPRadioStatisticsDTO;
import com.drarano.dview8.common.dto.monitor.ManagedAPRadioStatusDTO;
import com.drarano.dview8.common.dto.monitor.ManagedAPStatisticsDTO;
import com.drarano.dview8.common.dto.monitor.ManagedAPStatusDTO;
import com.drarano.dview8.common.dto.monitor.ManagedAPVAPStatisticsDTO;
import com.drarano.dview8.common.dto.monitor.ManagedAPVAPStatusDTO;
import com.drarano.dview8.common.dto.monitor.ManagedValidAPDTO;
import com.drarano.dview8.common.dto.monitor.RougeAPDTO;
import com.drarano.dview8.common.model.monitor.CanManagedAPInfo;
import com.drarano.dview8.common.model.monitor.ProfileInfo;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.monitor.WirelessInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.ClusterInfoOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.RogueAPGroupOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.WirelessApClientSumOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.WirelessApSSIDClientSumOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.WirelessApSSIDSumOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.WirelessClientOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.WirelessSSIDClientSumOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.WirelessSSIDOutDto;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * 无线相关监控服务
 */
public interface WirelessMonitorService {

    /**
     * 按ssid统计在线客户端数量并入库
     *
     * @param deviceId 监控点Id
     */
    void statisticsClientBySSID(String deviceId);

    /**
     * 获取下发所有的AP的客户端数量
     *
     * @return
     * @throws Exception
     */
    List<WirelessApClientSumOutDto> getApClientSum() throws Exception;

    /**
     * 获取下发所有AP的客户端数量
     *
     * @return
     * @throws Exception
     */
    List<WirelessApClientSumOutDto> getApClientSum(List<String> networkIds) throws Exception;

    /**
     * 获取某AC下发所有AP的客户端数量
     *
     * @param acDeviceId
     * @return
     * @throws Exception
     */
    List<WirelessApClientSumOutDto> getApClientSum(String acDeviceId) throws Exception;

    /**
     * 获取AC下发全部的SSID客户端数量
     *
     * @return
     * @throws Exception
     */
    List<WirelessSSIDClientSumOutDto> getSSIDClientSum(String acDeviceId) throws Exception;

    /**
     * 获取网络信息下全部的SSID客户端数量
     *
     * @param networkIds
     * @return
     * @throws Exception
     */
    List<WirelessSSIDClientSumOutDto> getSSIDClientSumByNetwork(List<String> networkIds) throws Exception;

    /**
     * 获取全部AC下发全部的SSID客户端数量
     *
     * @return
     * @throws Exception
     */
    List<WirelessApSSIDClientSumOutDto> getApSSIDClientSum() throws Exception;

    /**
     * 获取网络信息下AC下发全部的SSID客户端数量
     *
     * @param networkIds 网络信息ID列表
     * @return
     * @throws Exception
     */
    List<WirelessApSSIDClientSumOutDto> getApSSIDClientSum(List<String> networkIds) throws Exception;

    /**
     * 获取某AC下发全部的SSID客户端数量
     *
     * @param acDeviceId AC的ID
     * @return
     * @throws Exception
     */
    List<WirelessApSSIDClientSumOutDto> getApSSIDClientSum(String acDeviceId) throws Exception;


    /**
     * 获取全部AC下发SSID数量
     *
     * @return
     */
    List<WirelessApSSIDSumOutDto> getApSSIDSum();

    /**
     * 获取网络信息下全部AC下发SSID数量
     *
     * @return
     */
    List<WirelessApSSIDSumOutDto> getApSSIDSum(List<String> networkIds);


    /**
     * 获取ssid分页列表
     *
     * @param deviceId
     * @param networkId
     * @param siteId
     * @param keyword
     * @param ssid
     * @param pageNum
     * @param pageSize
     * @param direction
     * @param isApp
     * @return
     * @throws Exception
     */
    PageOutDto<WirelessSSIDOutDto> getSSIDByPage(List<String> deviceId, String networkId,
                                                 String siteId, String keyword, List<String> ssid, Integer pageNum,
                                                 Integer pageSize, Map<String, String> direction, boolean isApp) throws Exception;

    /**
     * 获取无线客户端分页表格数据
     *
     * @param deviceId
     * @param networkId
     * @param siteId
     * @param keyword
     * @param ssid
     * @param egress
     * @param pageNum
     * @param pageSize
     * @param direction
     * @param isApp
     * @return
     * @throws Exception
     */
    PageOutDto<WirelessClientOutDto> getClientByPage(List<String> deviceId, String networkId,
                                                     String siteId, String keyword, String ssid, String egress,
                                                     Integer pageNum, Integer pageSize, Map<String, String> direction, boolean isApp) throws Exception;

    /**
     * 获取ac上管理的所有ap
     *
     * @param deviceId
     * @return
     */
    List<ManagedValidAPDTO> getManageAp(String deviceId);

    /**
     * 获取ac下发的所有的profile
     *
     * @param deviceId
     * @return
     */
    List<ProfileInfo> getManageApProfile(String deviceId);

    /**
     * 根据Id查询出单个AP
     *
     * @param deviceId
     * @param id
     * @return
     */
    ManagedAPStatusDTO getManageApById(String deviceId, String id);

    /**
     * 根据Id查询出单个AP下的所有radio
     *
     * @param deviceId
     * @param id
     * @return
     */
    List<ManagedAPRadioStatusDTO> getManageApRadio(String deviceId, String id);

    /**
     * 根据Id查询出单个AP下的所有SSID
     *
     * @param deviceId
     * @param id
     * @return
     */
    List<ManagedAPVAPStatusDTO> getManageApVAP(String deviceId, String id);

    /**
     * 根据Id查询出单个AP统计数据
     *
     * @param deviceId
     * @param id
     * @return
     */
    ManagedAPStatisticsDTO getManageApStatistics(String deviceId, String id);

    /**
     * 根据Id查询出单个AP下的radio统计数据
     *
     * @param deviceId
     * @param id
     * @return
     */
    List<ManagedAPRadioStatisticsDTO> getManageApRadioStatistics(String deviceId, String id);

    /**
     * 根据Id查询出单个AP下的VAP统计数据
     *
     * @param deviceId
     * @param id
     * @return
     */
    List<ManagedAPVAPStatisticsDTO> getManageApVapStatistics(String deviceId, String id);

    /**
     * 根据Id查询集群信息
     *
     * @param deviceId
     * @return
     */
    ClusterInfoOutDto getManageApCluster(String deviceId);

    /**
     * 分页查询rogue AP
     *
     * @param deviceIds
     * @param networkId
     * @param siteId
     * @param keyword
     * @param ssid
     * @param pageNum
     * @param pageSize
     * @param direction
     * @param isApp
     * @return
     */
    PageOutDto<RougeAPDTO> getRogueAPByPage(List<String> deviceIds, String networkId,
                                            String siteId, String keyword, String ssid, Integer pageNum,
                                            Integer pageSize, Map<String, String> direction, boolean isApp);

    /**
     * 查询所有rogue AP分组
     *
     * @return
     */
    List<RogueAPGroupOutDto> getRogueAPGroup();

    /**
     * 获取某AC下的可以被管理的AP
     *
     * @param deviceId
     * @return
     */
    List<CanManagedAPInfo> getCanManagedAPInfos(String deviceId);

    /**
     * ssid信息导出
     * @param query
     * @param response
     * @throws Exception
     */
    void exportSSIDInfo(PagesInDto<WirelessInDto> query, HttpServletResponse response) throws Exception;

    /**
     * 无线客户端导出
     * @param query
     * @param response
     * @throws Exception
     */
    void exportClient(PagesInDto<WirelessInDto> query, HttpServletResponse response) throws Exception;

    /**
     * rogue ap 导出
     * @param query
     * @param response
     * @throws Exception
     */
    void exportRogueAP(PagesInDto<WirelessInDto> query, HttpServletResponse response) throws Exception;

    /**
     * 小时统计topN
     *
     * @param deviceIds
     * @param desc
     * @param startTime
     * @param endTime
     * @param limit
     * @return
     */
    List<Map<String,Object>> countHourWirlessTopN(List<String> deviceIds, Boolean desc, Date startTime, Date endTime, Integer limit);

    /**
     * 日统计topN
     *
     * @param deviceIds
     * @param desc
     * @param startTime
     * @param endTime
     * @param limit
     * @return
     */
    List<Map<String, Object>> countDayWirlessTopN(List<String> deviceIds, Boolean desc, Date startTime, Date endTime, Integer limit);

    /**
     * 周统计topN
     *
     * @param deviceIds
     * @param desc
     * @param startTime
     * @param endTime
     * @param limit
     * @return
     */
    List<Map<String,Object>> countWeekWirlessTopN(List<String> deviceIds, Boolean desc, Date startTime, Date endTime, Integer limit);

    /**
     * 月统计topN
     *
     * @param deviceIds
     * @param desc
     * @param startTime
     * @param endTime
     * @param limit
     * @return
     */
    List<Map<String,Object>> countMonthWirlessTopN(List<String> deviceIds, Boolean desc, Date startTime, Date endTime, Integer limit);

    /**
     * 季度统计topN
     *
     * @param deviceIds
     * @param desc
     * @param startTime
     * @param endTime
     * @param limit
     * @return
     */
    List<Map<String,Object>> countQuarterWirlessTopN(List<String> deviceIds, Boolean desc, Date startTime, Date endTime, Integer limit);

}
