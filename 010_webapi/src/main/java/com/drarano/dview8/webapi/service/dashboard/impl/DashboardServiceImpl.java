/*
 * Backs the dashboard endpoints by turning a scope (network, site, device or org ids) into device
 * id lists, querying statistics, alarm, device and monitor data through the injected database
 * services, and packing the figures into output DTOs for charts and top-N tables. Scope checks
 * intersect the requested ids with the networks that getUserReadAuthority returns before anything
 * is queried. The timeType labels pick both the length of the look-back window and which
 * per-period service answers the query. Traffic rankings pass first through
 * buildTopNTxRxTrafficOut, which scales each row with its own unit, and then through
 * rebuildTrafficUnit, which rescales the whole list to one shared unit. Apart from the injected
 * services, the class keeps only a logger and constant labels, so the instance holds no
 * per-request state.
 */
package com.drarano.dview8.webapi.service.dashboard.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.alarm.AlarmDto;
import com.drarano.dview8.common.enums.DeviceCategoryEnum;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmLevelSum;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.OnlineStatisticsDay;
import com.drarano.dview8.common.model.monitor.OnlineStatisticsHour;
import com.drarano.dview8.common.model.monitor.OnlineStatisticsMonth;
import com.drarano.dview8.common.model.monitor.OnlineStatisticsQuarter;
import com.drarano.dview8.common.model.monitor.OnlineStatisticsWeek;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.model.monitor.PortTrafficLastDay;
import com.drarano.dview8.common.model.monitor.PortTrafficLastHour;
import com.drarano.dview8.common.model.monitor.PortTrafficLastMonth;
import com.drarano.dview8.common.model.monitor.PortTrafficLastQuarter;
import com.drarano.dview8.common.model.monitor.PortTrafficLastWeek;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesDay;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesHour;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesMonth;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesQuarter;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesWeek;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsDay;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsHour;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsMonth;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsQuarter;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsWeek;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsDay;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsHour;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsMonth;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsQuarter;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsWeek;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.topology.KeyValue;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.SupplementaryDataUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.device.InterfacePersistence;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.monitor.PortPoEInfoDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsDayDBService;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsHourDBService;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsMonthDBService;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsQuarterDBService;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsWeekDBService;
import com.drarano.dview8.database.service.statistics.PingHourDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficLastDayDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficLastHourDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficLastMonthDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficLastQuarterDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficLastWeekDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesDayDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesHourDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesMonthDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesQuarterDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesWeekDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsDayDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsHourDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsMonthDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsQuarterDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsWeekDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsDayDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsMonthDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsQuarterDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsWeekDBService;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.CountDeviceStatusOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.DeviceIndexsOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.DeviceOnlineStatisticsOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.OneStatusDeviceOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.OnlineStatisticsListOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.StatusDeviceOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.TopNAppLoadedOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.TopNBaseItemOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.TopNBaseOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.TopNTxRxTrafficOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.TopologyArchitectureOutDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoArchLinkElement;
import com.drarano.dview8.webapi.dto.output.topology.TopoArchNodeElement;
import com.drarano.dview8.webapi.service.dashboard.DashboardService;
import com.drarano.dview8.webapi.service.monitor.TopNMonitorService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean. getUserReadAuthority and getOrgId are used throughout to limit results to
 * the current user's readable networks and organization; they are inherited rather than defined in
 * this class.
 */
@Service
public class DashboardServiceImpl extends AbstractAuthorityService implements DashboardService {

    private static final Logger log = LoggerFactory.getLogger(DashboardServiceImpl.class);

    /**
     * Window labels shared by every time-based query. showDeviceStatistics matches them with
     * equalsIgnoreCase, but transformIntervalTime, queryMonitorTopN and the traffic queries use
     * equals. A lowercase "day" is therefore accepted by the first and finds no window or table in
     * the others.
     */
    private final String timeTypeCurrent = "Current";
    private final String timeTypeHour = "Hour";
    private final String timeTypeDay = "Day";
    private final String timeTypeWeek = "Week";
    private final String timeTypeMonth = "Month";
    private final String timeTypeQuarter = "Quarter";

    /**
     * Per-period online and offline tallies for hour, day, week, month and quarter, read by
     * showDeviceStatistics. Each service answers exactly one timeType.
     */
    @Autowired
    private OnlineStatisticsHourDBService onlineStatisticsHourDBService;
    /**
     * Called directly, not through a DB service, for the Current switch port ranking, which needs
     * explicit start and end bounds.
     */
    @Autowired
    private InterfacePersistence interfacePersistence;
    @Autowired
    private DeviceDBService deviceDBService;
    @Autowired
    private DeviceCategoryDBService deviceCategoryDBService;
    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;
    @Autowired
    private OrganizationDBService organizationDBService;
    @Autowired
    private NetworkDBService networkDBService;
    @Autowired
    private PingHourDBService pingHourDBService;
    /**
     * Pre-aggregated port traffic per window. Their top-N queries take only device ids, a limit
     * and an order, with no time bounds.
     */
    @Autowired
    private PortTrafficLastHourDBService portTrafficLastHourDBService;
    @Autowired
    private PortTrafficLastDayDBService portTrafficLastDayDBService;
    @Autowired
    private PortTrafficLastWeekDBService portTrafficLastWeekDBService;
    @Autowired
    private PortTrafficLastMonthDBService portTrafficLastMonthDBService;
    @Autowired
    private PortTrafficLastQuarterDBService portTrafficLastQuarterDBService;
    @Autowired
    private OnlineStatisticsWeekDBService onlineStatisticsWeekDBService;
    @Autowired
    private OnlineStatisticsDayDBService onlineStatisticsDayDBService;
    @Autowired
    private OnlineStatisticsMonthDBService onlineStatisticsMonthDBService;
    @Autowired
    private OnlineStatisticsQuarterDBService onlineStatisticsQuarterDBService;
    @Autowired
    private AlarmDBService alarmDBService;
    @Autowired
    private WirelessClientDBService wirelessClientDBService;
    /**
     * Ranks monitor values such as CPU, memory and temperature for queryMonitorTopN, and also
     * serves the client and alarm counters.
     */
    @Autowired
    private TopNMonitorService topNMonitorService;
    /**
     * Wireless byte counters per period. Current and Hour both use the hour service but call
     * different query methods on it.
     */
    @Autowired
    private WLANUtiliBytesHourDBService wlanUtiliBytesHourDBService;
    @Autowired
    private WLANUtiliBytesDayDBService wlanUtiliBytesDayDBService;
    @Autowired
    private WLANUtiliBytesWeekDBService wlanUtiliBytesWeekDBService;
    @Autowired
    private WLANUtiliBytesMonthDBService wlanUtiliBytesMonthDBService;
    @Autowired
    private WLANUtiliBytesQuarterDBService wlanUtiliBytesQuarterDBService;
    /**
     * Wireless packet counters per period, dispatched by queryApPacketTopN.
     */
    @Autowired
    private WLANUtiliPacketsHourDBService wlanUtiliPacketsHourDBService;
    @Autowired
    private WLANUtiliPacketsDayDBService wlanUtiliPacketsDayDBService;
    @Autowired
    private WLANUtiliPacketsWeekDBService wlanUtiliPacketsWeekDBService;
    @Autowired
    private WLANUtiliPacketsMonthDBService wlanUtiliPacketsMonthDBService;
    @Autowired
    private WLANUtiliPacketsQuarterDBService wlanUtiliPacketsQuarterDBService;
    /**
     * Wireless error-packet counters per period, dispatched by queryApErrorTopN.
     */
    @Autowired
    private WirelessErrorPacketsHourDBService wirelessErrorPacketsHourDBService;
    @Autowired
    private WirelessErrorPacketsDayDBService wirelessErrorPacketsDayDBService;
    @Autowired
    private WirelessErrorPacketsWeekDBService wirelessErrorPacketsWeekDBService;
    @Autowired
    private WirelessErrorPacketsMonthDBService wirelessErrorPacketsMonthDBService;
    @Autowired
    private WirelessErrorPacketsQuarterDBService wirelessErrorPacketsQuarterDBService;
    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;
    @Autowired
    private PortPoEInfoDBService portPoEInfoDBService;
    @Autowired
    private InterfaceDBService interfaceDBService;
    /**
     * Used only to sort the site-to-networks map in showArchitecture.
     */
    @Autowired
    private WebApiUtils webApiUtils;
    
    /**
     * Returns online, offline and unknown series for the chosen networks over one window. An empty
     * DTO comes back when timeType is not Hour, Day, Week, Month or Quarter (Current is rejected
     * here), when type is not "network", or when ids is empty. Otherwise one branch queries its
     * period table, getReturns merges the rows per timestamp, and startTime and endTime report the
     * window.
     */
    @Override
    public OnlineStatisticsListOutDto showDeviceStatistics(String timeType, String type, List<String> ids) {
        OnlineStatisticsListOutDto result = new OnlineStatisticsListOutDto();
        if(Utils.isEmpty(timeType) 
            || (!timeType.equalsIgnoreCase(timeTypeHour) 
            && !timeType.equalsIgnoreCase(timeTypeDay)
            && !timeType.equalsIgnoreCase(timeTypeWeek) 
            && !timeType.equalsIgnoreCase(timeTypeMonth) 
            && !timeType.equalsIgnoreCase(timeTypeQuarter))){
            return result;
        }

        // Replaced below by the intersection; this initial empty list is never queried.
        List<String> networkIds = new ArrayList<>();
        List<String> readNetworkIds = getUserReadAuthority();

        if(!"network".equalsIgnoreCase(type)
                || Utils.isEmpty(ids)){
            log.error("Call service/deviceStatistics params invalid!--{}--{}",type,ids);
            return result;
        }
        // Only ids that also appear in the user's readable networks reach the queries;
        // Utils.getListSameItem does that matching.
        networkIds = Utils.getListSameItem(readNetworkIds,ids);

        List<DeviceOnlineStatisticsOutDto> rs = null;
        List<Object> statisticses = new ArrayList<>();
        // A single instant is taken so every branch computes its start from the same moment.
        Instant now = new Date().toInstant();
        Date dateTime = null;
        Date startTime = null;
        Date endTime = null;
        if(timeType.equalsIgnoreCase(timeTypeHour)) {
            // Hour looks back 65 minutes (3,900 s); for example, now 10:00 gives 08:55. The end is
            // a fresh Date rather than the captured instant.
            dateTime = new Date(now.plusSeconds(-1*65*60).toEpochMilli());
            startTime = dateTime;
            endTime = new Date();

            //1.获取1小时的数据
            List<OnlineStatisticsHour> statisticsesOneHour = onlineStatisticsHourDBService.queryByTimeAndNetIds(startTime, endTime, networkIds);
            statisticses.addAll(statisticsesOneHour);
            result.setEndTime(endTime.getTime());
        }else if(timeType.equalsIgnoreCase(timeTypeDay)){
            // Day looks back 13*2*3600 = 93,600 s, i.e. 26 hours. The query uses this raw
            // dateTime, while the reported start and end go through Utils.getCloseDate with 120L,
            // so the reported bounds can differ from the queried one.
            dateTime = new Date(now.plusSeconds(-13*2*3600).toEpochMilli());
            startTime = Utils.getCloseDate(dateTime,120L);
            endTime = Utils.getCloseDate(new Date(),120L);

            List<OnlineStatisticsDay> statisticsesOneDay = onlineStatisticsDayDBService.queryAfterExcuteTime(dateTime, networkIds);
            // The list returned by SupplementaryDataUtils replaces the query result, and only that
            // list is merged into the series.
            statisticsesOneDay = SupplementaryDataUtils.supplementaryDayOfflineStatistics(statisticsesOneDay);
            statisticses.addAll(statisticsesOneDay);
            result.setEndTime(endTime.getTime());

        }else if(timeType.equalsIgnoreCase(timeTypeWeek)){
            //一周
            dateTime = new Date(now.plusSeconds(-7*24*3600).toEpochMilli());
            // Week looks back 7*24*3600 = 604,800 s. Start and end are reported as they are, with
            // no rounding.
            startTime = dateTime;
            endTime = new Date();
            //一周的数据
            List<OnlineStatisticsWeek> statisticsOneWeek = onlineStatisticsWeekDBService.queryAfterExcuteTime(dateTime, networkIds);
            statisticsOneWeek = SupplementaryDataUtils.supplementaryWeekOfflineStatistics(statisticsOneWeek);
            statisticses.addAll(statisticsOneWeek);
            result.setEndTime(endTime.getTime());
        }else if(timeType.equalsIgnoreCase(timeTypeMonth)){

            //一月
            Calendar calendar=Calendar.getInstance();
            // Month reads "now" from a Calendar so the day-of-month test below uses the same
            // instant as endTime.
            endTime = calendar.getTime();
            // 30*24*3600 = 2,592,000 s still fits int arithmetic before plusSeconds widens it to
            // long. Month queries from startTime, whereas Day and Week query from dateTime.
            startTime = new Date(endTime.toInstant().plusSeconds(-30*24*3600).toEpochMilli());

            //一月的数据
            List<OnlineStatisticsMonth> statisticsOneMonth = onlineStatisticsMonthDBService.queryAfterExcuteTime(startTime, networkIds);
            statisticsOneMonth = SupplementaryDataUtils.supplementaryMonthOfflineStatistics(statisticsOneMonth);
            statisticses.addAll(statisticsOneMonth);

            result.setEndTime(endTime.getTime());

            //日期
            int dayOfMonth=calendar.get(Calendar.DAY_OF_MONTH);
            // On an even day of the month the reported end moves back 86,400,000 ms. Run on the
            // 14th at 09:00, the DTO reports the 13th at 09:00. The queried data itself is
            // unchanged.
            if (dayOfMonth%2==0){
                long beforeDay = endTime.toInstant().plusSeconds(-1*24*3600).toEpochMilli();
                result.setEndTime(beforeDay);
            }
        }else if(timeType.equalsIgnoreCase(timeTypeQuarter)) {
            //一个季度
            Calendar calendar=Calendar.getInstance();
            // Quarter counts as 90 days: 90*24*3600 = 7,776,000 s back from endTime.
            endTime = calendar.getTime();
            //季度以90天计算
            startTime = new Date(endTime.toInstant().plusSeconds(-90*24*3600).toEpochMilli());

            //季度的数据
            List<OnlineStatisticsQuarter> statisticsOneQuarter = onlineStatisticsQuarterDBService.queryAfterExcuteTime(startTime, networkIds);
            statisticsOneQuarter = SupplementaryDataUtils.supplementaryQuarterOfflineStatistics(statisticsOneQuarter);
            statisticses.addAll(statisticsOneQuarter);

            result.setEndTime(endTime.getTime());

            int dayOfMonth=calendar.get(Calendar.DAY_OF_MONTH);
            // Same even-day shift as in the month branch, applied only to the reported end.
            if (dayOfMonth%2==0){
                long beforeDay = endTime.toInstant().plusSeconds(-1*24*3600).toEpochMilli();
                result.setEndTime(beforeDay);
            }
        }

        // Each accepted timeType sets startTime in exactly one branch above, so
        // startTime.getTime() is never reached with a null.
        rs = getReturns(statisticses);
        result.setStartTime(startTime.getTime());
        result.setOnlineStatisticsOutDtoList(rs);

        return result;
    }

