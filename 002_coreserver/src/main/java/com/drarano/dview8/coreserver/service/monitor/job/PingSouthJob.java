/*
 * Processes one batch of probe ping results. handle() drops entries without a device id and stamps
 * the rest with the job time. It then looks up their devices and classifies each result as online
 * (positive response time) or offline. For each matched device it updates status, builds a
 * PingHour record, may queue a response-time alarm and, when online, checks for an SNMP privilege
 * change through handleSnmpPrivilegeChange, which fills four alarm lists owned by handle(). Only
 * after the loop are those lists, the device updates and the ping records pushed to the cache and
 * alarm services. Interfaces of devices that went offline or became SNMP-inaccessible are marked
 * Unknown by markPortStatusUnknown.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.model.event.EventInfo;
import com.drarano.dview8.common.model.monitor.PingHour;
import com.drarano.dview8.common.model.monitor.PingHourExtension;
import com.drarano.dview8.common.model.monitor.PortStatus;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.coreserver.service.monitor.CoreServerMonitorService;
import com.drarano.dview8.coreserver.utils.AlarmJobUtils;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.AlarmHistoryDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsHourDBService;
import com.drarano.dview8.database.service.statistics.PingHourDBService;
import com.drarano.dview8.database.service.statistics.PortStatusDBService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * @Description: 处理探针采集的Ping监测点数据
 */
