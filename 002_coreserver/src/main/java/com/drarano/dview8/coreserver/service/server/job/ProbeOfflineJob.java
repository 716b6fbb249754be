/*
 * Handles a batch of probes that have gone offline. handle() marks the given probe ids offline,
 * reads those probes back and, for each one, writes a system log entry and walks its networks. A
 * network whose primary probe is this one and whose standby probe is usable is pushed to the
 * standby and reassigned to it. Devices of the remaining networks are set to UNKNOWN, along with
 * their interfaces and port statuses. Critical "Probe Offline" alarms are then added or updated
 * for devices that have an open response-time monitor and are not inside any curb schedule.
 */
package com.drarano.dview8.coreserver.service.server.job;

import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.model.event.EventInfo;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.alarm.job.NotificationGenerateUtils;
import com.drarano.dview8.coreserver.service.server.ServerService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.log.SystemLogDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.statistics.PortStatusDBService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each Spring lookup a new instance, so job content is not shared between
 * runs.
 */
@Component
@Scope("prototype")
public class ProbeOfflineJob extends CoreServerJob<List<String>,Boolean> {
    private static final Logger logger = LoggerFactory.getLogger(ProbeOfflineJob.class);

    @Autowired
    private ProbeDBService probeDBService;

    @Autowired
    private ServerService serverService;

    /**
     * Used for monitor alarm settings and batch settings, while scheduleCacheService, which has
     * the same type, is used for curb schedule ranges.
     */
    @Autowired
    private CoreServerCacheService alarmCacheService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private NetworkDBService networkDBService;
    @Autowired
    private CoreServerCacheService scheduleCacheService;

    @Autowired
    private AlarmDBService alarmDBService;

    @Autowired
    private NotificationGenerateUtils notificationUtils;
    @Autowired
    private SystemLogDBService systemLogDBService;

    @Autowired
    private InterfaceDBService interfaceDBService;
    @Autowired
    private PortStatusDBService portStatusDBService;

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        // The job content is the list of probe ids that went offline.
        List<String> probeIds = this.getJobContent();
        if (LogPrint.LogProbeInfo) logger.info("[ProbeOffline] probeIds:{}", String.join(",", probeIds));
        // 在此更改数据库数据
        probeDBService.offlineProbe(probeIds);
        List<Probe> probeList = probeDBService.queryByIds(probeIds);
        if (Utils.isEmpty(probeList)) {
            return false;
        }

        for (Probe probe : probeList) {
            String probeId = probe.getProbeId();
            long startTime = System.currentTimeMillis();
            // A failure to write the system log is printed and ignored, so the network handling
            // for that probe still runs.
            try {
                systemLogDBService.insertSystemLog("Probe", "offline", probe.getIp(), "Server Offline");
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            List<Network> discoveryInputList = networkDBService.queryAllByProbeId(probeId, null);
            if (!Utils.isEmpty(discoveryInputList)) {
                List<String> networkIds = new ArrayList<>();
                for (Network discoveryInput : discoveryInputList) {
                    // Failover happens only when this probe is the network's primary and the
                    // standby probe is usable. For example, a network with primary P1 and usable
                    // standby P2 is pushed to P2 and reassigned when P1 goes offline. If P2 later
                    // goes offline, the network is not moved, because P2 is not its primary, and
                    // its devices go UNKNOWN instead.
                    if (discoveryInput.getPrimaryProbeId().equals(probeId) && probeDBService.checkIsUseable(discoveryInput.getStandbyProbeId())) {
                        Probe standbyProbe = probeDBService.queryIsOnlineById(discoveryInput.getStandbyProbeId());
                        serverService.pushNetwork2Probe(discoveryInput, standbyProbe);
                        networkDBService.modifyProbeId(Lists.newArrayList(discoveryInput.getNetworkId()), standbyProbe.getProbeId());
                    } else {
                        networkIds.add(discoveryInput.getNetworkId());
                    }
                }
                if (!Utils.isEmpty(networkIds)) {
                    // 获取网络下的设备
                    List<Device> devices = deviceDBService.queryDeviceByNetworkIdsAndType(networkIds, null, "1", new String[]{"deviceRunType", "status"});
                    // 修改接口状态为 unknown
                    this.markInterfacesUnknown(devices);
                    // 生成探针断开的告警
                    this.generateProbeOfflineAlarms(devices);
                    if (LogPrint.LogProbeInfo)
                        logger.info("[ProbeOffline] Device offline and Generate alarm of probe offline(probeId: {},devices:{})", probeId, devices.size());
                }
            }

            // Elapsed time for one probe, logged when probe logging is enabled or the time exceeds
            // 3000 ms.
            long time = System.currentTimeMillis() - startTime;
            if (LogPrint.LogProbeInfo || time > 3000) {
                logger.info("[ProbeOffline] time:{},probeId:{},networkSize:{}", time, probeId, discoveryInputList.size());
            }

        }

        return true;
    }

