/*
 * Declares the dashboard ranking queries, each returning a list of TopNBaseItemOutDto so that
 * every ranking has the same shape. The alarm and client counts are scoped by lists of device ids
 * and group ids. The PoE rankings take one device id and its port ids. The monitor rankings take a
 * type, device ids and a time window, and the granularity depends on which method is called.
 */
package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.webapi.dto.output.dashboard.TopNBaseItemOutDto;

import java.util.Date;
import java.util.List;

public interface TopNMonitorService {

    /**
     * The count limit and the Boolean ordering flag are boxed types, so callers can pass null;
     * this contract does not say how that is handled.
     */
    List<TopNBaseItemOutDto> deviceAlarmCountTopN(List<String> deviceIds, List<String> groupIds, Integer limit, Boolean flag) throws Exception;

    List<TopNBaseItemOutDto> countClientByAp(List<String> deviceIds, List<String> groupIds, Integer limit, Boolean flag) throws Exception;

    List<TopNBaseItemOutDto> countClientBySsid(List<String> deviceIds, List<String> groupIds, Integer limit, Boolean flag) throws Exception;

    /**
     * The extra String mode picks what the clients are counted by; everything else matches
     * countClientBySsid.
     */
    List<TopNBaseItemOutDto> countClientByProtocolOrAuthenticationMode(List<String> deviceIds, List<String> groupIds, Integer limit, Boolean flag, String mode) throws Exception;

    /**
     * Unlike the other counts, this method takes no limit or ordering argument.
     */
    List<TopNBaseItemOutDto> countApInEveryType(List<String> deviceIds, List<String> groupIds) throws Exception;

    List<TopNBaseItemOutDto> poePortPowerDeviceTopN(String deviceId, List<String> portIds, Integer topN, Boolean sort);

    List<TopNBaseItemOutDto> poeCurrentDeviceTopN(String deviceId, List<String> portIds, Integer topN, Boolean sort);

    /**
     * This PoE ranking and poePDdeviceTopN declare Exception, while poePortPowerDeviceTopN and
     * poeCurrentDeviceTopN do not.
     */
    List<TopNBaseItemOutDto> poePowerDeviceTopN(String deviceId, List<String> portIds, Integer topN, Boolean sort) throws Exception;

    /**
     * 以当前值作为参考，查询topN
     *
     * @param topN      数量
     * @param type      监控类型
     * @param deviceIds 设备ID列表
     * @param desc      降序
     */
    List<TopNBaseItemOutDto> queryMonitorTopNByCurrent(Integer topN, String type, List<String> deviceIds, Date startTime, Date endTime, Boolean desc) throws Exception;

    /**
     * The arguments match queryMonitorTopNByCurrent, and the hour to quarter variants are told
     * apart only by name.
     */
    List<TopNBaseItemOutDto> queryMonitorTopNByHour(Integer topN, String type, List<String> deviceIds, Date startTime, Date endTime, Boolean desc) throws Exception;

    List<TopNBaseItemOutDto> queryMonitorTopNByDay(Integer topN, String type, List<String> deviceIds, Date startTime, Date endTime, Boolean desc) throws Exception;

    List<TopNBaseItemOutDto> queryMonitorTopNByWeek(Integer topN, String type, List<String> deviceIds, Date startTime, Date endTime, Boolean desc) throws Exception;

    List<TopNBaseItemOutDto> queryMonitorTopNByMonth(Integer topN, String type, List<String> deviceIds, Date startTime, Date endTime, Boolean desc) throws Exception;

    List<TopNBaseItemOutDto> queryMonitorTopNByQuarter(Integer topN, String type, List<String> deviceIds, Date startTime, Date endTime, Boolean desc) throws Exception;

    List<TopNBaseItemOutDto> poePDdeviceTopN(String deviceId, List<String> portIds, Integer topN, Boolean ascFlag) throws Exception;

}