    /**
     * Merges rows from several networks into one point per creation time. Rows are bucketed by
     * createTime in milliseconds, and within a bucket the offline, online and device counts are
     * summed. Hourly rows contribute raw counts; the other periods contribute their averages.
     * Unknown is derived as device minus offline minus online, and the online share is stored as a
     * truncated percent. Points come back sorted by ascending time.
     */
    private List<DeviceOnlineStatisticsOutDto> getReturns(List<Object> statisticses) {
        List<DeviceOnlineStatisticsOutDto> rs = new ArrayList<>();
        DeviceOnlineStatisticsOutDto deviceOnlineStatisticsOutDto = null;
        // The key is createTime in epoch ms, so rows are summed together only when they share the
        // exact millisecond.
        Map<Long,List<Object>> timeMap = new HashMap<>();
        for (Object deviceOnlineStatistics:statisticses) {
            Long time = null;
            if(deviceOnlineStatistics instanceof OnlineStatisticsHour){
                time = ((OnlineStatisticsHour)deviceOnlineStatistics).getCreateTime().getTime();
            }else if(deviceOnlineStatistics instanceof OnlineStatisticsDay){
                time = ((OnlineStatisticsDay)deviceOnlineStatistics).getCreateTime().getTime();
            }else if(deviceOnlineStatistics instanceof OnlineStatisticsWeek){
                time = ((OnlineStatisticsWeek)deviceOnlineStatistics).getCreateTime().getTime();
            }else if(deviceOnlineStatistics instanceof OnlineStatisticsMonth){
                time = ((OnlineStatisticsMonth)deviceOnlineStatistics).getCreateTime().getTime();
            }else if(deviceOnlineStatistics instanceof OnlineStatisticsQuarter){
                time = ((OnlineStatisticsQuarter)deviceOnlineStatistics).getCreateTime().getTime();
            }
            // The first row for a time creates the bucket; later rows with the same time append to
            // it.
            if(timeMap.get(time)==null){
                List<Object> deviceOnlineStatisticsList = new ArrayList<>();
                deviceOnlineStatisticsList.add(deviceOnlineStatistics);
                timeMap.put(time,deviceOnlineStatisticsList);
            }else{
                timeMap.get(time).add(deviceOnlineStatistics);
            }
        }

        // HashMap iteration order is unspecified, which is why the list is sorted at the end.
        for (Map.Entry<Long, List<Object>> entry:timeMap.entrySet()) {
            deviceOnlineStatisticsOutDto = new DeviceOnlineStatisticsOutDto();
            // Stays 0 when the summed device count is zero, so the percent becomes 0 instead of
            // dividing by zero.
            Double perc = 0D;
            List<Object> entryValue = entry.getValue();
            for (Object deviceOnlineStatistics:entryValue) {
                if(deviceOnlineStatistics instanceof OnlineStatisticsHour) {
                    // A null field means nothing has been added yet, so the first row seeds the
                    // value and later rows add to it.
                    if(deviceOnlineStatisticsOutDto.getOffLine() == null){
                        deviceOnlineStatisticsOutDto.setOffLine(((OnlineStatisticsHour)deviceOnlineStatistics).getOfflineCount());
                    }else{
                        deviceOnlineStatisticsOutDto.setOffLine(deviceOnlineStatisticsOutDto.getOffLine()+((OnlineStatisticsHour)deviceOnlineStatistics).getOfflineCount());
                    }
                    if(deviceOnlineStatisticsOutDto.getOnLine() == null){
                        deviceOnlineStatisticsOutDto.setOnLine(((OnlineStatisticsHour)deviceOnlineStatistics).getOnlineCount());
                    }else{
                        deviceOnlineStatisticsOutDto.setOnLine(deviceOnlineStatisticsOutDto.getOnLine()+((OnlineStatisticsHour)deviceOnlineStatistics).getOnlineCount());
                    }
                    if(deviceOnlineStatisticsOutDto.getDeviceCount() == null){
                        deviceOnlineStatisticsOutDto.setDeviceCount(((OnlineStatisticsHour)deviceOnlineStatistics).getDeviceCount());
                    }else{
                        deviceOnlineStatisticsOutDto.setDeviceCount(deviceOnlineStatisticsOutDto.getDeviceCount()+((OnlineStatisticsHour)deviceOnlineStatistics).getDeviceCount());
                    }
                    // Every row in a bucket has the same createTime, so overwriting time still
                    // leaves the bucket's own key.
                    deviceOnlineStatisticsOutDto.setTime(((OnlineStatisticsHour)deviceOnlineStatistics).getCreateTime().getTime());
                }else if(deviceOnlineStatistics instanceof OnlineStatisticsDay) {
                    if(deviceOnlineStatisticsOutDto.getOffLine() == null){
                        deviceOnlineStatisticsOutDto.setOffLine(((OnlineStatisticsDay)deviceOnlineStatistics).getOfflineCountAvg());
                    }else{
                        deviceOnlineStatisticsOutDto.setOffLine(deviceOnlineStatisticsOutDto.getOffLine()+((OnlineStatisticsDay)deviceOnlineStatistics).getOfflineCountAvg());
                    }
                    if(deviceOnlineStatisticsOutDto.getOnLine() == null){
                        deviceOnlineStatisticsOutDto.setOnLine(((OnlineStatisticsDay)deviceOnlineStatistics).getOnlineCountAvg());
                    }else{
                        deviceOnlineStatisticsOutDto.setOnLine(deviceOnlineStatisticsOutDto.getOnLine()+((OnlineStatisticsDay)deviceOnlineStatistics).getOnlineCountAvg());
                    }
                    if(deviceOnlineStatisticsOutDto.getDeviceCount() == null){
                        deviceOnlineStatisticsOutDto.setDeviceCount(((OnlineStatisticsDay)deviceOnlineStatistics).getDeviceCountAvg());
                    }else{
                        deviceOnlineStatisticsOutDto.setDeviceCount(deviceOnlineStatisticsOutDto.getDeviceCount()+((OnlineStatisticsDay)deviceOnlineStatistics).getDeviceCountAvg());
                    }
                    deviceOnlineStatisticsOutDto.setTime(((OnlineStatisticsDay)deviceOnlineStatistics).getCreateTime().getTime());
                }else if(deviceOnlineStatistics instanceof OnlineStatisticsWeek) {
                    if(deviceOnlineStatisticsOutDto.getOffLine() == null){
                        deviceOnlineStatisticsOutDto.setOffLine(((OnlineStatisticsWeek)deviceOnlineStatistics).getOfflineCountAvg());
                    }else{
                        deviceOnlineStatisticsOutDto.setOffLine(deviceOnlineStatisticsOutDto.getOffLine()+((OnlineStatisticsWeek)deviceOnlineStatistics).getOfflineCountAvg());
                    }
                    if(deviceOnlineStatisticsOutDto.getOnLine() == null){
                        deviceOnlineStatisticsOutDto.setOnLine(((OnlineStatisticsWeek)deviceOnlineStatistics).getOnlineCountAvg());
                    }else{
                        deviceOnlineStatisticsOutDto.setOnLine(deviceOnlineStatisticsOutDto.getOnLine()+((OnlineStatisticsWeek)deviceOnlineStatistics).getOnlineCountAvg());
                    }
                    if(deviceOnlineStatisticsOutDto.getDeviceCount() == null){
                        deviceOnlineStatisticsOutDto.setDeviceCount(((OnlineStatisticsWeek)deviceOnlineStatistics).getDeviceCountAvg());
                    }else{
                        deviceOnlineStatisticsOutDto.setDeviceCount(deviceOnlineStatisticsOutDto.getDeviceCount()+((OnlineStatisticsWeek)deviceOnlineStatistics).getDeviceCountAvg());
                    }
                    deviceOnlineStatisticsOutDto.setTime(((OnlineStatisticsWeek)deviceOnlineStatistics).getCreateTime().getTime());
                }else if(deviceOnlineStatistics instanceof OnlineStatisticsMonth) {
                    if(deviceOnlineStatisticsOutDto.getOffLine() == null){
                        deviceOnlineStatisticsOutDto.setOffLine(((OnlineStatisticsMonth)deviceOnlineStatistics).getOfflineCountAvg());
                    }else{
                        deviceOnlineStatisticsOutDto.setOffLine(deviceOnlineStatisticsOutDto.getOffLine()+((OnlineStatisticsMonth)deviceOnlineStatistics).getOfflineCountAvg());
                    }
                    if(deviceOnlineStatisticsOutDto.getOnLine() == null){
                        deviceOnlineStatisticsOutDto.setOnLine(((OnlineStatisticsMonth)deviceOnlineStatistics).getOnlineCountAvg());
                    }else{
                        deviceOnlineStatisticsOutDto.setOnLine(deviceOnlineStatisticsOutDto.getOnLine()+((OnlineStatisticsMonth)deviceOnlineStatistics).getOnlineCountAvg());
                    }
                    if(deviceOnlineStatisticsOutDto.getDeviceCount() == null){
                        deviceOnlineStatisticsOutDto.setDeviceCount(((OnlineStatisticsMonth)deviceOnlineStatistics).getDeviceCountAvg());
                    }else{
                        deviceOnlineStatisticsOutDto.setDeviceCount(deviceOnlineStatisticsOutDto.getDeviceCount()+((OnlineStatisticsMonth)deviceOnlineStatistics).getDeviceCountAvg());
                    }
                    deviceOnlineStatisticsOutDto.setTime(((OnlineStatisticsMonth)deviceOnlineStatistics).getCreateTime().getTime());
                }else if(deviceOnlineStatistics instanceof OnlineStatisticsQuarter) {
                    if(deviceOnlineStatisticsOutDto.getOffLine() == null){
                        deviceOnlineStatisticsOutDto.setOffLine(((OnlineStatisticsQuarter)deviceOnlineStatistics).getOfflineCountAvg());
                    }else{
                        deviceOnlineStatisticsOutDto.setOffLine(deviceOnlineStatisticsOutDto.getOffLine()+((OnlineStatisticsQuarter)deviceOnlineStatistics).getOfflineCountAvg());
                    }
                    if(deviceOnlineStatisticsOutDto.getOnLine() == null){
                        deviceOnlineStatisticsOutDto.setOnLine(((OnlineStatisticsQuarter)deviceOnlineStatistics).getOnlineCountAvg());
                    }else{
                        deviceOnlineStatisticsOutDto.setOnLine(deviceOnlineStatisticsOutDto.getOnLine()+((OnlineStatisticsQuarter)deviceOnlineStatistics).getOnlineCountAvg());
                    }
                    if(deviceOnlineStatisticsOutDto.getDeviceCount() == null){
                        deviceOnlineStatisticsOutDto.setDeviceCount(((OnlineStatisticsQuarter)deviceOnlineStatistics).getDeviceCountAvg());
                    }else{
                        deviceOnlineStatisticsOutDto.setDeviceCount(deviceOnlineStatisticsOutDto.getDeviceCount()+((OnlineStatisticsQuarter)deviceOnlineStatistics).getDeviceCountAvg());
                    }
                    deviceOnlineStatisticsOutDto.setTime(((OnlineStatisticsQuarter)deviceOnlineStatistics).getCreateTime().getTime());
                }
            }
            // The derived values are set only when all three sums exist. A bucket lacking one
            // keeps unknown and percent null.
            if(deviceOnlineStatisticsOutDto.getDeviceCount() != null
                    && deviceOnlineStatisticsOutDto.getOffLine() != null
                    && deviceOnlineStatisticsOutDto.getOnLine() != null){
                // Example: device 10, offline 2 and online 7 give unknown 1.
                Integer unkonwCount = deviceOnlineStatisticsOutDto.getDeviceCount()
                        - deviceOnlineStatisticsOutDto.getOffLine()
                        - deviceOnlineStatisticsOutDto.getOnLine();
                if(deviceOnlineStatisticsOutDto.getDeviceCount() !=0){
                    // Multiplying by 1.0 forces floating-point division: 7 online of 10 gives 0.7.
                    perc = deviceOnlineStatisticsOutDto.getOnLine()*1.0/deviceOnlineStatisticsOutDto.getDeviceCount();
                }
                // The cast truncates: 2 of 3 gives 0.666..., stored as 66 rather than 67.
                deviceOnlineStatisticsOutDto.setOnLinePerc((int)(perc*100));
                deviceOnlineStatisticsOutDto.setUnKnown(unkonwCount);
            }
            rs.add(deviceOnlineStatisticsOutDto);
        }
        rs.sort(new SortByTime());
        return rs;
    }

    /**
     * Orders points by ascending time. The first test unboxes through the > operator. Equality
     * uses longValue() because == on two Long objects compares references and could report equal
     * times as different.
     */
    class SortByTime implements Comparator<DeviceOnlineStatisticsOutDto> {
        @Override
        public int compare(DeviceOnlineStatisticsOutDto o1, DeviceOnlineStatisticsOutDto o2) {
            if (o1.getTime() > o2.getTime()) {
                return 1;
            }else if (o1.getTime().longValue() == o2.getTime().longValue()) {
                return 0;
            }else {
                return -1;
            }
        }
    }

    /**
     * Lists devices in one status (Online, Offline or Unknown, matched case-insensitively) page by
     * page, with counts for all three statuses. Any other status returns an empty DTO. Each row
     * gets the category image, name, IP, template model name, a site/network label and the time
     * since the device's last update.
     */
    @Override
    @Deprecated
    public OneStatusDeviceOutDto showOneStatusDevices(String status, String deviceRunTime, Integer pageNo, Integer pageSize) throws Exception {
        OneStatusDeviceOutDto outDto = new OneStatusDeviceOutDto();
        if(!"Online".equalsIgnoreCase(status)
                && !"Offline".equalsIgnoreCase(status)
                && !"Unknown".equalsIgnoreCase(status)){
            return outDto;
        }

        // Shown as the model when the device has no template id or its template cannot be found.
        String na = "N/A";
        List<StatusDeviceOutDto> result = new ArrayList<>();
        StatusDeviceOutDto outDTO = null;
        List<String> readNetworkIds = getUserReadAuthority();
        // count devices by status
        Long onlineCount = deviceDBService.countPageDeviceByStatus(DeviceStatusEnum.ONLINE.getValue(), "1", readNetworkIds);
        Long offlineCount = deviceDBService.countPageDeviceByStatus(DeviceStatusEnum.OFFLINE.getValue(), "1", readNetworkIds);
        Long unknownCount = deviceDBService.countPageDeviceByStatus(DeviceStatusEnum.UNKNOWN.getValue(), "1", readNetworkIds);
        Long total = deviceDBService.countPageDeviceByStatus(DeviceStatusEnum.getValueInt(status), "1", readNetworkIds);
        outDto.setOnlineCount(onlineCount);
        outDto.setOfflineCount(offlineCount);
        outDto.setUnknownCount(unknownCount);
        outDto.setTotal(total);

        // pageNo and pageSize go straight to the query. The counts are set before this call, so an
        // empty page still carries them.
        List<Device> devices = deviceDBService.queryPageDeviceByStatus(DeviceStatusEnum.getValueInt(status), "1",
                pageNo, pageSize, readNetworkIds);
        if (Utils.isEmpty(devices)) {
            return outDto;
        }

        // Categories are loaded once and indexed by id, so each device's image is a map lookup.
        // Null entries are skipped.
        List<DeviceCategory> deviceCategoryList = deviceCategoryDBService.queryAll();
        Map<String, DeviceCategory> id2DeviceCategory = new HashMap<>();
        for (DeviceCategory category : deviceCategoryList) {
            if (category == null) {
                continue;
            }
            id2DeviceCategory.put(category.getDeviceCategoryId(), category);
        }
        // Per-call template cache: a template that is found is fetched once and reused for later
        // devices with the same id. An id whose lookup returns null is queried again for every
        // such device.
        Map<String, DeviceTemplate> id2DeviceTemplate = new HashMap<>();
        for (Device device : devices) {
            outDTO = new StatusDeviceOutDto();
            DeviceCategory category = id2DeviceCategory.get(device.getDeviceCategoryId());
            if (category != null) {
                outDTO.setDeviceImage(category.getCategoryImage());
            }
            outDTO.setDeviceId(device.getId());
            outDTO.setDeviceName(device.getSysName());
            outDTO.setIpAddr(device.getIpAddr());
            // The category label is set only when the device type is non-empty.
            if(!Utils.isEmpty(device.getDeviceType())) {
                outDTO.setDeviceCategory(device.getDeviceType());
            }
            outDTO.setDeviceMode(na);
            outDTO.setDuration("");
            String deviceTemplateId = device.getDeviceTemId();
            if (!Utils.isEmpty(deviceTemplateId)) {
                DeviceTemplate deviceTemplate = id2DeviceTemplate.get(deviceTemplateId);
                if (deviceTemplate == null) {
                    deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(deviceTemplateId, new String[]{});
                }
                if (deviceTemplate != null) {
                    id2DeviceTemplate.put(deviceTemplateId, deviceTemplate);
                    outDTO.setDeviceMode(deviceTemplate.getModelName());
                }
            }
            // Null names become empty strings so the label always has the "/" separator; site null
            // and network "Lab" give "/Lab".
            String siteName = "";
            String networkName = "";
            if(device.getSiteName() != null) {
                siteName = device.getSiteName();
            }
            if(device.getNetworkName() != null) {
                networkName = device.getNetworkName();
            }
            outDTO.setSiteAndNet(siteName + "/" + networkName);
            if(device.getUpdateTime()!=null) {
                outDTO.setStartTime(device.getUpdateTime().getTime());
            }
            // calculateDuration returns an empty string for a null updateTime, which matches the
            // unset startTime.
            String duration = calculateDuration(device.getUpdateTime());
            outDTO.setDuration(duration);
            result.add(outDTO);
        }
        outDto.setValues(result);
        return outDto;
    }