public class PingSouthJob extends CoreServerJob<List<PingHourExtension>, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(PingSouthJob.class);

    /**
     * Collaborators are assigned through the public setters at the end of the class; handle() and
     * its helpers read deviceDBService, coreServerCommonService, coreServerAlarmService,
     * coreServerCacheService, networkDBService, coreServerMonitorService, alarmDBService and
     * interfaceDBService without null checks, so those must be set before the job runs.
     */
    private AlarmDBService alarmDBService;

    private AlarmHistoryDBService alarmHistoryDBService;

    private CoreServerCacheService coreServerCacheService;

    private CoreServerAlarmService coreServerAlarmService;

    private PingHourDBService pingHourDBService;

    private DeviceDBService deviceDBService;

    private OnlineStatisticsHourDBService onlineStatisticsHourDBService;

    private NetworkDBService networkDBService;

    private CoreServerCommonService coreServerCommonService;

    private InterfaceDBService interfaceDBService;

    private PortStatusDBService portStatusDBService;

    private CoreServerMonitorService coreServerMonitorService;
    


    /**
     * Always returns true, so no precondition is checked before handle() runs.
     */
    @Override
    public boolean check() {
        return true;
    }

    /**
     * Always returns true, including the early exits, so a batch with no usable data still counts
     * as handled; the outcome lives in the cache data and the run status text.
     */
    @Override
    public Boolean handle() {
        List<PingHourExtension> pingHourExtensions = getJobContent();
        List<PingHour> pingHours = new ArrayList<>();
        // With no content nothing is published at all, not even the empty alarm result object
        // built further down.
        if (Utils.isEmpty(pingHourExtensions)) {
            return true;
        }
        Task job = getJob();

        // 获取创建时间
        long extTimestamp = job.getExtTimestamp();
        // A positive external timestamp wins, otherwise the task's creation time is used; e.g.
        // extTimestamp 0 falls back to job.getCreateTime(), and every record and alarm in this
        // batch shares that one time.
        Date timestampDate = extTimestamp > 0 ? new Date(extTimestamp) : job.getCreateTime();
        // Ids are gathered so the devices can be fetched with a single batch query rather than one
        // per result.
        List<String> deviceIds = new ArrayList<>();
        // 由其他状态变为离线的设备
        List<String> offlineDevIds = new ArrayList<>();
        // An online device is added on every result, so a device that appears twice in the batch
        // is queued twice.
        List<Device> updateDevices = new ArrayList<>();

        // Uses the iterator to remove invalid entries from the job's own list in place, which also
        // makes the size reported in the run status exclude them.
        for (Iterator<PingHourExtension> iterator = pingHourExtensions.iterator(); iterator.hasNext(); ) {
            PingHourExtension pingHourExtension = iterator.next();
            if (pingHourExtension == null || Utils.isEmpty(pingHourExtension.getDeviceId())) {
                iterator.remove();
                continue;
            }
            // 将createTime统一设置为任务时间
            pingHourExtension.setCreateTime(timestampDate);
            deviceIds.add(pingHourExtension.getDeviceId());

        }
        // 查询出设备信息
        List<Device> devices = deviceDBService.qrySimpleInfoByDevIds(deviceIds);
        // If no device matches, the method returns before any status, alarm or ping data is
        // published.
        if (Utils.isEmpty(devices)) {
            return true;
        }
        String deviceId = null;
        List<GeneralAlarmParam> alarmParams = new ArrayList<>();
        PingHour hour = null;
        Device dev = null;
        List<String> offDevIdList = new ArrayList<>();
        ArrayList<Alarm> addAlarms = new ArrayList<>();
        ArrayList<Alarm> updateAlarms = new ArrayList<>();
        List<Alarm> delAlarms = new ArrayList<>();
        ArrayList<AlarmHistory> addAlarmHistorys = new ArrayList<>();
        for (PingHourExtension pingHourExtension : pingHourExtensions) {
            if (pingHourExtension == null || Utils.isEmpty(pingHourExtension.getDeviceId())) {
                continue;
            }
            // 响应时间不大于0的置为null，避免后续判断互相冲突
            if (pingHourExtension.getResponseTime() != null && pingHourExtension.getResponseTime() <= 0) {
                pingHourExtension.setResponseTime(null);
            }
            deviceId = pingHourExtension.getDeviceId();
            dev = null;
            // Linear, case-insensitive match of the result's device id against the fetched
            // devices; cost grows with results times devices.
            for (Device devItem : devices) {
                if (deviceId.equalsIgnoreCase(devItem.getId())) {
                    dev = devItem;
                    break;
                }
            }
            // Results whose device was not returned by the query produce no PingHour record and no
            // alarm.
            if (dev == null) {
                continue;
            }
            if (LogPrint.LogPing) {
                // log记录Ping的原始结果
                logger.info("[MonitorResult @ Ping] IP:{},Ping:{}", dev.getIpAddr(), Utils.obj2JsonStr(pingHourExtension));
            }

            // 设备状态为空时，给定一个默认的Unknown状态
            if (dev.getStatus() == null) {
                dev.setStatus(DeviceStatusEnum.UNKNOWN.getValue());
            }
            // 是否离线
            boolean isOffLine = false;
            // 是否在线
            boolean isOnline = false;

            // 响应时间为空（含原先不大于0的情况）视为离线
            if (pingHourExtension.getResponseTime() == null || pingHourExtension.getResponseTime() <= 0) {
                isOffLine = true;
                // 离线
            } else {
                isOnline = true;
            }
            // The status comparison must run before setStatus overwrites it, otherwise the
            // transition to online, which triggers an immediate monitor task, could never be
            // detected.
            if (isOnline) {
                // 在线
                if (DeviceStatusEnum.ONLINE.getValue() != dev.getStatus()) {
                    // 由其他状态变为在线
                    triggerImmediateDeviceMonitor(dev);
                }
                // Unlike the offline path, an online device is updated and queued on every result,
                // refreshing lastPingTime even when it was already online.
                dev.setStatus(DeviceStatusEnum.ONLINE.getValue());
                dev.setLastPingTime(pingHourExtension.getCreateTime());
                // 加入更新数据
                updateDevices.add(dev);
            }
            // 如果响应时间为空
            if (isOffLine) {
                // 离线
                if (DeviceStatusEnum.OFFLINE.getValue() != dev.getStatus()) {
                    // 由其他状态变为离线
                    dev.setStatus(DeviceStatusEnum.OFFLINE.getValue());
                    dev.setUpdateTime(new Date());
                    offlineDevIds.add(deviceId);
                    updateDevices.add(dev);
                    // offDevIdList also collects SNMP-inaccessible devices further down and is the
                    // input for resetting interface status.
                    offDevIdList.add(deviceId);

                    logger.info("[Ping @ DeviceOffline] IP:{},status:{},updateTime:{}", dev.getIpAddr(), dev.getStatus(), dev.getUpdateTime());
                }
            }

            String devIp = dev.getIpAddr();
            // 设备ping返回的结果
            hour = new PingHour();
            // Copies the shared properties from the extension into a fresh PingHour; the id is
            // then cleared so the record is stored as new.
            BeanUtils.copyProperties(pingHourExtension, hour);
            // 设置返回的主键为空
            hour.setPingId(null);
            // Whenever isOffLine is true the device status is OFFLINE by this point, either
            // already or set just above, so every offline result is stored with a response time of
            // 0.0 instead of null.
            if (isOffLine && dev.getStatus() == DeviceStatusEnum.OFFLINE.getValue()) {
                hour.setResponseTime(0.0D);
                pingHours.add(hour);
            } else {
                pingHours.add(hour);
            }
            // 判断告警信息是否产生
            if (coreServerCommonService.isGeneratedMonitorAlarm(deviceId, MonitorCategoryEnum.RESPONSE_TIME.getValue())) {
                List<Map<String, Object>> values = new ArrayList<>();
                Map<String, Object> valueMap = StringUtils.bean2Map(pingHourExtension);
                // 响应时间为空时按0处理
                if (valueMap.get("responseTime") == null) {
                    valueMap.put("responseTime", 0);
                }
                values.add(valueMap);
                GeneralAlarmParam alarmParam = new GeneralAlarmParam();
                alarmParam.setDeviceId(deviceId);
                alarmParam.setDeviceIp(devIp);
                alarmParam.setTemplateId(MonitorCategoryEnum.RESPONSE_TIME.getValue());
                // Because createTime was overwritten with the job time, the alarm carries the
                // batch timestamp, not the moment of processing.
                alarmParam.setCreateTimestamp(pingHourExtension.getCreateTime().getTime());
                alarmParam.setValues(values);
                alarmParams.add(alarmParam);
            }

            // 仅在线时处理SNMP权限变更
            if (!isOffLine && pingHourExtension.getSnmpPrivilege() != null) {
                // The alarm lists are shared across all devices in the batch; the helper appends
                // to them and they are published once after the loop.
                boolean snmpPrivilegeChange = handleSnmpPrivilegeChange(dev, pingHourExtension, addAlarms, updateAlarms, delAlarms, addAlarmHistorys);
                if (snmpPrivilegeChange) {
                    if (LogPrint.LogPing) {
                        logger.info("-------------SnmpPrivilegeChange({})--------------\n\n", snmpPrivilegeChange);
                    }
                    // 赋值给原始值
                    dev.setSnmpPrivilege(pingHourExtension.getSnmpPrivilege());
                    // A device that becomes SNMP-inaccessible while still pinging has its
                    // interfaces reset like an offline device.
                    if ("inaccessible".equals(dev.getSnmpPrivilege())) {
                        offDevIdList.add(deviceId);
                    }
                }
            }
        }

        // All five keys are pre-filled with empty lists so the published object always has the
        // same shape; it is put into the cache on every run that reaches this point, even when
        // nothing changed.
        JSONObject alarmRsObject = new JSONObject();
        alarmRsObject.put("addAlarms", new ArrayList<>());
        alarmRsObject.put("updateAlarms", new ArrayList<>());
        alarmRsObject.put("addAlarmHistory", new ArrayList<>());
        alarmRsObject.put("deleteAlarmIds", new ArrayList<>());
        alarmRsObject.put("alarms", new ArrayList<>());


        if (!Utils.isEmpty(addAlarms)) {
            alarmRsObject.put("addAlarms", addAlarms);
        }
        if (!Utils.isEmpty(updateAlarms)) {
            alarmRsObject.put("updateAlarms", updateAlarms);
        }
        if (!Utils.isEmpty(addAlarmHistorys)) {
            alarmRsObject.put("addAlarmHistory", addAlarmHistorys);
        }
        if (!Utils.isEmpty(delAlarms)) {
            // Deleted alarms are published only by id.
            List<String> collect = delAlarms.stream().map(Alarm::getId).collect(Collectors.toList());
            alarmRsObject.put("deleteAlarmIds", collect);
        }

        coreServerCacheService.putAlarmRsData(alarmRsObject);


        // Response-time alarms are evaluated after the SNMP alarm data has been put into the
        // cache.
        if (!Utils.isEmpty(alarmParams)) {
            coreServerAlarmService.generateGeneralMonitorAlarms(alarmParams);
        }
        // 给离线设备的所有接口置为Unknown 状态
        markPortStatusUnknown(offDevIdList, timestampDate);
        // 处理数据
        List<Object> addData = new ArrayList<>();
        // 设置修改数据
        JSONObject deviceJsOn = new JSONObject();
        // Device updates and ping records travel together as one element under the PING category.
        deviceJsOn.put("devices", updateDevices);
        deviceJsOn.put("values", pingHours);
        addData.add(deviceJsOn);
        coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.PING.getValue(), addData);

        // The count is taken after invalid entries were removed but includes results whose device
        // was not found; e.g. 5 results, one with an empty id and one unknown device, report "4
        // Ping".
        getJob().setRunStatus(pingHourExtensions.size() + " Ping");
        return true;
    }

    /**
     * @Description: 设备恢复在线时，向所属网络的探针下发立即监测任务
     */
    private void triggerImmediateDeviceMonitor(Device device) {
        // Only the probeId column of the device's network is loaded; without a network no task is
        // sent.
        Network network = networkDBService.queryById(device.getNetworkId(), Lists.newArrayList("probeId"));
        if (network == null) {
            return;
        }
        // The task targets the network's probe, carries the device id as context and is created
        // already in RUN status before being handed to the monitor service.
        Task task = TaskUtils.buildTask("0", network.getProbeId());
        task.setContext(device.getId());
        task.setTaskType("immediately_device_monitor");
        task.setTaskStatus(TaskStatus.RUN.getValue());
        coreServerMonitorService.handleImmediatelyMonitorNorthJob(device.getId(), task);
    }

    /**
     * @Description: 处理设备的SNMP权限变更，生成、更新或解除对应告警
     */
    private boolean handleSnmpPrivilegeChange(Device device, PingHourExtension pingHourExtension, List<Alarm> addAlarms,
                                              List<Alarm> updateAlarms, List<Alarm> delAlarms, List<AlarmHistory> addAlarmHistorys) {
        // The caller only checks for null, so an empty privilege string is stopped here and
        // reports no change.
        if (Utils.isEmpty(pingHourExtension.getSnmpPrivilege())) {
            return false;
        }
        // 上次的协议权限
        String lastStatus = device.getSnmpPrivilege();
        // Privilege levels are compared as plain strings; the message texts below are later
        // matched by substring, so changing their wording changes which alarms get relieved or
        // updated.
        String readOnly = "read-only";
        String readWrite = "read-write";
        String inaccessible = "inaccessible";
        String snmpPrivilegeChange = "SNMP Privilege Change";
        String changeMsg1 = "The SNMP privilege changed from read-write to read-only.";
        String changeMsg2 = "The SNMP privilege changed from read-write to inaccessible.";
        String changeMsg3 = "The SNMP privilege changed from read-only to inaccessible.";
        String msg1 = "The SNMP privilege was restored to read-write.";
        String msg2 = "The SNMP privilege was restored to read-only.";
        // 如果库里没有的话，直接使用本次的值
        if (Utils.isEmpty(device.getSnmpPrivilege())) {
            // When nothing is stored yet the new value is adopted here, so status equals newStatus
            // below and no new alarm can be created, yet the method still returns true.
            device.setSnmpPrivilege(pingHourExtension.getSnmpPrivilege());
        } else {
            // 两个值相等就不用往下执行了
            if (device.getSnmpPrivilege().equals(pingHourExtension.getSnmpPrivilege())) {
                return false;
            }
        }
        if (LogPrint.LogPing) {
            logger.info("-------------SnmpPrivilegeChange--------------");
            logger.info("[MonitorResult @ Ping] IP:{},DevPrivilege:{},SnmpPrivilege:{},Ping:{}", device.getIpAddr(), lastStatus, pingHourExtension.getSnmpPrivilege(),
                    Utils.obj2JsonStr(pingHourExtension));
        }
        // Alarm and event times use the current clock, not the batch timestamp used for the ping
        // records.
        Date createTime = new Date();
        String status = device.getSnmpPrivilege();
        String newStatus = pingHourExtension.getSnmpPrivilege();

        // 查询该设备最近的SNMP权限变更告警
        Alarm alarm = alarmDBService.queryLatelyByDeviceIdAndTemplateId(device.getId(), snmpPrivilegeChange);
        if (LogPrint.LogPing) {
            logger.info("[MonitorResult @ Ping] IP:{},Alram:{}", device.getIpAddr(), Utils.obj2JsonStr(alarm));
        }
        String msg = null;
        String eventInfo = "Detected that the device's SNMP privilege has changed to a lower level.";
        // Without an existing alarm only downgrades raise one: read-write to read-only, read-write
        // to inaccessible, or read-only to inaccessible; e.g. read-only to read-write sets no
        // message and adds nothing.
        if (alarm == null) {
            if (status.equals(readWrite) && newStatus.equals(readOnly)) {
                msg = changeMsg1;
            }
            if (status.equals(readWrite) && newStatus.equals(inaccessible)) {
                msg = changeMsg2;
            }
            if (status.equals(readOnly) && newStatus.equals(inaccessible)) {
                msg = changeMsg3;
            }
            if (msg != null) {
                // 不存在告警时，新建一条告警
                ArrayList<EventInfo> eventInfos = new ArrayList<>();
                EventInfo eventInfo1 = new EventInfo();
                eventInfo1.setValue("N/A");
                eventInfo1.setCreateTimetamp(createTime.getTime());

                // The event is always Critical, and the alarm's level and sort order are taken
                // from that event.
                Event event = new Event(Utils.getUUID(), "Critical", eventInfo, 0, eventInfos, createTime.getTime());
                String level = event.getLevel();
                List<Event> events = new ArrayList<Event>();
                events.add(event);
                Alarm alm = new Alarm(Utils.getUUID(), device.getId(), null, snmpPrivilegeChange, level, Utils.getLevelOrder(level),
                        snmpPrivilegeChange, msg, 0, 0, 0L, events, createTime, createTime);
                addAlarms.add(alm);
            }
            if (LogPrint.LogPing) {
                logger.info("[MonitorResult @ Ping] IP:{},Msg:{}", device.getIpAddr(), msg);
            }
        }

        // 如果alarm不为null；
        if (alarm != null) {
            String newMsg = null;
            // 由最新的权限决定解除或更新告警
            String lastMsg = alarm.getMessage();
            // Any return to read-write relieves an alarm that recorded a drop from read-write or
            // read-only; e.g. message "from read-write to inaccessible" with new read-write
            // relieves it with msg1.
            if (newStatus.equals(readWrite) && (lastMsg.contains("from read-write") || lastMsg.contains("from read-only"))) {
                msg = msg1;
            }
            // Back at read-only, an alarm that started from read-only is relieved, while one that
            // started from read-write is rewritten as a read-write to read-only drop.
            if (newStatus.equals(readOnly)) {
                if (lastMsg.contains("from read-only")) {
                    msg = msg2;
                }
                if (lastMsg.contains("from read-write")) {
                    newMsg = changeMsg1;
                }
            }
            // A further drop from read-only to inaccessible rewrites the existing alarm instead of
            // creating a second one; e.g. "from read-write to read-only" becomes "from read-write
            // to inaccessible".
            if (newStatus.equals(inaccessible) && lastMsg.contains("to read-only")) {
                newMsg = changeMsg2;
            }

            if (msg != null) {
                // 说明是解除，产生解除的历史记录和删除掉现在的数据
                AlarmJobUtils.reliefAlarm(alarm, msg, null, delAlarms, addAlarmHistorys);
            }
            if (newMsg != null) {
                // 如果是修改，更新下最近修改时间和最后一次异常信息值
                alarm.setMessage(newMsg);
                alarm.setUpdateTime(createTime);
                updateAlarms.add(alarm);
                if (LogPrint.LogPing) {
                    logger.info("[MonitorResult @ Ping] IP:{},Msg:{},updateLastMsg:{}", device.getIpAddr(), lastMsg, newMsg);
                }
            }
        }
        // Returns true whenever the privilege differs from the stored one or none was stored,
        // whether or not any alarm list changed.
        return true;
    }

    /**
     * @Description: 将离线设备的所有接口状态置为Unknown
     */
    private void markPortStatusUnknown(List<String> offlineDevIds, Date createTime) {
        // Nothing is written or cached when no device went offline or became inaccessible.
        if (Utils.isEmpty(offlineDevIds)) {
            return;
        }
        // 更新数据
        interfaceDBService.setInterfaceUnknown(offlineDevIds);
        List<PortStatus> portStatuses = new ArrayList<>();
        for (String offlineDevId : offlineDevIds) {
            List<Interface> interfaces = interfaceDBService.queryBaseInfoByDevId(offlineDevId);
            if (Utils.isEmpty(interfaces)) {
                continue;
            }
            for (Interface inter : interfaces) {
                PortStatus portStatus = new PortStatus();
                // Every port record gets the batch timestamp passed in, matching the ping records
                // of the same run.
                portStatus.setCreateTime(createTime);
                portStatus.setDeviceId(inter.getDeviceId());
                portStatus.setIfIndex(Integer.valueOf(inter.getIndex()));
                portStatus.setStatus("Unknown");
                portStatuses.add(portStatus);
            }
        }
        // 放入缓存
        if (!Utils.isEmpty(portStatuses)) {
            List<Object> addLists = new ArrayList<>();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("portStatuses", portStatuses);
            addLists.add(jsonObject);
            coreServerCacheService.putMonitorResultData("PortStatus", addLists);
        }

    }

    /**
     * Nothing runs after handle(), whatever its result.
     */
    @Override
    public void postHandle(Boolean ok) {

    }


    /**
     * Plain accessors used to inject the collaborators; they hold no logic and must be called
     * before the job runs.
     */
    public AlarmDBService getAlarmDBService() {
        return alarmDBService;
    }

    public void setAlarmDBService(AlarmDBService alarmDBService) {
        this.alarmDBService = alarmDBService;
    }

    public AlarmHistoryDBService getAlarmHistoryDBService() {
        return alarmHistoryDBService;
    }

    public void setAlarmHistoryDBService(AlarmHistoryDBService alarmHistoryDBService) {
        this.alarmHistoryDBService = alarmHistoryDBService;
    }

    public CoreServerCacheService getCoreServerCacheService() {
        return coreServerCacheService;
    }

    public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
        this.coreServerCacheService = coreServerCacheService;
    }

    public CoreServerAlarmService getCoreServerAlarmService() {
        return coreServerAlarmService;
    }

    public void setCoreServerAlarmService(CoreServerAlarmService coreServerAlarmService) {
        this.coreServerAlarmService = coreServerAlarmService;
    }

    public PingHourDBService getPingHourDBService() {
        return pingHourDBService;
    }

    public void setPingHourDBService(PingHourDBService pingHourDBService) {
        this.pingHourDBService = pingHourDBService;
    }

    public DeviceDBService getDeviceDBService() {
        return deviceDBService;
    }

    public void setDeviceDBService(DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }

    public OnlineStatisticsHourDBService getOnlineStatisticsHourDBService() {
        return onlineStatisticsHourDBService;
    }

    public void setOnlineStatisticsHourDBService(OnlineStatisticsHourDBService onlineStatisticsHourDBService) {
        this.onlineStatisticsHourDBService = onlineStatisticsHourDBService;
    }

    public NetworkDBService getNetworkDBService() {
        return networkDBService;
    }

    public void setNetworkDBService(NetworkDBService networkDBService) {
        this.networkDBService = networkDBService;
    }

    public CoreServerCommonService getCoreServerCommonService() {
        return coreServerCommonService;
    }

    public void setCoreServerCommonService(CoreServerCommonService coreServerCommonService) {
        this.coreServerCommonService = coreServerCommonService;
    }

    public InterfaceDBService getInterfaceDBService() {
        return interfaceDBService;
    }

    public void setInterfaceDBService(InterfaceDBService interfaceDBService) {
        this.interfaceDBService = interfaceDBService;
    }

    public PortStatusDBService getPortStatusDBService() {
        return portStatusDBService;
    }

    public void setPortStatusDBService(PortStatusDBService portStatusDBService) {
        this.portStatusDBService = portStatusDBService;
    }

    public CoreServerMonitorService getCoreServerMonitorService() {
        return coreServerMonitorService;
    }

    public void setCoreServerMonitorService(CoreServerMonitorService coreServerMonitorService) {
        this.coreServerMonitorService = coreServerMonitorService;
    }
}
