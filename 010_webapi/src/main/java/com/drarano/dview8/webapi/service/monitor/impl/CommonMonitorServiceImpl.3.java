package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.monitor.BaseMonitorOutDto;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.credit.ToolCommand;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;
import com.drarano.dview8.common.model.monitor.PingDay;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.statistics.PingDayDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceCustomAttributeOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceStateStatisticsOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceSummaryInfoOutDto;
import com.drarano.dview8.webapi.service.monitor.CommonMonitorService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class CommonMonitorServiceImpl extends AbstractAuthorityService implements CommonMonitorService {

    private static final Logger log = LoggerFactory.getLogger(CommonMonitorServiceImpl.class);
    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private PingDayDBService devicePingStatusOneDayDBService;

    @Autowired
    private TaskDBService taskDBService;

    @Autowired
    private ProbeDBService probeDBService;

    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private MonitorCategoryDBService monitorCategoryDBService;

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private WebApiUtils webApiUtils;

    /**
     * Collects distinct non-empty category ids in order. When categoryType matches an id, that id
     * is added and the scan stops, so ids met earlier are still kept. A null query result yields
     * an empty map, and duplicate category ids keep the last entry.
     */
    private Map<String, MonitorCategory> buildMonitorCategoryMap(List<GeneralMonitorSetting> generalMonitorSettings,
                                                                 String categoryType) {
        List<String> monitorCategoryIdDBs = Lists.newArrayList();
        for (GeneralMonitorSetting monitorSetting : generalMonitorSettings) {
            String monitorCategoryId = monitorSetting.getCategoryId();
            if (Utils.isEmpty(monitorCategoryId)) {
                continue;
            }

            // 当前只处理一种监控类型
            if (!Utils.isEmpty(categoryType) && categoryType.equals(monitorCategoryId)) {
                monitorCategoryIdDBs.add(monitorCategoryId);
                break;
            }

            if (!monitorCategoryIdDBs.contains(monitorCategoryId)) {
                monitorCategoryIdDBs.add(monitorCategoryId);
            }
        }

        List<MonitorCategory> monitorCategories = monitorCategoryDBService
                .queryMonitorCategorysByIds(monitorCategoryIdDBs);
        if (Utils.isEmpty(monitorCategories)) {
            monitorCategories = Lists.newArrayList();
        }

        Map<String, MonitorCategory> categoryId2Category = Maps.newHashMap();
        for (MonitorCategory monitorCategory : monitorCategories) {
            categoryId2Category.put(monitorCategory.getMonitorCategoryId(), monitorCategory);
        }

        return categoryId2Category;
    }

    @Override
    public Result<ToolCommand> commandTool(String deviceIp, String networkId, String networkName, Credit credit,
            String taskId, String type) throws Exception {

        Locale locale = LocaleContextHolder.getLocale();
        String message = "";

        log.debug("Execute command(type:{})", type);
        Task task2DB = null;
        Network network = null;

        List<Task> task2DBList = Lists.newArrayList();
        List<String> returnValueList = Lists.newArrayList();

        ToolCommand command2CoreServer = new ToolCommand();
        command2CoreServer.setCommandType(type); // 命令类型
        command2CoreServer.setInputCommand("get"); // 执行get命令
        command2CoreServer.setCredit(credit); // 设置credit
        command2CoreServer.setDstIp(deviceIp);

        // "all" sends one tool-detect task to every probe. Any other value sends a single task to
        // the network's probe.
        if (networkId.equals("all")) {
            List<Probe> queryProbes = probeDBService.queryAll();
            if (Utils.isEmpty(queryProbes)) {
                queryProbes = Lists.newArrayList();
            }
            for (Probe probe : queryProbes) {
                task2DB = TaskUtils.buildTask("tool-detect", probe.getProbeId());
                task2DBList.add(task2DB);
            }
            task2DB.setProbeId("00000000-0000-0000-0000-000000000000");
        }

        if (!networkId.equals("all")) {
            Network rs = networkDBService.selectSimpleNetworkById(networkId);
            if (rs != null) {
                network = rs;
            } else {
                log.error("network is null:" + networkId);
                message = messageSource.getMessage("network.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "network.not.exist", null);
            }

            if (network.getProbeId() == null) {
                log.error("probe id is null, network:" + networkId);
                message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed",
                        null);
            }

            task2DB = TaskUtils.buildTask("tool-detect", network.getProbeId());
            task2DB.setProbeId(network.getProbeId());
            task2DBList.add(task2DB);

        }

        // 向Probe下发任务
        for (Task taskToCoreServer : task2DBList) {
            List<String> probeIds = Lists.newArrayList();
            probeIds.add(taskToCoreServer.getProbeId());
            webApiUtils.submitTask2CoreServerPro(command2CoreServer, taskToCoreServer.getTaskId(),
                    "tool-detect", probeIds, null, null);
        }

        // 最多10次，每次间隔6秒，如果没有返回值，则认为执行失败
        ToolCommand command4CoreServerResult = null;
        // Polls at most 10 times with 6 seconds between rounds, so about 60 seconds of sleeping in
        // the worst case. The loop stops early only when every task has a result.
        for (int i = 0; i < 10; i++) {
            boolean isEnd = true;

            List<String> returnValueListTemp = Lists.newArrayList();
            for (Task task2Db : task2DBList) {
                Task taskDTOResult = taskDBService.queryTaskById(task2Db.getTaskId());
                if (taskDTOResult == null) {
                    log.error("task value is null.-- {}", Utils.getLineInfo());
                    message = messageSource.getMessage("task.not.exist", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "task.not.exist", null);
                }
                Task taskResult = taskDTOResult;

                // Any exception while reading a result, not only JSON parsing, is reported as a
                // serialize failure.
                try {
                    if (taskResult.getResult() != null) {
                        command4CoreServerResult = (ToolCommand) Utils.jsonStr2Obj(taskResult.getResult(),
                                ToolCommand.class);
                        command4CoreServerResult.setExecutionStatus(taskResult.getTaskStatus());
                        if (!Utils.isEmpty(command4CoreServerResult.getReturnOidValueList())) {
                            returnValueListTemp.addAll(command4CoreServerResult.getReturnOidValueList());
                        }
                    } else {
                        // 只要一个节点没有返回，认为本次没有执行完毕
                        isEnd = false;
                    }
                } catch (Exception e) {
                    message = messageSource.getMessage("common.serialize.failed", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.serialize.failed",
                            null);
                }
            }
            // Only the last round's values count, because the list is rebuilt each round rather
            // than accumulated.
            returnValueList = returnValueListTemp;
            // 当所有探针节点都返回了值，结束循环
            if (isEnd) {
                break;
            }
            // An interrupt aborts the whole command instead of continuing to poll.
            try {
                Thread.sleep(6000);
            } catch (InterruptedException e) {
                log.error(e.getMessage());
                message = messageSource.getMessage("common.thread.sleep.exception", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message,
                        "common.thread.sleep.exception", null);
            }
        }

        // This is null only if no task ever returned a result. If some probes answered before the
        // rounds ran out, their partial values are still used.
        if (command4CoreServerResult == null) {
            log.error("Command execution failed");
            message = messageSource.getMessage("common.command.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.command.failed", null);
        }

        List<String> returnValueDTOs = Lists.newArrayList();
        // A finished command with no values is also reported as a failure.
        if (Utils.isEmpty(returnValueList)) {
            message = messageSource.getMessage("common.command.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.command.failed", null);
        }

        // Prefixes values with a leading dot so the same OID from different probes matches, then
        // removes duplicates.
        for (String value : returnValueList) {
            if (!value.startsWith(".")) {
                returnValueDTOs.add("." + value);
            } else {
                returnValueDTOs.add(value);
            }
        }
        returnValueDTOs = StringUtils.removeDuplications(returnValueDTOs);
        command4CoreServerResult.setReturnOidValueList(returnValueDTOs);
        // The status is forced to SUCCESS, overriding the task status copied in while polling.
        command4CoreServerResult.setExecutionStatus(TaskStatus.SUCCESS.getValue());
        return Utils.success(command4CoreServerResult);
    }

    @Override
    public DeviceSummaryInfoOutDto showDeviceSummaryInfo(String deviceId) throws Exception {

        DeviceSummaryInfoOutDto deviceDetail = new DeviceSummaryInfoOutDto();

        Device device = deviceDBService.queryDeviceById(deviceId);
        // An unknown device gives an empty DTO, not null or an error.
        if (device == null) {
            return deviceDetail;
        }
        // 设备自定义属性+自定义属性的值
        List<DeviceCustomAttributeOutDto> customAttributes = showDeviceCustomAttrs(deviceId);
        deviceDetail.setCustomAttributes(customAttributes);

        return deviceDetail;
    }

    @Override
    public List<DeviceStateStatisticsOutDto> statisticsDeviceState(String deviceId, Long startTimestamp,
            Long endTimestamp) {
        List<DeviceStateStatisticsOutDto> rs = new ArrayList<DeviceStateStatisticsOutDto>();
        DeviceStateStatisticsOutDto outDto = null;
        Long date = new Date().getTime();

        if (endTimestamp == null) {
            // Floors to a 15-minute boundary (900000 ms), for example 10:07:30 becomes 10:00:00.
            endTimestamp = date / (15 * 60 * 1000) * (1000 * 15 * 60);// 取整的15分钟
        } else {
            endTimestamp = endTimestamp / (15 * 60 * 1000) * (1000 * 15 * 60);// 取整的15分钟
        }

        if (startTimestamp == null) {
            // The default start is one day before the rounded end.
            startTimestamp = endTimestamp - (1000 * 60 * 60 * 24);// 向前推一天
        } else {
            startTimestamp = startTimestamp / (15 * 60 * 1000) * (1000 * 15 * 60);// 取整的15分钟
        }

        Date startDate = new Date(startTimestamp);
        // The extra 10 seconds let the query include a sample stamped exactly at endTimestamp.
        // outHour, outMin and outDay below are still read from this widened date.
        Date endDate = new Date(endTimestamp + 10000);// 多取10秒，包含最后一个数据

        for (int i = 1; i <= 96; i++) { // 结束时间前一天内的96个15分钟点
            outDto = new DeviceStateStatisticsOutDto();
            // Every slot starts as unavailable with zero response time. A slot with no ping sample
            // stays that way.
            outDto.setNotAvailable(1);
            outDto.setAvailable(0);
            outDto.setDeviceId(deviceId);
            outDto.setResponseTime(0L);
            // Slot i stands for end minus one day plus i quarter-hours, so slot 96 is endTimestamp
            // itself. Slots always span the day before the end, whatever startTimestamp was; the
            // start only narrows the query.
            outDto.setDateTimestamp(endTimestamp - (1000 * 60 * 60 * 24) + (900000 * i));// 时间戳
            rs.add(outDto);
        }

        List<PingDay> pingList = devicePingStatusOneDayDBService.queryResponseTimeByDevice(deviceId, startDate, endDate);

        if (Utils.isEmpty(pingList)) {
            return rs;
        }

        // Hour, minute and day are read in the JVM's default time zone. The formatters are created
        // per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        SimpleDateFormat mdf = new SimpleDateFormat("mm");
        SimpleDateFormat dmf = new SimpleDateFormat("dd");

        Integer outHour = Integer.parseInt(sdf.format(endDate));
        Integer outMin = Integer.parseInt(mdf.format(endDate));
        Integer outDay = Integer.parseInt(dmf.format(endDate));

        Integer hour = null;
        Integer day = null;
        Integer indexHour = null;
        Integer min = null;
        Integer indexMin = null;
        Integer startIndex = null;

        for (PingDay ping : pingList) {
            Date createTime = ping.getCreateTime();
            day = Integer.parseInt(dmf.format(createTime));
            hour = Integer.parseInt(sdf.format(createTime));
            min = Integer.parseInt(mdf.format(createTime));
            // 确保所取数据有效
            if (createTime.getTime() >= startDate.getTime() && createTime.getTime() <= endDate.getTime()
                    && !(day == outDay && hour == outHour && min > outMin) && !(day == outDay && hour > outHour)
                    && !(!(day == outDay) && hour == outHour && min <= outMin) && !(!(day == outDay) && hour < outHour)) {

                // Hour offset from outHour. The previous day's outHour is 0 and today's outHour is
                // 24. Other hours wrap past midnight, so with outHour 10, hour 3 gives 17.
                if (!(day == outDay) && hour == outHour) {
                    indexHour = 0;
                } else if (day == outDay && hour == outHour) {
                    indexHour = 24;
                }

                else {
                    indexHour = hour - outHour < 0 ? (hour + 24 - outHour) : hour - outHour;
                }
                // Slot offset within the hour, counted from outMin. Java division truncates toward
                // zero, so it can be negative. With outMin 30, a sample at 11:10 gives (10-30)/15
                // = -1.
                indexMin = (min - outMin) / 15;

                // Aligned samples and in-hour samples step back one slot. Unaligned samples after
                // outMin keep the index, so they land in the next 15-minute slot. With end 10:00,
                // 10:15 yesterday maps to index 0 (slot 10:15), 10:20 yesterday to index 1 (slot
                // 10:30), 11:00 yesterday to index 3, and 10:00 today to index 95.
                if (indexHour == 0 && min % 15 == 0) {
                    indexMin -= 1;
                } else if ((min - outMin) > 0 && min % 15 != 0) { // 此时不减1
                    ;
                } else {
                    indexMin -= 1;
                }
                startIndex = indexHour * 4 + indexMin;
                // Only the upper bound is checked here. A later sample for the same slot
                // overwrites an earlier one.
                if (rs.size() > startIndex) { // 防止下标越界
                    outDto = rs.get(startIndex);
                    outDto.setNotAvailable(0);
                    outDto.setAvailable(1);
                    outDto.setResponseTime(ping.getResponseTimeMin());

                    // A partly answered slot is marked 2 (unstable). The response time is reset to
                    // 0 when no ping was answered.
                    if (ping.getOnlineCount() != null
                            && ping.getOnlineCount() > 0 && ping.getPingCount() != null
                            && ping.getPingCount() != ping.getOnlineCount()) {
                        outDto.setAvailable(2);// 不稳定
                    }

                    if (ping.getOnlineCount() != null && ping.getOnlineCount() == 0) {
                        outDto.setResponseTime(0L);
                    }
                    rs.set(startIndex, outDto);
                }
            }
        }

        return rs;
    }

    @Override
    public List<BaseMonitorOutDto> matchMonitor(String deviceId, String timeType, String monitorCategory,
            Date startTime, Date endTime) throws Exception {
        List<BaseMonitorOutDto> outList = new ArrayList<BaseMonitorOutDto>();
        // The time type is matched case-insensitively. An unrecognised value returns an empty
        // list.
        if ("Hour".equalsIgnoreCase(timeType)) {
            outList = this.matchMonitorHour(deviceId, monitorCategory, startTime, endTime);
        } else if ("Day".equalsIgnoreCase(timeType)) {
            outList = this.matchMonitorDay(deviceId, monitorCategory, startTime, endTime);
        } else if ("Week".equalsIgnoreCase(timeType)) {
            outList = this.matchMonitorWeek(deviceId, monitorCategory, startTime, endTime);
        } else if ("Month".equalsIgnoreCase(timeType)) {
            outList = this.matchMonitorMonth(deviceId, monitorCategory, startTime, endTime);
        } else if ("Quarter".equalsIgnoreCase(timeType)) {
            outList = this.matchMonitorQuarter(deviceId, monitorCategory, startTime, endTime);
        }
        return outList;

    }

}