    /**
     * Formats the time from startTime to now as "Nd Nh Nm Ns", dropping leading units that are
     * zero. The difference is split by successive division and remainder: 90,061,000 ms is 1 day,
     * 1 h, 1 m and 1 s, giving "1d 1h 1m 1s", and 3,725,000 ms gives "1h 2m 5s". A null start, a
     * gap under one second, or a start in the future all give "".
     */
    private String calculateDuration(Date startTime) {
        StringBuffer sb = new StringBuffer("");
        if (startTime == null) {
            return sb.toString();
        }
        // calculate difference date
        long SECOND_MILLSECOND = 1000;
        long MINUTE_MILLSECOND = SECOND_MILLSECOND * 60;
        long HOUR_MILLSECOND = MINUTE_MILLSECOND * 60;
        long DAY_MILLSECOND = HOUR_MILLSECOND * 24;
        // get current datetime
        long now = new Date().getTime();
        long startTimestamp = startTime.getTime();
        // A start after now makes this negative, so every component is zero or negative and no
        // branch below appends anything.
        long different = now - startTimestamp;
        long elapsedDays = different / DAY_MILLSECOND;
        different = different % DAY_MILLSECOND;
        long elapsedHours = different / HOUR_MILLSECOND;
        different = different % HOUR_MILLSECOND;
        long elapsedMinutes = different / MINUTE_MILLSECOND;
        different = different % MINUTE_MILLSECOND;
        long elapsedSeconds = different / SECOND_MILLSECOND;
        // Once a larger unit is non-zero, every smaller one is printed even when zero: 86,400,000
        // ms gives "1d 0h 0m 0s".
        if (elapsedDays > 0) {
            sb.append(elapsedDays).append("d ")
                    .append(elapsedHours).append("h ")
                    .append(elapsedMinutes).append("m ")
                    .append(elapsedSeconds).append("s");
        } else if(elapsedHours > 0) {
            sb.append(elapsedHours).append("h ")
                    .append(elapsedMinutes).append("m ")
                    .append(elapsedSeconds).append("s");
        } else if (elapsedMinutes > 0) {
            sb.append(elapsedMinutes).append("m ")
                    .append(elapsedSeconds).append("s");
        } else if (elapsedSeconds > 0) {
            sb.append(elapsedSeconds).append("s");
        }
        return sb.toString();
    }

    /**
     * Builds six summary rows in fixed order (Overview, Host, Switch, Wireless, SFlow, POE) for
     * the readable subset of the requested networks. Devices are loaded once, their device
     * templates and monitor templates are batch-loaded to find sFlow-capable templates, and each
     * device is sorted into category lists. The sizes and alarm counts of those lists fill the
     * rows. An invalid type or empty ids returns an empty list.
     */
    @Override
    public List<DeviceIndexsOutDto> showDeviceIndexs(String type, List<String> ids) throws Exception {
        List<DeviceIndexsOutDto> result = new ArrayList<>();
        List<String> networkIds = new ArrayList<>();
        List<String> readNetworkIds = getUserReadAuthority();

        if(!"network".equalsIgnoreCase(type) || Utils.isEmpty(ids)) {
            log.error("Call service/deviceIndexes params invalid!--{}--{}",type,ids);
            return result;
        }

        networkIds = Utils.getListSameItem(readNetworkIds,ids);

        // Only deviceType and deviceTemId are requested; apart from the id, that is all the
        // classification below reads.
        List<Device> devices = deviceDBService.queryDeviceByNetworkIds(networkIds,true
                ,new String[]{"deviceType", "deviceTemId"});
        List<String> deviceIds = new ArrayList<>();
        List<String> swicthDeviceIds = new ArrayList<>();
        List<String> wirelessDeviceIds = new ArrayList<>();
        List<String> apDeviceIds = new ArrayList<>();
        List<String> hostDeviceIds = new ArrayList<>();
        long sflowCount = 0;
        if(!Utils.isEmpty(devices)){
            // Distinct template ids, so each template is loaded once by the batch query below.
            Set<String> devTemplateIds = new HashSet<>();
            for (Device device : devices) {
                if (!Utils.isEmpty(device.getDeviceTemId())) {
                    devTemplateIds.add(device.getDeviceTemId());
                }
            }
            Map<String,String> devTemId2ValueMap = new HashMap<>();
            List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryDeviceTemplateIn(new ArrayList(devTemplateIds), new String[]{"monitorTemplateIds"});
            if (!Utils.isEmpty(deviceTemplates)) {
                // Templates with no monitor ids get an empty list, so they are still in the map
                // and simply never match sFlow.
                Map<String,List<String>> devTempIdToMonitorIdsMap = Maps.newHashMap();
                Set<String> monitorTemplateIds = Sets.newHashSet();
                for (DeviceTemplate deviceTemplate : deviceTemplates) {
                    List<String> monitorTempIds = deviceTemplate.getMonitorTemplateIds();
                    if(Utils.isEmpty(monitorTempIds)){
                        monitorTempIds = Lists.newArrayList();
                    }
                    monitorTemplateIds.addAll(monitorTempIds);
                    devTempIdToMonitorIdsMap.put(deviceTemplate.getDeviceTemId(),monitorTempIds);
                }
                // One batch query for the monitor templates of all device templates; only
                // monitorCategoryId is needed from them.
                List<MonitorTemplate> monitorTemplates = monitorTemplateDBService.queryMonitorTemplateIn(new ArrayList(monitorTemplateIds), new String[]{"monitorCategoryId"});
                if (Utils.isEmpty(monitorTemplates)) {
                    monitorTemplates = Lists.newArrayList();
                }
                // For each template, picks its own monitor templates out of the batch. The scan
                // stops once it has found as many matches as the template lists.
                for (String devTempId : devTemplateIds) {
                    List<String> monitorTemplateIdList = devTempIdToMonitorIdsMap.get(devTempId);
                    if (monitorTemplateIdList == null) {
                        continue;
                    }
                    List<MonitorTemplate> monitorTemplateList = Lists.newArrayList();
                    for (MonitorTemplate monitorTemplate : monitorTemplates) {
                        String monId = monitorTemplate.getMonitorTemId();
                        if(monitorTemplateIdList.contains(monId)){
                            monitorTemplateList.add(monitorTemplate);
                        }
                        if ((monitorTemplateIdList.size() == monitorTemplateList.size())) {
                            break;
                        }


                    }
                    List<String> monitorCates = monitorTemplateList.stream().map(e->e.getMonitorCategoryId()).collect(Collectors.toList());
                    // A template is marked when any of its monitor templates has the SFLOW_PROFILE
                    // category. The stored "Value" is only a presence marker, checked when
                    // counting sFlow devices below.
                    if (!Utils.isEmpty(monitorCates) && monitorCates.contains(MonitorCategoryEnum.SFLOW_PROFILE.getValue())){
                        devTemId2ValueMap.put(devTempId, "Value");
                    }
                }
            }
            // Each device counts once toward Overview, and once toward sFlow when its template was
            // marked.
            for (Device device : devices) {
                deviceIds.add(device.getId());

                String deviceTempId = device.getDeviceTemId();
                if (deviceTempId!=null && devTemId2ValueMap.get(deviceTempId) != null){
                    sflowCount +=1;
                }

                // Types match case-insensitively. "Unified Switch" goes into both the switch list
                // and the wireless list, so it is counted in both rows. Any type not listed here
                // appears only in Overview.
                if (DeviceCategoryEnum.Switch.getValue().equalsIgnoreCase(device.getDeviceType())) {
                    swicthDeviceIds.add(device.getId());
                }else if("Unified Switch".equalsIgnoreCase(device.getDeviceType())){
                    swicthDeviceIds.add(device.getId());
                    wirelessDeviceIds.add(device.getId());
                }else if("Wireless Controller".equalsIgnoreCase(device.getDeviceType())){
                    wirelessDeviceIds.add(device.getId());
                }else if("AP".equalsIgnoreCase(device.getDeviceType())){
                    apDeviceIds.add(device.getId());
                }else if(DeviceCategoryEnum.Host.getValue().equalsIgnoreCase(device.getDeviceType())){
                    hostDeviceIds.add(device.getId());
                }
            }
        }

        // Alarm total over every device in the selected networks.
        Long alarmCount = alarmDBService.countByDeviceIds(deviceIds);

        DeviceIndexsOutDto overview = new DeviceIndexsOutDto();
        overview.setType("Overview");
        overview.setDevicesNum((long)deviceIds.size());
        overview.setAlarms(alarmCount);
        result.add(overview);

        Long alarm = alarmDBService.countByDeviceIds(hostDeviceIds);
        overview = new DeviceIndexsOutDto();
        overview.setAlarms(alarm);
        overview.setType(DeviceCategoryEnum.Host.getValue());
        overview.setDevicesNum((long)hostDeviceIds.size());
        result.add(overview);

        overview = new DeviceIndexsOutDto();
        overview.setType(DeviceCategoryEnum.Switch.getValue());
        overview.setDevicesNum((long)swicthDeviceIds.size());
        overview.setAlarms(alarmDBService.countByDeviceIds(swicthDeviceIds));
        result.add(overview);

        // The Wireless row carries controller and AP counts and the client sum over APs, not
        // devicesNum or alarms.
        overview = new DeviceIndexsOutDto();
        overview.setType(DeviceCategoryEnum.Wireless.getValue());
        overview.setWirelessCount((long)wirelessDeviceIds.size());
        overview.setApCount((long)apDeviceIds.size());
        long clients = wirelessClientDBService.countClientSumByDevIds(apDeviceIds);
        overview.setClientCount(clients);
        result.add(overview);


        DeviceIndexsOutDto sflowDevice = new DeviceIndexsOutDto();
        sflowDevice.setType(DeviceCategoryEnum.SFlow.getValue());
        sflowDevice.setDevicesNum(sflowCount);
        // sFlow alarms are counted over the switch list, unified switches included, not over the
        // sFlow-capable devices counted above.
        sflowDevice.setAlarms(alarmDBService.countByDeviceIdAndLevel(swicthDeviceIds,null,"sFlow"));
        result.add(sflowDevice);

        // The POE row comes from PoE-capable devices in the same networks. getSupportPoeDeviceIds
        // narrows the list it is given in place.
        DeviceIndexsOutDto deviceIndexsOutDto = calculateAllDevicePoeCount(networkIds);
        result.add(deviceIndexsOutDto);
        return result;
    }

    /**
     * Builds the POE summary: the PoE device count, their alarm count, and the total of powered
     * devices reported per PoE device. With no PoE devices, all three are zero and neither the
     * alarm query nor the PoE query runs.
     */
    private DeviceIndexsOutDto calculateAllDevicePoeCount(List<String> networkIds) throws Exception {
        List<String> deviceIds = getSupportPoeDeviceIds("network",networkIds,Lists.newArrayList());
        DeviceIndexsOutDto deviceIndexsOutDto = new DeviceIndexsOutDto();
        deviceIndexsOutDto.setType("POE");
        deviceIndexsOutDto.setDevicesNum((long)deviceIds.size());
        if (Utils.isEmpty(deviceIds)){
            deviceIndexsOutDto.setAlarms(0l);
            deviceIndexsOutDto.setPoePDs(0l);
            return deviceIndexsOutDto;
        }
        deviceIndexsOutDto.setAlarms(alarmDBService.countAlarmByDevices(deviceIds,null));

        // Each returned row holds a deviceId and a devicesNum. Rows missing either are skipped and
        // the rest are summed: {A,3}, {B,2}, {C,null} gives 5.
        List<Map<String,Object>> poePDCounts = portPoEInfoDBService.countPoeByPdDevice(deviceIds,deviceIds.size());
        long poePDs = 0;
        if (!Utils.isEmpty(poePDCounts)){
            for(Map<String,Object> poePDCountMap : poePDCounts){
                Object deviceId = poePDCountMap.get("deviceId");
                Object count = poePDCountMap.get("devicesNum");
                if (deviceId == null || count == null){
                    continue;
                }
                // Parsing through toString accepts Integer and Long values alike; text that is not
                // an integer throws NumberFormatException.
                poePDs+=Long.valueOf(count.toString());
            }
        }
        deviceIndexsOutDto.setPoePDs(poePDs);
        return deviceIndexsOutDto;
    }