    /**
     * Nothing is recorded after handle(), so no task row is updated for this job.
     */
    @Override
    public void postHandle(Boolean arg) {
    }


    private void markInterfacesUnknown(List<Device> devices) {
        // Interface and port statuses are changed for every device id returned, including devices
        // that were already UNKNOWN.
        List<String> devicesIds = updateDevicesUnknown(devices);

        if (!Utils.isEmpty(devicesIds)) {
            interfaceDBService.setInterfaceUnknown(devicesIds);

            portStatusDBService.setPortStatusByDeviceIds(devicesIds, "Unknown", "probe_offline");
        }

    }

    /**
     * Returns the ids of all the devices given. Only devices not already UNKNOWN get status
     * UNKNOWN, through one bulk update of status and updateTime, and an empty input returns an
     * empty list.
     */
    private List<String> updateDevicesUnknown(List<Device> devices) {

        List<String> ids = new ArrayList<>();

        if (Utils.isEmpty(devices)) {
            return ids;
        }
        Date updateTime = new Date();

        List<Device> unknownList = new ArrayList<>();
        for (Device device : devices) {
            String id = device.getId();
            ids.add(id);

            if (DeviceStatusEnum.UNKNOWN.getValue() == device.getStatus().intValue()) {
                continue;
            }

            // A sparse Device carrying only id, status and update time. The caller's list is
            // given the unknown status as well.
            device.setStatus(DeviceStatusEnum.UNKNOWN.getValue());
            Device update = new Device();
            update.setStatus(DeviceStatusEnum.UNKNOWN.getValue());
            update.setId(id);
            update.setUpdateTime(updateTime);

            unknownList.add(update);
        }

        if (!Utils.isEmpty(unknownList)) {
            deviceDBService.updateDevices(unknownList, new String[]{"status", "updateTime"});
        }

        return ids;
    }