    /**
     * Builds a tree for the topology card: one organization node, a node per site and a node per
     * network. Links run from organization to site and from site to network, each carrying a
     * random UUID. Network nodes get flags for critical, warning and info alarms on their devices.
     * If the organization list is empty, the result is an empty success after an error log.
     */
    @Override
    public Result<TopologyArchitectureOutDto> showArchitecture(String type, List<String> ids) throws Exception {
        TopologyArchitectureOutDto rs = new TopologyArchitectureOutDto();
        List<TopoArchNodeElement> nodes = new ArrayList<>();
        List<TopoArchLinkElement> links = new ArrayList<>();
        List<String> networkIds = new ArrayList<>();
        List<String> readNetworkIds = getUserReadAuthority();

        // For any other type, or empty ids, networkIds stays empty.
        if("network".equalsIgnoreCase(type)
                && !Utils.isEmpty(ids)){
            for (String id:ids) {
                // Keeps request order and drops ids outside readNetworkIds; duplicates in ids are
                // kept.
                if(readNetworkIds.indexOf(id)>=0){
                    networkIds.add(id);
                }
            }
        }
        List<Organization> organizations = organizationDBService.queryAll();
        TopoArchNodeElement node = null;
        TopoArchLinkElement link = null;
        String orgId =  getOrgId();
        // The graph is built only when the organization list is non-empty; otherwise control falls
        // through to the error log.
        if (!Utils.isEmpty(organizations)){
            // Only the organization whose id matches getOrgId() becomes a node. If none matches,
            // no organization node is added, yet the site links below still use orgId as their
            // source.
            for (Organization org : organizations) {
                if (orgId.equals(org.getOrgId())) {
                    node = new TopoArchNodeElement();
                    node.setNodeId(orgId);
                    node.setType("organization");
                    node.setName(org.getName());
                    nodes.add(node);

                    rs.setOrgnizationId(orgId);
                    rs.setName(org.getName());
                    break;
                }
            }
            // Networks are grouped by site name in encounter order. The map returned by
            // webApiUtils then replaces this one, so site order in the output follows that
            // sorting.
            LinkedHashMap<String, List<Network>> site2NetworksMap = Maps.newLinkedHashMap();
            List<Network> networks = networkDBService.queryNetworksByNetworkIds(networkIds,new String[]{"networkId", "siteId", "networkName", "site"});
            if (!Utils.isEmpty(networks)) {
                rs.setNetworkCount(networks.size());
                for (Network network : networks) {

                    // Get-or-create per site; putting the same list back again is harmless.
                    List<Network> networkList = site2NetworksMap.get(network.getSite());
                    if (networkList == null) {
                        networkList = Lists.newArrayList();
                    }

                    networkList.add(network);
                    site2NetworksMap.put(network.getSite(), networkList);
                }
            } else {
                rs.setNetworkCount(0);
            }

            site2NetworksMap = webApiUtils.sortSiteMapByName(site2NetworksMap);

            Set<String> siteNames = site2NetworksMap.keySet();
            if (siteNames != null && siteNames.size() > 0) {

                // Devices of all selected networks are loaded once, with only networkId, and
                // grouped per network. The alarm query below then runs once per network rather
                // than once per device.
                List<Device> devices = deviceDBService.queryDeviceByNetworkIds(networkIds,true, new String[]{"networkId"});
                Map<String,List<String>> networkId2DeviceIds = Maps.newHashMap();
                if (Utils.isEmpty(devices)) {
                    devices = Lists.newArrayList();
                }
                for (Device dev : devices) {
                    String devId = dev.getId();
                    String networkId = dev.getNetworkId();
                    if (networkId2DeviceIds.containsKey(networkId)) {
                        networkId2DeviceIds.get(networkId).add(devId);
                    }else{
                        List<String> devIds = Lists.newArrayList();
                        devIds.add(devId);
                        networkId2DeviceIds.put(networkId,devIds);
                    }

                }

                // Each group was created when its first network was added, so get(0) exists. The
                // site node's id and name come from that first network.
                for (String site : siteNames) {
                    node = new TopoArchNodeElement();
                    List<Network> networkList = site2NetworksMap.get(site);
                    node.setNodeId(networkList.get(0).getSiteId());
                    node.setType("site");
                    node.setName(networkList.get(0).getSite());
                    nodes.add(node);

                    link = new TopoArchLinkElement();
                    link.setLinkId(Utils.getUUID());
                    link.setName("link");
                    link.setSource(orgId);
                    link.setTarget(networkList.get(0).getSiteId());
                    links.add(link);

                    for (Network network : networkList) {
                        link = new TopoArchLinkElement();
                        link.setSource(network.getSiteId());
                        link.setTarget(network.getNetworkId());
                        link.setName("link");
                        link.setLinkId(Utils.getUUID());
                        links.add(link);

                        node = new TopoArchNodeElement();
                        node.setName(network.getNetworkName());
                        node.setType("network");
                        node.setNodeId(network.getNetworkId());

                        List<String> networksId = Lists.newArrayList();
                        networksId.add(network.getNetworkId());
                        List<String> deviceIds = networkId2DeviceIds.get(network.getNetworkId());

                        // Networks without devices get no alarm query and keep the DTO's default
                        // flags.
                        if (!Utils.isEmpty(deviceIds)) {
                            // A null sum is treated as no alarms. Otherwise each flag is true when
                            // that level's count is above zero.
                            AlarmLevelSum levelSum = alarmDBService.countDeviceAlarmSum(deviceIds);
                            node.setExistenceCritical(levelSum == null?false:levelSum.getCriticalSum() > 0);
                            node.setExistenceWarning(levelSum == null?false:levelSum.getWarnungSum() > 0);
                            node.setExistenceInfo(levelSum == null?false:levelSum.getInfoSum() > 0);
                        }
                        nodes.add(node);
                    }
                }
            }

            rs.setLinks(links);
            rs.setNodes(nodes);
            return Utils.success(rs);
        }

        log.error("The Orgnization dose not exist.");
        return Utils.success(rs);
    }

    /**
     * Resolves site names to the ids of their networks; no match gives an empty list.
     */
    List<String> getNetworkIdsBysite(List<String> sites){
        List<String> networkIds = new ArrayList<>();
        List<Network> networks = networkDBService.queryAllBySiteNames(sites,new String[]{});
        if(!Utils.isEmpty(networks)) {
            for (Network network : networks) {
                networkIds.add(network.getNetworkId());
            }
        }
        return networkIds;
    }

    /**
     * Resolves a scope to device ids and keeps only those also found among devices of the user's
     * readable networks under the same category and status filters. "org" yields an empty list,
     * "device" takes ids as given, "network" and "site" query by network, and any other type uses
     * all readable networks. The candidate order is kept: candidates [a,b,c] with allowed [c,a]
     * give [a,c].
     */
    public List<String> getDeviceIds(String type, List<String> ids,List<String> deviceCategorys,Integer deviceStstus){
        List<String> deviceIds = null;
        if("org".equalsIgnoreCase(type)){
            deviceIds = new ArrayList<>();
        }else if("network".equalsIgnoreCase(type)){
            deviceIds = deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(ids,"1",deviceCategorys,deviceStstus,null);
        }else if("site".equalsIgnoreCase(type)){
            List<String> networkIds = getNetworkIdsBysite(ids);
            deviceIds = deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(networkIds,"1",deviceCategorys,deviceStstus,null);
        }else if("device".equalsIgnoreCase(type)){
            deviceIds = ids;
        }else {
            deviceIds = deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(getUserReadAuthority(),"1",deviceCategorys,deviceStstus,null);
        }
        // The filter set is the devices in readable networks with the same categories and status,
        // so a "device" id outside those filters is dropped too.
        List<String> manageIds = deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(getUserReadAuthority(),"1",deviceCategorys,deviceStstus,null);
        List<String> devicesId = new ArrayList<>();
        if(!Utils.isEmpty(manageIds)
                && !Utils.isEmpty(deviceIds)){
            // contains on a List is linear, so this check costs the number of candidates times the
            // number of allowed ids.
            for (String id:deviceIds) {
                if(manageIds.contains(id)){
                    devicesId.add(id);
                }
            }
        }
        return devicesId;
    }

    /**
     * Like getDeviceIds, but returns id to Device (with only id, name, IP, site and network names)
     * and appends each accepted id to deviceIds. When deviceIds is null a local list is made, so
     * the caller sees the ids only if it passes its own list.
     */
    public Map<String,Device> getDeviceMap(String type, List<String> ids,List<String> deviceCategorys,Integer deviceStstus,List<String> deviceIds){
        if(deviceIds == null){
            deviceIds = new ArrayList<>();
        }
        Map<String,Device> deviceMap = new HashMap<>();
        List<Device> devices = new ArrayList<>();
        String[] fileds = new String[]{"id","sysName","ipAddr","siteName","networkName"};
        if("network".equalsIgnoreCase(type)){
            devices = deviceDBService.queryByNetworkIds(ids,"1",deviceStstus,deviceCategorys,fileds);
        }else if("site".equalsIgnoreCase(type)){
            List<String> networkIds = getNetworkIdsBysite(ids);
            devices = deviceDBService.queryByNetworkIds(networkIds,"1",deviceStstus,deviceCategorys,fileds);
        }else if("device".equalsIgnoreCase(type)){
            devices = deviceDBService.queryByDeviceIds(ids,"1",deviceStstus,deviceCategorys,fileds);
        }else {
            devices = deviceDBService.queryByNetworkIds(getUserReadAuthority(),"1",deviceStstus,deviceCategorys,fileds);
        }
        List<String> manageIds = deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(getUserReadAuthority(),"1",deviceCategorys,deviceStstus,null);
        if(!Utils.isEmpty(manageIds)
                && !Utils.isEmpty(devices)){
            for (Device device:devices) {
                if(manageIds.contains(device.getId())){
                    deviceMap.put(device.getId(),device);
                    deviceIds.add(device.getId());
                }
            }
        }
        return deviceMap;
    }

    /**
     * Unfiltered variant: maps the scope to device ids with no read-authority check and no
     * category or status filter. An unrecognized type passes null as the network list.
     */
    public List<String> getDeviceIds(String type, List<String> ids){
        if("org".equalsIgnoreCase(type)){
            return new ArrayList<>();
        }else if("network".equalsIgnoreCase(type)){
            return deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(ids,"1",null,null,null);
        }else if("site".equalsIgnoreCase(type)){
            List<String> networkIds = getNetworkIdsBysite(ids);
            return deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(networkIds,"1",null,null,null);
        }else if("device".equalsIgnoreCase(type)){
            return ids;
        }else {
            return deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(null,"1",null,null,null);
        }
    }

    /**
     * Sorts tempValues in place by value (only when it has more than one item), takes the first
     * topN, and stamps 1-based ranks on those same objects. A topN larger than the list is
     * clamped: values [3,9,5] with topN 5, descending, give 9 at rank 1, 5 at rank 2 and 3 at rank
     * 3. isDescendingOrder is unboxed and must not be null whenever sorting happens.
     */
    public List<TopNBaseItemOutDto> topN(List<TopNBaseItemOutDto> tempValues, int topN, Boolean isDescendingOrder){
        List<TopNBaseItemOutDto> values = new ArrayList<>();
        if(tempValues != null && tempValues.size() > 0){
            // sort values
            if(tempValues.size()>1){
                if(isDescendingOrder){
                    tempValues.sort(new DESCComparator());
                }else {
                    tempValues.sort(new ASCComparator());
                }
            }
            TopNBaseItemOutDto temp =null;
            if(tempValues.size()< topN){
                topN = tempValues.size();
            }
            for (int i=0;i<topN;i++){
                temp = new TopNBaseItemOutDto();
                temp = tempValues.get(i);
                temp.setRankingId(i+1);
                values.add(temp);
            }
        }
        return values;
    }

    /**
     * Response-time ranking in milliseconds; queryMonitorTopN handles the window and the device
     * selection.
     */
    @Override
    public TopNBaseOutDto responseTimeTopNV2(String idType, List<String> ids, List<String> deviceCategoryNames,
                                             Integer topN, Boolean isDescendingOrder, Long timestamp, String timeType) throws Exception {
        TopNBaseOutDto outDto = initTopNBaseOutDto("ms");
        String monitorCategoryId = MonitorCategoryEnum.RESPONSE_TIME.getValue();
        return queryMonitorTopN(outDto,monitorCategoryId,deviceCategoryNames,idType,ids,topN,isDescendingOrder,timestamp,timeType);
    }

    /**
     * Ranks AP wireless traffic (packets, bytes or errors) by tx or rx over the window ending at
     * timestamp. Empty categories return at once, and Current limits candidates to online devices.
     * Only the three Wireless_* traffic types, with "AP" among the categories, produce rows. The
     * rows are then labelled with device details and moved to a shared unit by rebuildTrafficUnit.
     */
    @Override
    public List<TopNTxRxTrafficOutDto> switchTxRxTopNV2(String idType, List<String> ids, String txOrRx, Integer topN, Boolean isDescendingOrder, Long timestamp, List<String> categorys, String trafficType, String timeType) throws Exception {
        List<TopNTxRxTrafficOutDto> trafficOutDtoList = new ArrayList<>();
        if(timestamp == null || timestamp <=0){
            timestamp = new Date().getTime();
        }
        // The window length comes from timeType: Day with timestamp T gives a start of T minus
        // 86,400,000 ms. An unknown label gives 0, so start equals end.
        long intervalTime = transformIntervalTime(timeType);
        Date startTime = initTimeByTimestamp(timestamp - intervalTime);
        Date endTime = initTimeByTimestamp(timestamp);

        if (Utils.isEmpty(categorys)){
            return trafficOutDtoList;
        }
        List<String> deviceIds = null;
        if(timeTypeCurrent.equals(timeType)){
            deviceIds = getDeviceIds(idType, ids,categorys, DeviceStatusEnum.ONLINE.getValue());
        }else {
            deviceIds = getDeviceIds(idType, ids,categorys, null);
        }

        // trafficType is matched case-sensitively and "AP" must appear in categorys; otherwise the
        // list stays empty.
        if ("Wireless_Packet".equals(trafficType) && categorys.contains("AP")){
            trafficOutDtoList = queryApPacketTopN(timeType, deviceIds, topN, isDescendingOrder, startTime, endTime, txOrRx);
        }else if ("Wireless_Bit".equals(trafficType) && categorys.contains("AP")) {
            trafficOutDtoList = queryApBitTopN(timeType, deviceIds, topN, isDescendingOrder, startTime, endTime, txOrRx);
        }else if ("Wireless_Errors".equals(trafficType) && categorys.contains("AP")) {
            trafficOutDtoList = queryApErrorTopN(timeType, deviceIds, topN, isDescendingOrder, startTime, endTime, txOrRx);
        }

        List<String> resultDeviceIds = Lists.newArrayList();
        for (TopNTxRxTrafficOutDto dto : trafficOutDtoList) {
            resultDeviceIds.add(dto.getDeviceId());
        }
        // One batch query fetches names, IPs, site and network for all ranked devices.
        List<Device> topNDevices = deviceDBService.queryIn(resultDeviceIds, new String[]{"sysName", "networkName", "siteName", "ipAddr"});
        Map<String, Device> id2Device = new HashMap<>();
        if (!Utils.isEmpty(topNDevices)) {
            for (Device device : topNDevices) {
                if (device == null || Utils.isEmpty(device.getId())) {
                    continue;
                }
                id2Device.put(device.getId(), device);
            }
        }

        // Empty here, so the interface-name lookup in rebuildTrafficUnit finds nothing for any
        // row.
        Map<String,String> interfaceMap = new HashMap<>();

        rebuildTrafficUnit(trafficOutDtoList, id2Device, interfaceMap);

        return trafficOutDtoList;
    }

    /**
     * Error-packet ranking per window. Current and Hour both read the hourly service, but through
     * different methods (queryTxTopN versus queryHourTxTopN). Day and longer read their own period
     * service and use the summed diff fields. A txOrRx other than tx or rx leaves the list empty,
     * as does an unknown timeType. Rows are built as packet counts with ifIndex -1.
     */
    private List<TopNTxRxTrafficOutDto> queryApErrorTopN(String timeType, List<String> deviceIds, Integer topN, Boolean isDescendingOrder, Date startTime, Date endTime, String txOrRx) {
        List<TopNTxRxTrafficOutDto> trafficOutDtoList = Lists.newArrayList();
        if (timeTypeCurrent.equals(timeType)){
            List<WirelessErrorPacketsHour> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = wirelessErrorPacketsHourDBService.queryTxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = wirelessErrorPacketsHourDBService.queryRxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }
            if(!Utils.isEmpty(portList)) {
                for (WirelessErrorPacketsHour item : portList) {
                    // The received diff becomes the rx side and the transmitted diff the tx side.
                    // The -1 yields an extInfo such as "dev1--1".
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getReceivedDiff(),item.getTransmittedDiff(),-1,true);
                }
            }
        }else if (timeTypeHour.equals(timeType)){
            List<WirelessErrorPacketsHour> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = wirelessErrorPacketsHourDBService.queryHourTxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = wirelessErrorPacketsHourDBService.queryHourRxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }
            if(!Utils.isEmpty(portList)) {
                for (WirelessErrorPacketsHour item : portList) {
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getReceivedDiff(),item.getTransmittedDiff(),-1,true);
                }
            }
        }else if (timeTypeDay.equals(timeType)){
            List<WirelessErrorPacketsDay> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = wirelessErrorPacketsDayDBService.queryTxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = wirelessErrorPacketsDayDBService.queryRxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }
            if(!Utils.isEmpty(portList)) {
                for (WirelessErrorPacketsDay item : portList) {
                    // Period services expose summed diffs instead of single diffs.
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getReceivedDiffSum(),item.getTransmittedDiffSum(),-1,true);
                }
            }
        }else if (timeTypeWeek.equals(timeType)){
            List<WirelessErrorPacketsWeek> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = wirelessErrorPacketsWeekDBService.queryTxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = wirelessErrorPacketsWeekDBService.queryRxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }
            if(!Utils.isEmpty(portList)) {
                for (WirelessErrorPacketsWeek item : portList) {
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getReceivedDiffSum(),item.getTransmittedDiffSum(),-1,true);
                }
            }
        }else if (timeTypeMonth.equals(timeType)){
            List<WirelessErrorPacketsMonth> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = wirelessErrorPacketsMonthDBService.queryTxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = wirelessErrorPacketsMonthDBService.queryRxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }
            if(!Utils.isEmpty(portList)) {
                for (WirelessErrorPacketsMonth item : portList) {
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getReceivedDiffSum(),item.getTransmittedDiffSum(),-1,true);
                }
            }
        }else if (timeTypeQuarter.equals(timeType)){
            List<WirelessErrorPacketsQuarter> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = wirelessErrorPacketsQuarterDBService.queryTxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = wirelessErrorPacketsQuarterDBService.queryRxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }
            if(!Utils.isEmpty(portList)) {
                for (WirelessErrorPacketsQuarter item : portList) {
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getReceivedDiffSum(),item.getTransmittedDiffSum(),-1,true);
                }
            }
        }
        return trafficOutDtoList;
    }

    /**
     * Same dispatch as the error ranking, over byte counters. isPkt is false, so units get a "B"
     * suffix and match the byte levels in getLevelMap.
     */
    private List<TopNTxRxTrafficOutDto> queryApBitTopN(String timeType, List<String> deviceIds, Integer topN, Boolean isDescendingOrder, Date startTime, Date endTime, String txOrRx) {
        List<TopNTxRxTrafficOutDto> trafficOutDtoList = Lists.newArrayList();
        if (timeTypeCurrent.equals(timeType)){
            List<WLANUtiliBytesHour> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliBytesHourDBService.queryTxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliBytesHourDBService.queryRxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }
            if(!Utils.isEmpty(portList)) {
                for (WLANUtiliBytesHour item : portList) {
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getReceivedDiff(),item.getTransmittedDiff(),-1,false);
                }
            }
        }else if (timeTypeHour.equals(timeType)){
            List<WLANUtiliBytesHour> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliBytesHourDBService.queryHourTxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliBytesHourDBService.queryHourRxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }
            if(!Utils.isEmpty(portList)) {
                for (WLANUtiliBytesHour item : portList) {
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getReceivedDiff(),item.getTransmittedDiff(),-1,false);
                }
            }
        }else if (timeTypeDay.equals(timeType)){
            List<WLANUtiliBytesDay> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliBytesDayDBService.queryTxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliBytesDayDBService.queryRxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }
            if(!Utils.isEmpty(portList)) {
                for (WLANUtiliBytesDay item : portList) {
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getReceivedDiffSum(),item.getTransmittedDiffSum(),-1,false);
                }
            }
        }else if (timeTypeWeek.equals(timeType)){
            List<WLANUtiliBytesWeek> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliBytesWeekDBService.queryTxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliBytesWeekDBService.queryRxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }
            if(!Utils.isEmpty(portList)) {
                for (WLANUtiliBytesWeek item : portList) {
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getReceivedDiffSum(),item.getTransmittedDiffSum(),-1,false);
                }
            }
        }else if (timeTypeMonth.equals(timeType)){
            List<WLANUtiliBytesMonth> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliBytesMonthDBService.queryTxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliBytesMonthDBService.queryRxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }
            if(!Utils.isEmpty(portList)) {
                for (WLANUtiliBytesMonth item : portList) {
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getReceivedDiffSum(),item.getTransmittedDiffSum(),-1,false);
                }
            }
        }else if (timeTypeQuarter.equals(timeType)){
            List<WLANUtiliBytesQuarter> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliBytesQuarterDBService.queryTxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliBytesQuarterDBService.queryRxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }
            if(!Utils.isEmpty(portList)) {
                for (WLANUtiliBytesQuarter item : portList) {
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getReceivedDiffSum(),item.getTransmittedDiffSum(),-1,false);
                }
            }
        }
        return trafficOutDtoList;
    }

    /**
     * Same dispatch over packet counters. isPkt is true, which keeps the bare prefix units that
     * getLevelMap also ranks.
     */
    private List<TopNTxRxTrafficOutDto> queryApPacketTopN(String timeType, List<String> deviceIds, Integer topN, Boolean isDescendingOrder, Date startTime, Date endTime, String txOrRx) {
        List<TopNTxRxTrafficOutDto> trafficOutDtoList = Lists.newArrayList();
        if (timeTypeCurrent.equals(timeType)){
            List<WLANUtiliPacketsHour> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliPacketsHourDBService.queryTxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliPacketsHourDBService.queryRxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }
            if(!Utils.isEmpty(portList)) {
                for (WLANUtiliPacketsHour item : portList) {
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getReceivedDiff(),item.getTransmittedDiff(),-1,true);
                }
            }
        }else if (timeTypeHour.equals(timeType)){
            List<WLANUtiliPacketsHour> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliPacketsHourDBService.queryHourTxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliPacketsHourDBService.queryHourRxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }
            if(!Utils.isEmpty(portList)) {
                for (WLANUtiliPacketsHour item : portList) {
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getReceivedDiff(),item.getTransmittedDiff(),-1,true);
                }
            }
        }else if (timeTypeDay.equals(timeType)){
            List<WLANUtiliPacketsDay> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliPacketsDayDBService.queryTxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliPacketsDayDBService.queryRxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }
            if(!Utils.isEmpty(portList)) {
                for (WLANUtiliPacketsDay item : portList) {
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getReceivedDiffSum(),item.getTransmittedDiffSum(),-1,true);
                }
            }
        }else if (timeTypeWeek.equals(timeType)){
            List<WLANUtiliPacketsWeek> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliPacketsWeekDBService.queryTxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliPacketsWeekDBService.queryRxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }
            if(!Utils.isEmpty(portList)) {
                for (WLANUtiliPacketsWeek item : portList) {
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getReceivedDiffSum(),item.getTransmittedDiffSum(),-1,true);
                }
            }
        }else if (timeTypeMonth.equals(timeType)){
            List<WLANUtiliPacketsMonth> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliPacketsMonthDBService.queryTxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliPacketsMonthDBService.queryRxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }
            if(!Utils.isEmpty(portList)) {
                for (WLANUtiliPacketsMonth item : portList) {
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getReceivedDiffSum(),item.getTransmittedDiffSum(),-1,true);
                }
            }
        }else if (timeTypeQuarter.equals(timeType)){
            List<WLANUtiliPacketsQuarter> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliPacketsQuarterDBService.queryTxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = wlanUtiliPacketsQuarterDBService.queryRxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }
            if(!Utils.isEmpty(portList)) {
                for (WLANUtiliPacketsQuarter item : portList) {
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getReceivedDiffSum(),item.getTransmittedDiffSum(),-1,true);
                }
            }
        }
        return trafficOutDtoList;
    }

    /**
     * Window length in ms per label, compared case-sensitively; unknown labels give 0. Week is
     * 604,800,000, still within int range. Month (2,592,000,000) and Quarter would overflow int,
     * hence the 30L and 90L literals.
     */
    private long transformIntervalTime(String timeType) {
        long intervalTime = 0;
        if (timeTypeCurrent.equals(timeType)){
            intervalTime = 15 * 60 * 1000;
        }
        if (timeTypeHour.equals(timeType)){
            intervalTime = 60 * 60 * 1000;
        }
        if (timeTypeDay.equals(timeType)){
            intervalTime = 24 * 60 * 60 * 1000;
        }
        if (timeTypeWeek.equals(timeType)){
            intervalTime = 7 * 24 * 60 * 60 * 1000;
        }
        if (timeTypeMonth.equals(timeType)){
            intervalTime = 30L * 24 * 60 * 60 * 1000;
        }
        if (timeTypeQuarter.equals(timeType)){
            intervalTime = 90L * 24 * 60 * 60 * 1000;
        }
        return intervalTime;
    }

    /**
     * Appends one ranking row unless both directions are negligible. Null diffs count as 0. Each
     * direction goes through Utils.upgradePackage2Higher with 2: its "value" becomes the display
     * number and its "unit" the unit, with "B" appended for byte data. The unscaled diff is kept
     * as the chart value for later rescaling.
     */
    private void buildTopNTxRxTrafficOut(List<TopNTxRxTrafficOutDto> dtoList, String deviceId,Double inOctetsDiff,Double outOctetsDiff,int ifIndex,boolean isPkt) {
        TopNTxRxTrafficOutDto dto = new TopNTxRxTrafficOutDto();
        dto.setDeviceId(deviceId);

        inOctetsDiff = inOctetsDiff == null?0D:inOctetsDiff;
        outOctetsDiff = outOctetsDiff == null?0D:outOctetsDiff;

        Map<String,Object> upgradeRs = Utils.upgradePackage2Higher(inOctetsDiff,2);
        double rxTraffic = Double.parseDouble(upgradeRs.get("value").toString());
        dto.setRxTraffic(rxTraffic);
        dto.setRxTrafficChartValue(inOctetsDiff);
        if(isPkt){
            dto.setRxTrafficUnit(upgradeRs.get("unit").toString());
        }else {
            dto.setRxTrafficUnit(upgradeRs.get("unit").toString() + "B");
        }
        upgradeRs = Utils.upgradePackage2Higher(outOctetsDiff,2);
        double txTraffic = Double.parseDouble(upgradeRs.get("value").toString());
        dto.setTxTraffic(txTraffic);
        //重新设置图表值
        dto.setTxTrafficChartValue(outOctetsDiff);
        if(isPkt){
            dto.setTxTrafficUnit(upgradeRs.get("unit").toString());
        }else {
            dto.setTxTrafficUnit(upgradeRs.get("unit").toString() + "B");
        }
        // Uses the same deviceId-ifIndex key format as the interface map built in
        // querySwitchRxTxTopN2, so rebuildTrafficUnit can swap it for the interface name.
        dto.setExtInfo(deviceId + "-" + ifIndex);

        // A row is dropped when both scaled values are under 0.01, e.g. rx 0.0 and tx 0.004. One
        // side at or above 0.01 keeps the row.
        if(dto.getRxTraffic() == null || dto.getTxTraffic() == null
                || (dto.getRxTraffic() < 0.01 && dto.getTxTraffic() < 0.01)) {
            return;
        }else {
            dtoList.add(dto);
        }
    }

    /**
     * Ranks online hosts by ping availability over the 15 minutes (900,000 ms) before timestamp.
     * Ping and online counts are joined on "_id", and availability is online divided by ping times
     * 100, rounded to 2 decimals: 9 online of 12 pings gives 75.0. Hosts without an online row are
     * left out. sortTopNBaseItemOutDto then sorts, cuts and labels the list.
     */
    @Override
    public TopNBaseOutDto hostAvailabilityTopNV2(String idType, List<String> ids, Integer topN, Boolean isDescendingOrder, Long timestamp) throws Exception {
        TopNBaseOutDto outDto = initTopNBaseOutDto("%");
        String deviceCategoryName = DeviceCategoryEnum.Host.getValue();
        List<String> deviceCategorys = new ArrayList<>();
        deviceCategorys.add(deviceCategoryName);
        List<String> deviceIds = getDeviceIds(idType, ids,deviceCategorys, DeviceStatusEnum.ONLINE.getValue());

        if(timestamp == null || timestamp <=0){
            timestamp = new Date().getTime();
        }
        Date startTime = initTimeByTimestamp(timestamp-15*60*1000);
        Date endTime = initTimeByTimestamp(timestamp);

        List<Map> pingCountList = pingHourDBService.queryPingStatusCount(deviceIds, startTime, endTime);
        if(!Utils.isEmpty(pingCountList)){

            List<Map> onlineList = pingHourDBService.queryOnlineCount(deviceIds, startTime, endTime);
            for (Map pingCount:pingCountList) {
                // The nested scan joins the two result lists, so its cost grows with the product
                // of their sizes.
                for (Map online:onlineList) {
                    if(pingCount.get("_id").equals(online.get("_id"))){
                        TopNBaseItemOutDto topNBaseItemOutDto = new TopNBaseItemOutDto();
                        topNBaseItemOutDto.setDeviceId(pingCount.get("_id").toString());
                        Double pCount = Double.valueOf(pingCount.get("pingCount").toString());
                        Double oCount = Double.valueOf(online.get("onlineCount").toString());
                        topNBaseItemOutDto.setValue(Utils.formatDouble(oCount/pCount*100,2));
                        outDto.getValues().add(topNBaseItemOutDto);
                    }
                }
            }
        }

        List<TopNBaseItemOutDto> sortedItemOutDtos = sortTopNBaseItemOutDto(outDto.getValues(), topN, isDescendingOrder);
        outDto.setValues(sortedItemOutDtos);
        return outDto;
    }

    /**
     * Starts a DTO with the given unit ("-" when empty) and a mutable values list that callers may
     * append to.
     */
    private TopNBaseOutDto initTopNBaseOutDto(String unit) {
        TopNBaseOutDto outDto = new TopNBaseOutDto();
        outDto.setUnit(unit);
        if(Utils.isEmpty(unit)){
            outDto.setUnit("-");
        }
        List<TopNBaseItemOutDto> values = new ArrayList<>();
        outDto.setValues(values);
        return outDto;
    }

    /**
     * A non-positive timestamp falls back to the current time, for example when a caller's
     * computed window start is at or below zero.
     */
    private Date initTimeByTimestamp(Long timestamp) {
        Date time = new Date();
        if(timestamp>0){
            time = new Date(timestamp);
        }
        return time;
    }

    /**
     * Sorts the list in place, keeps the first topN and stamps 1-based ranks. It then fills device
     * name, IP and "site/network" from one batch query. Devices that are not found keep "N/A".
     * topN and isDescendingOrder are unboxed and must be non-null.
     */
    private List<TopNBaseItemOutDto> sortTopNBaseItemOutDto(List<TopNBaseItemOutDto> srcItemOutDtos, Integer topN, Boolean isDescendingOrder) {
        if(isDescendingOrder){
            srcItemOutDtos.sort(new DESCComparator());
        }else {
            srcItemOutDtos.sort(new ASCComparator());
        }

        List<TopNBaseItemOutDto> sortedItemOutDtos = new ArrayList<>();
        List<String> topNDeviceIds = new ArrayList<>();
        for (int i=0 ; i<srcItemOutDtos.size() && i < topN ;i++){
            TopNBaseItemOutDto itemOutDto = srcItemOutDtos.get(i);
            itemOutDto.setRankingId(i + 1);
            itemOutDto.setDeviceName("N/A");
            itemOutDto.setDeviceIP("N/A");
            topNDeviceIds.add(itemOutDto.getDeviceId());
            sortedItemOutDtos.add(itemOutDto);
        }
        List<Device> topNDevices = deviceDBService.queryDeviceInIds(topNDeviceIds);
        Map<String, Device> id2Device = new HashMap<>();
        if (!Utils.isEmpty(topNDevices)) {
            for (Device device : topNDevices) {
                if (device == null || Utils.isEmpty(device.getId())) {
                    continue;
                }
                id2Device.put(device.getId(), device);
            }
        }
        for(int i=0;i<sortedItemOutDtos.size();i++){
            TopNBaseItemOutDto itemOutDto = sortedItemOutDtos.get(i);
            itemOutDto.setDeviceName("N/A");
            itemOutDto.setDeviceIP("N/A");
            itemOutDto.setOrgInfo("N/A");
            Device device = id2Device.get(itemOutDto.getDeviceId());
            if(device != null){

                itemOutDto.setDeviceId(device.getId());
                itemOutDto.setDeviceName(device.getSysName());
                itemOutDto.setDeviceIP(device.getIpAddr());
                // Site and network are joined with "/" here, while the traffic rows in
                // rebuildTrafficUnit use "-".
                itemOutDto.setOrgInfo(device.getSiteName()+"/"+device.getNetworkName());
            }
        }
        return sortedItemOutDtos;
    }

    /**
     * Pages alarms of the given level over all devices in readable networks. The total is counted
     * with the same device list and level, so it has the same scope as the paged query.
     */
    @Override
    public PageOutDto<AlarmDto> listAlarmByPage(String level, Integer pageNo, Integer pageSize) {
        PageOutDto<AlarmDto> page = new PageOutDto<>();
        List<String> deviceIds = deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(getUserReadAuthority(),"1",null,null,null);
        List<Alarm> alarmList = alarmDBService.queryAlarmByDevices(deviceIds, level, pageNo, pageSize);
        List<AlarmDto> alarmDtoList = new ArrayList<>();
        for(Alarm alarm:alarmList){
            alarmDtoList.add(AssemblerUtils.alarmDtoAssembler.toDto(alarm));
        }
        page.setList(alarmDtoList);
        page.setTotal(alarmDBService.countAlarmByDevices(deviceIds, level));
        return page;
    }

    /**
     * CPU ranking for the given categories; empty ids return an empty "%" DTO without querying.
     */
    @Override
    public TopNBaseOutDto deviceCpuTopNV3(List<String> categorys,String idType, List<String> ids, Integer topN, Boolean isDescendingOrder, Long timestamp, String timeType) throws Exception {
        TopNBaseOutDto outDto = initTopNBaseOutDto("%");
        if(Utils.isEmpty(ids)){
            return outDto;
        }
        String monitorCategoryId = MonitorCategoryEnum.CPU_UTILI.getValue();
        return queryMonitorTopN(outDto,monitorCategoryId,categorys,idType,ids,topN,isDescendingOrder,timestamp,timeType);
    }

    /**
     * Shared path for monitor rankings. It fixes the window from timeType, picks candidate devices
     * and asks topNMonitorService for the matching period. "Poe" among the categories switches
     * selection to PoE-capable devices in the requested networks, with no online filter; otherwise
     * Current restricts candidates to online devices. An unknown timeType leaves the values null.
     */
    private TopNBaseOutDto queryMonitorTopN(TopNBaseOutDto outDto,String monitorCategoryId,List<String> categorys,String idType, List<String> ids, Integer topN, Boolean isDescendingOrder, Long timestamp, String timeType) throws Exception {
        if(timestamp == null || timestamp <=0){
            timestamp = new Date().getTime();
        }

        // Same window lengths as transformIntervalTime: Hour with timestamp T gives a start of T
        // minus 3,600,000 ms.
        long intervalTime = 0;
        if (timeTypeCurrent.equals(timeType)){
            intervalTime = 15 * 60 * 1000;
        }
        if (timeTypeHour.equals(timeType)){
            intervalTime = 60 * 60 * 1000;
        }
        if (timeTypeDay.equals(timeType)){
            intervalTime = 24 * 60 * 60 * 1000;
        }
        if (timeTypeWeek.equals(timeType)){
            intervalTime = 7 * 24 * 60 * 60 * 1000;
        }
        if (timeTypeMonth.equals(timeType)){
            intervalTime = 30L * 24 * 60 * 60 * 1000;
        }
        if (timeTypeQuarter.equals(timeType)){
            intervalTime = 90L * 24 * 60 * 60 * 1000;
        }
        Date startTime = initTimeByTimestamp(timestamp-intervalTime);
        Date endTime = initTimeByTimestamp(timestamp);

        List<String> deviceIds = null;
        // getSupportPoeDeviceIds intersects ids with the readable networks in place, so the
        // caller's ids list changes.
        if (categorys.contains("Poe")){
            deviceIds = getSupportPoeDeviceIds(idType,ids,Lists.newArrayList());
        }else {
            if(timeTypeCurrent.equals(timeType)){
                deviceIds = getDeviceIds(idType, ids,categorys, DeviceStatusEnum.ONLINE.getValue());
            }else {
                deviceIds = getDeviceIds(idType, ids,categorys, null);
            }
        }
        List<TopNBaseItemOutDto> sortedItemOutDtos = null;
        // isDescendingOrder is not passed on; every call here hands null as the last argument.
        if(timeTypeCurrent.equals(timeType)){
            sortedItemOutDtos = topNMonitorService.queryMonitorTopNByCurrent(topN,monitorCategoryId,deviceIds,startTime,endTime,null);
        }
        if(timeTypeHour.equals(timeType)){
            sortedItemOutDtos = topNMonitorService.queryMonitorTopNByHour(topN,monitorCategoryId,deviceIds,startTime,endTime,null);
        }
        if(timeTypeDay.equals(timeType)){
            sortedItemOutDtos = topNMonitorService.queryMonitorTopNByDay(topN,monitorCategoryId,deviceIds,startTime,endTime,null);
        }
        if(timeTypeWeek.equals(timeType)){
            sortedItemOutDtos = topNMonitorService.queryMonitorTopNByWeek(topN,monitorCategoryId,deviceIds,startTime,endTime,null);
        }
        if(timeTypeMonth.equals(timeType)){
            sortedItemOutDtos = topNMonitorService.queryMonitorTopNByMonth(topN,monitorCategoryId,deviceIds,startTime,endTime,null);
        }
        if(timeTypeQuarter.equals(timeType)){
            sortedItemOutDtos = topNMonitorService.queryMonitorTopNByQuarter(topN,monitorCategoryId,deviceIds,startTime,endTime,null);
        }

        outDto.setValues(sortedItemOutDtos);
        return outDto;
    }

    /**
     * Memory ranking, following the same flow as the CPU ranking.
     */
    @Override
    public TopNBaseOutDto deviceMemoryTopNV3(List<String> categorys,String idType, List<String> ids, Integer topN, Boolean isDescendingOrder, Long timestamp, String timeType) throws Exception {
        TopNBaseOutDto outDto = initTopNBaseOutDto("%");
        if(Utils.isEmpty(ids)){
            return outDto;
        }
        String monitorCategoryId = MonitorCategoryEnum.MEMORY_UTILI.getValue();
        return queryMonitorTopN(outDto,monitorCategoryId,categorys,idType,ids,topN,isDescendingOrder,timestamp,timeType);
    }

    @Override
    public TopNBaseOutDto switchFalshTopNV3(String idType, List<String> ids, Integer topN, Boolean isDescendingOrder, Long timestamp, String timeType) throws Exception {
        TopNBaseOutDto outDto = initTopNBaseOutDto("%");
        if(Utils.isEmpty(ids)){
            return outDto;
        }
        String deviceCategoryName = DeviceCategoryEnum.Switch.getValue();
        List<String> deviceCategorys = new ArrayList<>();
        deviceCategorys.add(deviceCategoryName);

        // Flash ranking covers switches only; unified switches are not added, unlike in the
        // temperature rankings.
        String monitorCategoryId = MonitorCategoryEnum.FLASH_UTILI.getValue();
        return queryMonitorTopN(outDto,monitorCategoryId,deviceCategorys,idType,ids,topN,isDescendingOrder,timestamp,timeType);
    }

    /**
     * Temperature ranking in degrees Celsius over switches and unified switches.
     */
    @Override
    public TopNBaseOutDto switchTemperatureTopNV3(String idType, List<String> ids, Integer topN, Boolean isDescendingOrder, Long timestamp, String timeType) throws Exception {
        TopNBaseOutDto outDto = initTopNBaseOutDto("℃");
        if(Utils.isEmpty(ids)){
            return outDto;
        }
        String deviceCategoryName = DeviceCategoryEnum.Switch.getValue();
        List<String> deviceCategorys = new ArrayList<>();
        deviceCategorys.add(deviceCategoryName);
        deviceCategorys.add("Unified Switch");
        String monitorCategoryId = MonitorCategoryEnum.TEMPERATURE.getValue();
        return queryMonitorTopN(outDto,monitorCategoryId,deviceCategorys,idType,ids,topN,isDescendingOrder,timestamp,timeType);
    }

    /**
     * Splits online switches and unified switches into two fixed rows by current temperature. Rank
     * 1 counts values above temperatureValue; rank 2 counts values at or below it. With a
     * threshold of 60 and readings 55, 60 and 72, the rows hold 1 and 2. Null items and null
     * values are skipped. Each count is stored both as text and as the numeric value.
     */
    @Override
    public TopNBaseOutDto switchTemperatureV4(String idType, List<String> ids, Integer temperatureValue, Long timestamp) throws Exception {
        TopNBaseOutDto outDto = initTopNBaseOutDto("-");
        if(Utils.isEmpty(ids)){
            return outDto;
        }
        String deviceCategoryName = DeviceCategoryEnum.Switch.getValue();
        List<String> deviceCategorys = new ArrayList<>();
        deviceCategorys.add(deviceCategoryName);
        deviceCategorys.add("Unified Switch");
        String monitorCategoryId = MonitorCategoryEnum.TEMPERATURE.getValue();

        if(timestamp == null || timestamp <=0){
            timestamp = new Date().getTime();
        }
        Date startTime = initTimeByTimestamp(timestamp-15*60*1000);
        Date endTime = initTimeByTimestamp(timestamp);
        List<String> deviceIds = getDeviceIds(idType, ids,deviceCategorys, DeviceStatusEnum.ONLINE.getValue());

        // The ranking has no limit, because every reading must be classified.
        List<TopNBaseItemOutDto> sortedItemOutDtos = topNMonitorService.queryMonitorTopNByCurrent(null,monitorCategoryId,deviceIds,startTime,endTime,null);
        List<TopNBaseItemOutDto> baseItems= new ArrayList<>();
        TopNBaseItemOutDto aboveItem = new TopNBaseItemOutDto();
        aboveItem.setRankingId(1);
        aboveItem.setExtInfo("Above to Temperature");
        TopNBaseItemOutDto belowItem = new TopNBaseItemOutDto();
        belowItem.setRankingId(2);
        belowItem.setExtInfo("Below or Equal to Temperature");
        Integer above = 0;
        Integer below = 0;
        if (Utils.isEmpty(baseItems)){
            for (TopNBaseItemOutDto item : sortedItemOutDtos) {
                if (item == null || item.getValue() == null){
                    continue;
                }
                if (item.getValue() > temperatureValue){
                    above ++;
                }else {
                    below ++;
                }
            }
        }
        aboveItem.setCount(above.toString());
        aboveItem.setValue((double) above);
        baseItems.add(aboveItem);
        belowItem.setCount(below.toString());
        belowItem.setValue((double) below);
        baseItems.add(belowItem);

        outDto.setValues(baseItems);

        return outDto;
    }

    /**
     * Host-only CPU ranking; empty ids return an empty DTO.
     */
    @Override
    public TopNBaseOutDto hostCpuTopNV3(String idType, List<String> ids, Integer topN, Boolean isDescendingOrder, Long timestamp, String timeType) throws Exception {
        TopNBaseOutDto outDto = initTopNBaseOutDto("%");
        if(Utils.isEmpty(ids)){
            return outDto;
        }
        String deviceCategoryName = DeviceCategoryEnum.Host.getValue();
        List<String> deviceCategorys = new ArrayList<>();
        deviceCategorys.add(deviceCategoryName);
        String monitorCategoryId = MonitorCategoryEnum.CPU_UTILI.getValue();
        return queryMonitorTopN(outDto,monitorCategoryId,deviceCategorys,idType,ids,topN,isDescendingOrder,timestamp,timeType);
    }

    /**
     * Host-only memory ranking; empty ids return an empty DTO.
     */
    @Override
    public TopNBaseOutDto hostMemoryTopNV3(String idType, List<String> ids, Integer topN, Boolean isDescendingOrder, Long timestamp, String timeType) throws Exception {
        TopNBaseOutDto outDto = initTopNBaseOutDto("%");
        if(Utils.isEmpty(ids)){
            return outDto;
        }
        String deviceCategoryName = DeviceCategoryEnum.Host.getValue();
        List<String> deviceCategorys = new ArrayList<>();
        deviceCategorys.add(deviceCategoryName);
        String monitorCategoryId = MonitorCategoryEnum.MEMORY_UTILI.getValue();
        return queryMonitorTopN(outDto,monitorCategoryId,deviceCategorys,idType,ids,topN,isDescendingOrder,timestamp,timeType);
    }

    /**
     * Ranks installed applications across the hosts in scope. The monitor service returns items
     * whose deviceId field carries the application name and whose value is the count, truncated to
     * int here. With no hosts in scope, an empty list comes back without a query.
     */
    @Override
    public List<TopNAppLoadedOutDto> hostAppTopNV3(String idType, List<String> ids, Integer topN, Boolean isDescendingOrder, Long timestamp) throws Exception {
        String deviceCategoryName = DeviceCategoryEnum.Host.getValue();
        List<String> deviceCategorys = new ArrayList<>();
        deviceCategorys.add(deviceCategoryName);
        String monitorCategoryId = MonitorCategoryEnum.INSTALLED_APP.getValue();

        List<String> deviceIds = getDeviceIds(idType, ids,deviceCategorys, null);
        List<TopNAppLoadedOutDto> sortedItemOutDtos = new ArrayList<>();

        if(Utils.isEmpty(deviceIds)){
            return sortedItemOutDtos;
        }
        TopNAppLoadedOutDto outDto = null;
        List<TopNBaseItemOutDto> items = topNMonitorService.queryMonitorTopNByCurrent(topN,monitorCategoryId,deviceIds,null,null,null);
        if(!Utils.isEmpty(items)){
            for (TopNBaseItemOutDto out:items) {
                outDto = new TopNAppLoadedOutDto();
                outDto.setAppName(out.getDeviceId());
                outDto.setAppCnt(out.getValue().intValue());
                sortedItemOutDtos.add(outDto);
            }
        }

        return sortedItemOutDtos;
    }

    /**
     * Disk ranking over hosts. Unlike the other host rankings, it passes isDescendingOrder and no
     * time window to the monitor service.
     */
    @Override
    public TopNBaseOutDto hostDiskTopNV3(String idType, List<String> ids, Integer topN, Boolean isDescendingOrder, Long timestamp) throws Exception {
        TopNBaseOutDto outDto = initTopNBaseOutDto("%");
        String deviceCategoryName = DeviceCategoryEnum.Host.getValue();
        List<String> deviceCategorys = new ArrayList<>();
        deviceCategorys.add(deviceCategoryName);

        String monitorCategoryId = MonitorCategoryEnum.STORAGE.getValue();
        List<String> deviceIds = getDeviceIds(idType, ids,deviceCategorys, null);
        if(Utils.isEmpty(deviceIds)){
            return outDto;
        }
        List<TopNBaseItemOutDto> sortedItemOutDtos = topNMonitorService.queryMonitorTopNByCurrent(topN,monitorCategoryId,deviceIds,null,null,isDescendingOrder);

        outDto.setValues(sortedItemOutDtos);
        return outDto;
    }

    /**
     * Alarm-count ranking; the categories go both into the device filter and to the monitor
     * service.
     */
    @Override
    public TopNBaseOutDto deviceAlarmCountTopN(List<String> categorys, String idType, List<String> ids, Integer topN, Boolean isDescendingOrder) throws Exception {
        TopNBaseOutDto outDto = initTopNBaseOutDto("-");

        if(Utils.isEmpty(ids)){
            return outDto;
        }
        List<String> deviceIds = getDeviceIds(idType, ids, categorys,null);
        List<TopNBaseItemOutDto> sortedItemOutDtos = topNMonitorService.deviceAlarmCountTopN(categorys,deviceIds,topN,isDescendingOrder);
        outDto.setValues(sortedItemOutDtos);
        return outDto;
    }

    /**
     * Client count per AP through queryMonitorTopN, so the window and the online filter follow
     * timeType.
     */
    @Override
    public TopNBaseOutDto countClientByAp(List<String> categorys, String idType, List<String> ids, Integer topN, Boolean isDescendingOrder, Long timestamp, String timeType) throws Exception {
        TopNBaseOutDto outDto = initTopNBaseOutDto("-");
        if(Utils.isEmpty(ids)){
            return outDto;
        }
        String monitorCategoryId = MonitorCategoryEnum.WIRELESS_CLIENTSINFO.getValue();
        return queryMonitorTopN(outDto, monitorCategoryId, categorys, idType, ids, topN, isDescendingOrder, timestamp, timeType);
    }

    /**
     * Clients per SSID over online devices. Ranks are renumbered 1, 2, 3 and so on in the order
     * the service returned them.
     */
    @Override
    public TopNBaseOutDto countClientBySsid(List<String> categorys, String idType, List<String> ids, Integer topN, Boolean isDescendingOrder) throws Exception {
        TopNBaseOutDto outDto = initTopNBaseOutDto("-");
        if(Utils.isEmpty(ids)){
            return outDto;
        }
        List<String> deviceIds = getDeviceIds(idType, ids, categorys,DeviceStatusEnum.ONLINE.getValue());
        List<TopNBaseItemOutDto> sortedItemOutDtos = topNMonitorService.countClientBySsid(categorys,deviceIds,topN,isDescendingOrder);
        if(!Utils.isEmpty(sortedItemOutDtos)){
            int i=1;
            for (TopNBaseItemOutDto dto:sortedItemOutDtos) {
                dto.setRankingId(i++);
            }
        }
        outDto.setValues(sortedItemOutDtos);
        return outDto;
    }

    /**
     * Clients grouped by the field named in type; devices are limited to online ones.
     */
    @Override
    public TopNBaseOutDto countClientByProtocolOrAuthenticationMode(List<String> categorys, String idType, List<String> ids, Integer topN, Boolean isDescendingOrder, String type) throws Exception {
        TopNBaseOutDto outDto = initTopNBaseOutDto("-");
        if(Utils.isEmpty(ids)){
            return outDto;
        }
        List<String> deviceIds = getDeviceIds(idType, ids, categorys,DeviceStatusEnum.ONLINE.getValue());
        List<TopNBaseItemOutDto> sortedItemOutDtos = topNMonitorService.countClientByProtocolOrAuthenticationMode(categorys,deviceIds,topN,isDescendingOrder,type);
        outDto.setValues(sortedItemOutDtos);
        return outDto;
    }

    /**
     * Device ids are taken without a category or status filter; the categories go to the monitor
     * service instead.
     */
    @Override
    public TopNBaseOutDto countApInEveryType(List<String> categorys,String idType, List<String> ids) throws Exception {
        TopNBaseOutDto outDto = initTopNBaseOutDto("-");
        if(Utils.isEmpty(ids)){
            return outDto;
        }
        List<String> deviceIds = getDeviceIds(idType, ids,null, null);
        List<TopNBaseItemOutDto> sortedItemOutDtos = topNMonitorService.countApInEveryType(categorys,deviceIds);
        outDto.setValues(sortedItemOutDtos);
        return outDto;
    }

    /**
     * The PoE rankings pass no timestamp, so queryMonitorTopN ends the window at the current time,
     * and "Poe" routes device selection to PoE-capable devices.
     */
    @Override
    public TopNBaseOutDto poePDdeviceTopN(String idType, List<String> ids, Integer topN, Boolean isDescendingOrder, String timeType) throws Exception {
        TopNBaseOutDto outDto = initTopNBaseOutDto("n");
        String monitorCategoryId = MonitorCategoryEnum.POE_PD.getValue();
        return queryMonitorTopN(outDto, monitorCategoryId, Lists.newArrayList("Poe"), idType, ids, topN, isDescendingOrder, null, timeType);
    }

    /**
     * PoE current ranking in mA, routed like the PD ranking.
     */
    @Override
    public TopNBaseOutDto poeCurrentDeviceTopN(String idType, List<String> ids, Integer topN, Boolean isDescendingOrder, String timeType) throws Exception {
        TopNBaseOutDto outDto = initTopNBaseOutDto("mA");
        String monitorCategoryId = MonitorCategoryEnum.POE_CURRENT.getValue();
        return queryMonitorTopN(outDto, monitorCategoryId, Lists.newArrayList("Poe"), idType, ids, topN, isDescendingOrder, null, timeType);
    }

    /**
     * PoE power ranking in mW, routed like the PD ranking.
     */
    @Override
    public TopNBaseOutDto poePowerDeviceTopN(String idType, List<String> ids, Integer topN, Boolean isDescendingOrder, String timeType) throws Exception {
        TopNBaseOutDto outDto = initTopNBaseOutDto("mW");

        String monitorCategoryId = MonitorCategoryEnum.POE_POWER.getValue();
        return queryMonitorTopN(outDto, monitorCategoryId, Lists.newArrayList("Poe"), idType, ids, topN, isDescendingOrder, null, timeType);
    }

    /**
     * Response time restricted to PoE-capable devices. Unlike the other PoE rankings, it forwards
     * the caller's timestamp.
     */
    @Override
    public TopNBaseOutDto responseTimeTopNByPoe(String idType, List<String> ids, Integer topN, Boolean isDescendingOrder, Long timestamp, String timeType) throws Exception {
        TopNBaseOutDto outDto = initTopNBaseOutDto("ms");

        String monitorCategoryId = MonitorCategoryEnum.RESPONSE_TIME.getValue();
        return queryMonitorTopN(outDto, monitorCategoryId, Lists.newArrayList("Poe"), idType, ids, topN, isDescendingOrder, timestamp, timeType);
    }

    /**
     * Counts Info, Warning and Critical alarms on PoE-capable devices and returns three key/value
     * maps in that order. Each value is 0 when no PoE device is found.
     */
    @Override
    public List<Map<String, Object>> queryPoeAlarmConut(String type, List<String> ids, List<String> deviceCategorys) throws Exception {
        long info = 0;
        long warning = 0;
        long critical = 0;
        List<String> deviceIds = getSupportPoeDeviceIds(type,ids,deviceCategorys);

        List<Map<String,Object>> resultList = new ArrayList<>();
        Map<String,Object> map = new HashMap<>();
        if(!Utils.isEmpty(deviceIds)){
            info = alarmDBService.countAlarmByDevices(deviceIds, "Info");
            warning = alarmDBService.countAlarmByDevices(deviceIds, "Warning");
            critical = alarmDBService.countAlarmByDevices(deviceIds, "Critical");
        }
        map.put("key","Info");
        map.put("value",info);
        resultList.add(map);
        map = new HashMap<>();
        map.put("key","Warning");
        map.put("value",warning);
        resultList.add(map);
        map = new HashMap<>();
        map.put("key","Critical");
        map.put("value",critical);
        resultList.add(map);
        return resultList;
    }

    /**
     * Returns the ids of devices in the requested networks that support PoE on the device itself
     * or on a slave unit. ids are treated as network ids and are narrowed in place to the user's
     * readable networks. No readable networks, or no overlap, returns an empty list.
     */
    private List<String> getSupportPoeDeviceIds(String type, List<String> ids,List<String> deviceCategorys){
        List<String> finalDeviceIds = Lists.newArrayList();
        List<String> readNeteorks = getUserReadAuthority();
        if(Utils.isEmpty(readNeteorks)){
            return finalDeviceIds;
        }
        // retainAll changes the caller's list, so that list must be modifiable, and callers see
        // the narrowed ids afterwards.
        ids.retainAll(readNeteorks);//ids选交集
        if(Utils.isEmpty(ids)){
            return finalDeviceIds;
        }
        List<Device> devices = deviceDBService.queryDeviceInNetworkIds(ids, null, "1", new String[]{"_id","extInfo"});
        DeviceExtInfo extInfo;
        for (Device device : devices) {
            extInfo = device.getExtInfo();
            // Devices without extInfo are skipped; either of the two PoE flags is enough to keep a
            // device.
            if( extInfo == null || (!extInfo.isSupportPOE()
                    && !extInfo.isSlaveSupportPoE()) ) {
                continue;
            }
            finalDeviceIds.add(device.getId());
        }
        // The ids are logged as JSON at info level on every call.
        log.info("[Dashbord.getSupportPoeDeviceIds] devIds:{}", Utils.obj2JsonStr(finalDeviceIds));
        return finalDeviceIds;
    }

    /**
     * Counts PoE-capable devices by status and returns Offline, Online and Unknown maps in that
     * order, all zero when none are found.
     */
    @Override
    public List<Map<String, Object>> countPoeStatus(String type, List<String> ids) throws Exception {
        List<Map<String, Object>> list = new ArrayList<>();
        long offline = 0;
        long unknown = 0;
        long online = 0;
        List<String> deviceIds = getSupportPoeDeviceIds(type,ids,Lists.newArrayList());
        if(!Utils.isEmpty(deviceIds)){
            offline = deviceDBService.countByStatusAndDeviceIds(DeviceStatusEnum.OFFLINE.getValue(), "1", deviceIds, null, null);
            online = deviceDBService.countByStatusAndDeviceIds(DeviceStatusEnum.ONLINE.getValue(), "1", deviceIds, null, null);
            unknown = deviceDBService.countByStatusAndDeviceIds(DeviceStatusEnum.UNKNOWN.getValue(), "1", deviceIds, null, null);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("key", "Offline");
        map.put("value", offline);
        list.add(map);
        map = new HashMap<>();
        map.put("key", "Online");
        map.put("value", online);
        list.add(map);
        map = new HashMap<>();
        map.put("key", "Unknown");
        map.put("value", unknown);
        list.add(map);
        return list;
    }

    /**
     * Per-port PoE power in mW, routed like the other PoE rankings.
     */
    @Override
    public TopNBaseOutDto poePortPowerDeviceTopN(String idType, List<String> ids, Integer topN, Boolean isDescendingOrder, String timeType) throws Exception {
        TopNBaseOutDto outDto = initTopNBaseOutDto("mW");
        String monitorCategoryId = MonitorCategoryEnum.POE_PORT_POWER.getValue();
        return queryMonitorTopN(outDto, monitorCategoryId, Lists.newArrayList("Poe"), idType, ids, topN, isDescendingOrder,null, timeType);
    }

    /**
     * 根据网络统计设备状态
     * @param type
     * @param ids
     * @return
     */
    @Override
    public List<CountDeviceStatusOutDto> countDeviceStatus(String type, List<String> ids) {
        // Returns five rows in fixed order (Switch, AC, AP, Host, Other) counting devices by
        // status in the readable subset of the requested networks. Empty ids, or a type other than
        // network, return an empty list.
        List<CountDeviceStatusOutDto> list = new ArrayList<>();

        List<String> networkIds = new ArrayList<>();
        List<String> readNetworkIds = getUserReadAuthority();

        if(Utils.isEmpty(ids) || !type.equalsIgnoreCase("network")) {
            return list;
        }

        // indexOf is linear for each id; ids outside readNetworkIds are dropped.
        for (String networkId:ids) {
            if(readNetworkIds.indexOf(networkId) >= 0){
                networkIds.add(networkId);
            }
        }
        //switch
        list.add(getDeviceStatus(DeviceCategoryEnum.Switch.getValue(), networkIds));
        //AC
        list.add(getDeviceStatus("AC", networkIds));
        //AP
        list.add(getDeviceStatus("AP", networkIds));
        //Host
        list.add(getDeviceStatus(DeviceCategoryEnum.Host.getValue(), networkIds));
        //Other
        list.add(getDeviceStatus(DeviceCategoryEnum.Other.getValue(), networkIds));
        return list;
    }

    /**
     * Maps the row label to the device types it counts. Switch covers Switch and Unified Switch,
     * and AC covers Unified Switch and Wireless Controller, so a unified switch appears in both
     * rows.
     */
    private CountDeviceStatusOutDto getDeviceStatus(String deviceType, List<String> networkIds) {
        List<String> deviceTypes = new ArrayList<>();
        if(deviceType.equalsIgnoreCase(DeviceCategoryEnum.Switch.getValue())){
            deviceTypes.add("Switch");
            deviceTypes.add("Unified Switch");
        }else if(deviceType.equalsIgnoreCase(DeviceCategoryEnum.Host.getValue())){
            deviceTypes.add("Host");
        }else if(deviceType.equalsIgnoreCase(DeviceCategoryEnum.Other.getValue())){
            deviceTypes.add("Other");
        }else if(deviceType.equalsIgnoreCase("AC")){
            deviceTypes.add("Unified Switch");
            deviceTypes.add("Wireless Controller");
        }else if(deviceType.equalsIgnoreCase("AP")){
            deviceTypes.add("AP");
        }
        CountDeviceStatusOutDto out = new CountDeviceStatusOutDto();
        out.setDeviceType(deviceType);

        out.setOnLineCount(deviceDBService.countByStatusAndNetworkIds(DeviceStatusEnum.ONLINE.getValue(), "1", networkIds, deviceTypes, null));
        out.setOffLineCount(deviceDBService.countByStatusAndNetworkIds(DeviceStatusEnum.OFFLINE.getValue(), "1", networkIds, deviceTypes, null));
        out.setUnknownLineCount(deviceDBService.countByStatusAndNetworkIds(DeviceStatusEnum.UNKNOWN.getValue(), "1", networkIds, deviceTypes, null));

        // Total is the sum of the three status counts: 5 online + 2 offline + 1 unknown gives 8.
        out.setTotalCount(out.getOnLineCount() + out.getOffLineCount() + out.getUnknownLineCount());
        return out;
    }

    /**
     * Ranks switch ports by tx or rx traffic. It requires a null trafficType and "Switch" among
     * the categories; otherwise it returns an empty list. The 15-minute window before timestamp
     * only affects the Current query, because the other windows read pre-aggregated tables.
     */
    @Override
    public List<TopNTxRxTrafficOutDto> switchTxRxTopNV3(String idType, List<String> ids, String txOrRx, Integer topN, Boolean isDescendingOrder, Long timestamp, List<String> categorys, String trafficType, String timeType)
            throws Exception {

        List<TopNTxRxTrafficOutDto> trafficOutDtoList = new ArrayList<>();
        if(timestamp == null || timestamp <=0){
            timestamp = new Date().getTime();
        }
        Date startTime = initTimeByTimestamp(timestamp-15*60*1000);
        Date endTime = initTimeByTimestamp(timestamp);

        if (Utils.isEmpty(categorys)){
            return trafficOutDtoList;
        }
        List<String> deviceIds = null;
        if(timeTypeCurrent.equals(timeType)){
            deviceIds = getDeviceIds(idType, ids, categorys, DeviceStatusEnum.ONLINE.getValue());
        }else {
            deviceIds = getDeviceIds(idType, ids, categorys, null);
        }

        if (trafficType == null && categorys.contains("Switch")){
            querySwitchRxTxTopN2(trafficOutDtoList, timeType, deviceIds, topN, isDescendingOrder, startTime, endTime, txOrRx);
        }
        return trafficOutDtoList;
    }

    /**
     * Fills trafficOutDtoList with one row per ranked port. Current reads hourly port rows within
     * the given window through interfacePersistence. Hour to Quarter read the PortTrafficLast*
     * tables, using summed octets and no time bounds. Device and interface details are then loaded
     * for the ranked devices, and rebuildTrafficUnit labels the rows and sets a common unit.
     */
    private void querySwitchRxTxTopN2(List<TopNTxRxTrafficOutDto> trafficOutDtoList, String timeType, List<String> deviceIds, Integer topN, Boolean isDescendingOrder, Date startTime, Date endTime, String txOrRx) {
        List<String> resultDeviceIds = Lists.newArrayList();
        if(timeTypeCurrent.equals(timeType)){
            List<PortTrafficHour> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = interfacePersistence.selectPortTxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = interfacePersistence.selectPortRxTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
            }
            if(!Utils.isEmpty(portList)) {
                for (PortTrafficHour item : portList) {
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getIfInOctetsDiff(),item.getIfOutOctetsDiff(),item.getIfIndex(),false);
                    // A device appears once per ranked port, so this list can repeat ids; the
                    // lookups below are keyed by id.
                    resultDeviceIds.add(item.getDeviceId());
                }
            }
        }else if(timeTypeHour.equals(timeType)){
            List<PortTrafficLastHour> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = portTrafficLastHourDBService.queryPortTxTopN(deviceIds, topN, isDescendingOrder);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = portTrafficLastHourDBService.queryPortRxTopN(deviceIds, topN, isDescendingOrder);
            }
            if(!Utils.isEmpty(portList)) {
                for (PortTrafficLastHour item : portList) {
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getIfInOctetsSum(),item.getIfOutOctetsSum(),item.getIfIndex(),false);
                    resultDeviceIds.add(item.getDeviceId());
                }
            }
        }else if(timeTypeDay.equals(timeType)){
            List<PortTrafficLastDay> portList =  new ArrayList<>();
            if("tx".equalsIgnoreCase(txOrRx)){
                portList = portTrafficLastDayDBService.queryPortTxTopN(deviceIds, topN, isDescendingOrder);
            }else if("rx".equalsIgnoreCase(txOrRx)){
                portList = portTrafficLastDayDBService.queryPortRxTopN(deviceIds, topN, isDescendingOrder);
            }
            if(!Utils.isEmpty(portList)) {
                for (PortTrafficLastDay item : portList) {
                    buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getIfInOctetsSum(),item.getIfOutOctetsSum(),item.getIfIndex(),false);
                    resultDeviceIds.add(item.getDeviceId());
                }
            }
    }else if(timeTypeWeek.equals(timeType)){
        List<PortTrafficLastWeek> portList =  new ArrayList<>();
        if("tx".equalsIgnoreCase(txOrRx)){
            portList = portTrafficLastWeekDBService.queryPortTxTopN(deviceIds, topN, isDescendingOrder);
        }else if("rx".equalsIgnoreCase(txOrRx)){
            portList = portTrafficLastWeekDBService.queryPortRxTopN(deviceIds, topN, isDescendingOrder);
        }
        if(!Utils.isEmpty(portList)) {
            for (PortTrafficLastWeek item : portList) {
                buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getIfInOctetsSum(),item.getIfOutOctetsSum(),item.getIfIndex(),false);
                resultDeviceIds.add(item.getDeviceId());
            }
        }
    }else if(timeTypeMonth.equals(timeType)){
        List<PortTrafficLastMonth> portList =  new ArrayList<>();
        if("tx".equalsIgnoreCase(txOrRx)){
            portList = portTrafficLastMonthDBService.queryPortTxTopN(deviceIds, topN, isDescendingOrder);
        }else if("rx".equalsIgnoreCase(txOrRx)){
            portList = portTrafficLastMonthDBService.queryPortRxTopN(deviceIds, topN, isDescendingOrder);
        }
        if(!Utils.isEmpty(portList)) {
            for (PortTrafficLastMonth item : portList) {
                buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getIfInOctetsSum(),item.getIfOutOctetsSum(),item.getIfIndex(),false);
                resultDeviceIds.add(item.getDeviceId());
            }
        }
    }else if(timeTypeQuarter.equals(timeType)){
        List<PortTrafficLastQuarter> portList =  new ArrayList<>();
        if("tx".equalsIgnoreCase(txOrRx)){
            portList = portTrafficLastQuarterDBService.queryPortTxTopN(deviceIds, topN, isDescendingOrder);
        }else if("rx".equalsIgnoreCase(txOrRx)){
            portList = portTrafficLastQuarterDBService.queryPortRxTopN(deviceIds, topN, isDescendingOrder);
        }
        if(!Utils.isEmpty(portList)) {
            for (PortTrafficLastQuarter item : portList) {
                buildTopNTxRxTrafficOut(trafficOutDtoList,item.getDeviceId(),item.getIfInOctetsSum(),item.getIfOutOctetsSum(),item.getIfIndex(),false);
                resultDeviceIds.add(item.getDeviceId());
            }
        }
    }
        // With no ranked ports there is nothing to label, so the queries below are skipped.
        if(Utils.isEmpty(resultDeviceIds)){
            return;
        }
        List<Device> topNDevices = deviceDBService.queryIn(resultDeviceIds, new String[]{"sysName", "networkName", "siteName", "ipAddr"});
        Map<String, Device> id2Device = new HashMap<>();
        if (!Utils.isEmpty(topNDevices)) {
        for (Device device : topNDevices) {
            if (device == null || Utils.isEmpty(device.getId())) {
                continue;
            }
            id2Device.put(device.getId(), device);
            }
        }

        Map<String,String> interfaceMap = new HashMap<>();
        String[] fileds = new String[]{"deviceId","index","name"};
        // Loads only deviceId, index and name for every interface of the ranked devices.
        List<Interface> interfaceList = interfaceDBService.queryByDevIds(resultDeviceIds, fileds);
        if(!Utils.isEmpty(interfaceList)){
            for (Interface i:interfaceList) {
                if(i == null) {
                    continue;
                }
                // This key matches the deviceId-ifIndex extInfo written by
                // buildTopNTxRxTrafficOut.
                interfaceMap.put(i.getDeviceId()+"-"+i.getIndex(),i.getName());
            }
        }

        rebuildTrafficUnit(trafficOutDtoList, id2Device, interfaceMap);
    }

    /**
     * TopN结果处理 统一流量单位
     * @param trafficOutDtoList
     * @param id2Device
     * @param interfaceMap
     */
    private void rebuildTrafficUnit(List<TopNTxRxTrafficOutDto> trafficOutDtoList, Map<String, Device> id2Device, Map<String, String> interfaceMap) {

        // The first pass finds the highest unit level among all rx and tx units, using
        // getLevelMap, and keeps that unit's name. The second pass converts each row from its raw
        // chart value to the shared unit, dividing by 1000 per level and rounding to 2 decimals.
        // Example: rows whose units were MB and KB give head MB at level 2, so raw 1,500,000 and
        // 800,000 are shown as 1.5 and 0.8.
        long headTrafficUnitId = 0;
        String headTrafficUnit = null;

        Map<String, KeyValue> levelUtilsMap = getLevelMap();

        for (TopNTxRxTrafficOutDto dto:trafficOutDtoList) {
            dto.setDeviceName("N/A");
            dto.setOrgInfo("N/A");
            dto.setDeviceIP("N/A");
            // The device label defaults to "N/A" and is replaced when the device was found.
            Device device = id2Device.get(dto.getDeviceId());
            if(device != null){

                dto.setDeviceId(device.getId());
                dto.setDeviceName(device.getSysName());
                dto.setDeviceIP(device.getIpAddr());
                dto.setOrgInfo(device.getSiteName()+"-"+device.getNetworkName());
            }

            //rx
            KeyValue level = levelUtilsMap.get(dto.getRxTrafficUnit());
            if(level != null) {
                // The <= test lets a later unit of the same level replace the name; "K" and "KB"
                // both sit at level 1, and the last one seen wins. Units absent from the map are
                // ignored.
                if (headTrafficUnitId <=level.getCount()) {
                    headTrafficUnitId = level.getCount();
                    headTrafficUnit = level.getKey();
                }
            }

            //tx
            level = levelUtilsMap.get(dto.getTxTrafficUnit());
            if(level != null) {
                if (headTrafficUnitId <=level.getCount()) {
                    headTrafficUnitId = level.getCount();
                    headTrafficUnit = level.getKey();
                }
            }

            // extInfo holds the deviceId-ifIndex key. It is replaced by the interface name, or by
            // "N/A" when no name is known.
            dto.setExtInfo(interfaceMap.get(dto.getExtInfo()));
            if(Utils.isEmpty(dto.getExtInfo())){
                dto.setExtInfo("N/A");
            }

            level = levelUtilsMap.get(dto.getRxTrafficUnit());
            if(headTrafficUnitId <= level.getCount()) {
                headTrafficUnitId = level.getCount();
            }
        }

        // A second pass is needed because the shared unit is known only after every row has been
        // seen.
        for (TopNTxRxTrafficOutDto dto:trafficOutDtoList){
            double txTrafficValue = dto.getTxTrafficChartValue();
            double rxTrafficValue = dto.getRxTrafficChartValue();

            // If no unit was recognized, headTrafficUnit stays null and headTrafficUnitId stays 0,
            // so values are only rounded.
            dto.setRxTrafficUnit(headTrafficUnit);
            dto.setTxTrafficUnit(headTrafficUnit);

            if(headTrafficUnitId != 0) {
                // Repeated division by 1000: level 3 turns 2,000,000,000 into 2.0.
                for (long i=0;i<headTrafficUnitId;i++){
                    txTrafficValue = txTrafficValue/1000;
                    rxTrafficValue = rxTrafficValue/1000;
                }
                dto.setTxTrafficChartValue(txTrafficValue);
                dto.setTxTraffic(Utils.formatDouble(txTrafficValue, 2));
                dto.setRxTrafficChartValue(rxTrafficValue);
                dto.setRxTraffic(Utils.formatDouble(rxTrafficValue, 2));
            }else {
                dto.setTxTrafficChartValue(txTrafficValue);
                dto.setTxTraffic(Utils.formatDouble(txTrafficValue, 2));
                dto.setRxTrafficChartValue(rxTrafficValue);
                dto.setRxTraffic(Utils.formatDouble(rxTrafficValue, 2));
            }
            dto.setTrafficChartUnit(headTrafficUnit);
        }
    }

    /**
     * Maps unit names to levels. Byte units B, KB and up to YB sit at levels 0 to 8, and the bare
     * prefixes K up to Y used for packet counts get the same levels, so one map can rank both
     * kinds. A new map is built on each call.
     */
    private Map<String, KeyValue> getLevelMap(){
        Map<String, KeyValue> levelUtilsMap = Maps.newHashMap();
        KeyValue levelValue = new KeyValue();
        levelValue.setKey("B");
        levelValue.setCount(0L);
        levelUtilsMap.put(levelValue.getKey(),levelValue);

        levelValue = new KeyValue();
        levelValue.setKey("KB");
        levelValue.setCount(1L);
        levelUtilsMap.put(levelValue.getKey(),levelValue);
        levelValue = new KeyValue();
        levelValue.setKey("MB");
        levelValue.setCount(2L);
        levelUtilsMap.put(levelValue.getKey(),levelValue);
        levelValue = new KeyValue();
        levelValue.setKey("GB");
        levelValue.setCount(3L);
        levelUtilsMap.put(levelValue.getKey(),levelValue);
        levelValue = new KeyValue();
        levelValue.setKey("TB");
        levelValue.setCount(4L);
        levelUtilsMap.put(levelValue.getKey(),levelValue);
        levelValue = new KeyValue();
        levelValue.setKey("PB");
        levelValue.setCount(5L);
        levelUtilsMap.put(levelValue.getKey(),levelValue);
        levelValue = new KeyValue();
        levelValue.setKey("EB");
        levelValue.setCount(6L);
        levelUtilsMap.put(levelValue.getKey(),levelValue);
        levelValue = new KeyValue();
        levelValue.setKey("ZB");
        levelValue.setCount(7L);
        levelUtilsMap.put(levelValue.getKey(),levelValue);
        levelValue = new KeyValue();
        levelValue.setKey("YB");
        levelValue.setCount(8L);
        levelUtilsMap.put(levelValue.getKey(),levelValue);

        levelValue = new KeyValue();
        levelValue.setKey("");
        levelValue.setCount(0L);
        levelUtilsMap.put(levelValue.getKey(),levelValue);

        levelValue = new KeyValue();
        levelValue.setKey("K");
        levelValue.setCount(1L);
        levelUtilsMap.put(levelValue.getKey(),levelValue);
        levelValue = new KeyValue();
        levelValue.setKey("M");
        levelValue.setCount(2L);
        levelUtilsMap.put(levelValue.getKey(),levelValue);
        levelValue = new KeyValue();
        levelValue.setKey("G");
        levelValue.setCount(3L);
        levelUtilsMap.put(levelValue.getKey(),levelValue);
        levelValue = new KeyValue();
        levelValue.setKey("T");
        levelValue.setCount(4L);
        levelUtilsMap.put(levelValue.getKey(),levelValue);
        levelValue = new KeyValue();
        levelValue.setKey("P");
        levelValue.setCount(5L);
        levelUtilsMap.put(levelValue.getKey(),levelValue);
        levelValue = new KeyValue();
        levelValue.setKey("E");
        levelValue.setCount(6L);
        levelUtilsMap.put(levelValue.getKey(),levelValue);
        levelValue = new KeyValue();
        levelValue.setKey("Z");
        levelValue.setCount(7L);
        levelUtilsMap.put(levelValue.getKey(),levelValue);
        levelValue = new KeyValue();
        levelValue.setKey("Y");
        levelValue.setCount(8L);
        levelUtilsMap.put(levelValue.getKey(),levelValue);

        return levelUtilsMap;
    }

    /**
     * Ascending by value through Double.compareTo; values must be non-null.
     */
    class ASCComparator implements Comparator<TopNBaseItemOutDto> {
        @Override
        public int compare(TopNBaseItemOutDto o1, TopNBaseItemOutDto o2) {
            return o1.getValue().compareTo(o2.getValue());
        }
    }

    /**
     * Descending order, obtained by swapping the arguments.
     */
    class DESCComparator implements Comparator<TopNBaseItemOutDto> {
        @Override
        public int compare(TopNBaseItemOutDto o1, TopNBaseItemOutDto o2) {
            return o2.getValue().compareTo(o1.getValue());
        }
    }

    /**
     * Compares by appCnt: ascending here, descending in the comparator below.
     */
    class AppLoadedASCComparator implements Comparator<TopNAppLoadedOutDto> {
        @Override
        public int compare(TopNAppLoadedOutDto o1, TopNAppLoadedOutDto o2) {
            return o1.getAppCnt().compareTo(o2.getAppCnt());
        }
    }

    class AppLoadedDESCComparator implements Comparator<TopNAppLoadedOutDto> {
        @Override
        public int compare(TopNAppLoadedOutDto o1, TopNAppLoadedOutDto o2) {
            return o2.getAppCnt().compareTo(o1.getAppCnt());
        }
    }
}