    /**
     * 设备探针断开生成相应监控项的告警
     */
    private void generateProbeOfflineAlarms(List<Device> devices) {
        if (Utils.isEmpty(devices)) {
            return;
        }

        Date now = new Date();


        List<Alarm> add = new ArrayList<>();
        List<Alarm> update = new ArrayList<>();

        for (Device dev : devices) {
            if (dev == null) {
                continue;
            }

            // Devices whose run type is not "1" are skipped.
            if (!"1".equalsIgnoreCase(dev.getDeviceRunType())) {
                continue;
            }

            // 只对状态为未知的设备生成告警
            if (DeviceStatusEnum.UNKNOWN.getValue() != dev.getStatus().intValue()) {
                continue;
            }

            String deviceId = dev.getId();

            MonitorAlarmSetting monitorSetting;
            monitorSetting = alarmCacheService.getMonitorAlarmSetting(deviceId, MonitorCategoryEnum.RESPONSE_TIME.getValue());

            // The device needs an open response-time monitor that has a batch setting id. The
            // alarm rules used below come from that batch setting, not from the per-device
            // setting.
            if (monitorSetting == null || monitorSetting.getIsOpen() == null
                    || !monitorSetting.getIsOpen() || Utils.isEmpty(monitorSetting.getBatchSettingId())) {
                continue;
            }


            MonitorBatchAlarmSetting monitorBatchAlarmSetting = alarmCacheService.getMonitorBatchAlarmSetting(monitorSetting.getBatchSettingId());

            if (null == monitorBatchAlarmSetting || null == monitorBatchAlarmSetting.getAlarmSetting()) {
                continue;
            }

            MonitorAlarmSetting alarmSetting = monitorBatchAlarmSetting.getAlarmSetting();

            // 判断当前时间是否在静默时间范围
            boolean flag = false;
            List<String> curbScheduleIds = alarmSetting.getCurbScheduleIds();
            if (!Utils.isEmpty(curbScheduleIds)) {
                List<ScheduleRange> scheduleRanges = scheduleCacheService.getScheduleRanges(curbScheduleIds);
                if (!Utils.isEmpty(scheduleRanges)) {
                    for (ScheduleRange scheduleRange : scheduleRanges) {
                        if (scheduleRange != null) {
                            if (ScheduleUtils.checkReachRangeTime(scheduleRange)) {
                                flag = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (flag) {
                continue;
            }

            ArrayList<EventInfo> eventInfos = new ArrayList<>();

            EventInfo eventInfo = new EventInfo();
            eventInfo.setValue("N/A");
            eventInfo.setCreateTimetamp(now.getTime());

            // The event carries a fresh id, level "Critical", message "Probe Offline" and the
            // current time.
            Event event = new Event(Utils.getUUID(), "Critical", "Probe Offline", 0, eventInfos, now.getTime());

            createAlarm(alarmSetting, event, dev, add, update);
        }

        // Alarms are persisted in two batches after the loop. createAlarm only fills these lists
        // and does not save them.
        alarmDBService.addAlarms(add);
        alarmDBService.modifyAlarms(update);
    }

    /**
     * 根据监控告警设置新增或更新设备告警，并生成用户通知
     */
    public void createAlarm(MonitorAlarmSetting alarmSetting, Event event, Device device, List<Alarm> add, List<Alarm> update) {
        // Finds the device's latest alarm for the rule id of the first alarm item. If there is
        // none, a new alarm goes into add. Otherwise the stored alarm is changed in place and put
        // into update.
        if (alarmSetting == null || event == null || device == null || Utils.isEmpty(alarmSetting.getAlarmItems())) {
            return;
        }
        Alarm alarm = null;

        String deviceId = device.getId();
        String naHostTemplateId = alarmSetting.getAlarmItems().get(0).getRuleItemId();
        String naAlarmLevel = event.getLevel();
        String naSubject = event.getMessage();
        String naCategoryId = alarmSetting.getCategoryId();

        Date now = new Date();

        // 查询该设备在此告警模板下最近的告警
        Alarm alarmsDb = alarmDBService.queryLatelyByDeviceIdAndTemplateId(deviceId, naHostTemplateId);

        Alarm alarm1 = null;

        if (alarmsDb == null) {
            List<Event> events = new ArrayList<>();
            events.add(event);

            Alarm alarmAdd = new Alarm(Utils.getUUID(), deviceId, null, naHostTemplateId, naAlarmLevel, Utils.getLevelOrder(naAlarmLevel),
                    naCategoryId, naSubject, 0, 0, 0L, events, now, now);
            add.add(alarmAdd);
            alarm1 = alarmAdd;
        } else {
            alarm = alarmsDb;
            List<Event> eventList = alarm.getEvents();
            // If the event's level order is higher than the stored one, the event is appended and
            // the alarm is raised to that level. If it is equal, the event's infos are merged into
            // stored events of the same level. If it is lower, only the message changes.
            if (Utils.getLevelOrder(naAlarmLevel) > alarm.getLevelOrder()) {
                eventList.add(event);
                alarm.setLevel(naAlarmLevel);
                alarm.setLevelOrder(Utils.getLevelOrder(naAlarmLevel));
                alarm.setEvents(eventList);
            } else if (Utils.getLevelOrder(naAlarmLevel) == alarm.getLevelOrder()) {
                for (Event e : eventList) {
                    if (e.getLevel().equalsIgnoreCase(naAlarmLevel)) {
                        e.getInfos().addAll(event.getInfos());
                    }
                }
            }
            alarm.setMessage(naSubject);
            update.add(alarm);
            alarm1 = alarm;
        }

        // Either branch above has just added an element to add or update, so a "Monitor"
        // notification is generated for alarm1 on every call that gets past the first guard.
        if (!Utils.isEmpty(add) || !Utils.isEmpty(update)) {
            List<Alarm> notificationList = Lists.newArrayList();
            notificationList.add(alarm1);
            notificationUtils.generalUserNotification(notificationList, "Monitor");
        }
    }
}
