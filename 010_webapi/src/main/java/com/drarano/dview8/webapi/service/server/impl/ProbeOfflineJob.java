/*
 * Marks a batch of probes offline and pushes that state down to the devices in their networks.
 * handle updates the probes' status first, reloads them, and for each probe writes a system log
 * entry, collects its network ids and loads the devices of those networks. markOfflineDevices sets
 * those devices, their interfaces and their port statuses to Unknown, and also changes the loaded
 * Device objects in place. generateProbeOfflineAlarms relies on that in-place change when it
 * filters devices. For each device it reads the response-time alarm setting, replaces it with the
 * referenced batch setting, and skips the device while a curb schedule is active. It queues new
 * and changed alarms and writes them in two batch calls per probe.
 */
package com.drarano.dview8.webapi.service.server.impl;

import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmItem;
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
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.MonitorBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.log.SystemLogDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.schedule.ScheduleRangeDBService;
import com.drarano.dview8.database.service.statistics.PortStatusDBService;
import com.drarano.dview8.webapi.utils.LogPrint;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * core 离线 job.
 *
 */
@Component
public class ProbeOfflineJob {
    private static final Logger logger = LoggerFactory.getLogger(ProbeOfflineJob.class);

    @Autowired
    private ProbeDBService probeDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private AlarmDBService alarmDBService;

    @Autowired
    private SystemLogDBService systemLogDBService;

    @Autowired
    private InterfaceDBService interfaceDBService;

    @Autowired
    private PortStatusDBService portStatusDBService;

    @Autowired
    private DeviceAlarmSettingDBService deviceAlarmSettingDBService;

    @Autowired
    private MonitorBatchAlarmSettingDBService monitorBatchAlarmSettingDBService;

    @Autowired
    private ScheduleRangeDBService scheduleRangeDBService;

    /**
     * Returns false only when none of the ids resolves to a probe after the offline update;
     * otherwise it returns true, even when a probe has no networks or no qualifying devices.
     * offlineProbe runs before queryByIds, so the status update is issued for every id passed in.
     */
    public Boolean handle(List<String> probeIdList) {
        if (LogPrint.logCoreOffline) {
            logger.info("[ProbeOffline] probeIds:{}", String.join(",", probeIdList));
        }

        // 更新core状态
        probeDBService.offlineProbe(probeIdList);

        // 查询core对象
        List<Probe> probeList = probeDBService.queryByIds(probeIdList);
        if (Utils.isEmpty(probeList)) {
            return false;
        }

        // 插入数据库离线日志
        for (Probe probe : probeList) {
            String probeId = probe.getProbeId();
            // t first holds the start time and is later reused as the elapsed milliseconds. For
            // example, a probe that takes 4000 ms is logged even when the logCoreOffline flag is
            // off, because of the 3000 ms threshold.
            long t = System.currentTimeMillis();
            // A failed log insert is caught here, so a logging error does not stop the device and
            // alarm handling for this probe or for the probes after it.
            try {
                systemLogDBService.insertSystemLog("Probe", "offline", probe.getIp(), "Server Offline");
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // core下面网络处理，离线告警
            List<Network> networkList = networkDBService.queryAllByProbeId(probeId, null);
            if (!Utils.isEmpty(networkList)) {
                List<String> networkIds = new ArrayList<>();
                for (Network network : networkList) {
                    networkIds.add(network.getNetworkId());
                }
                if (!Utils.isEmpty(networkIds)) {
                    // 属于该networks的设备
                    List<Device> list = deviceDBService.queryDeviceByNetworkIdsAndType(networkIds, null,
                                                                                       "1", new String[] {
                                    "deviceRunType", "status" });

                    // 设备处理，下面包括接口，计数器，等
                    markOfflineDevices(list);

                    // 告警处理
                    generateProbeOfflineAlarms(list);

                    if (LogPrint.logCoreOffline) {
                        logger.info("[ProbeOffline] Device offline and Generate alarm of probe offline(probeId: {},devices:{})",
                                    probeId, list.size());
                    }
                }
            }

            t = System.currentTimeMillis() - t;
            if (LogPrint.logCoreOffline || t > 3000) {
                logger.info("[ProbeOffline] time:{},probeId:{},networkSize:{}", t, probeId, networkList.size());
            }
        }

        return true;
    }

    /**
     * 设备，包括下面的设备接口统计信息
     *
     * @param deviceList
     */
    private void markOfflineDevices(List<Device> deviceList) {
        // 设备Unknown
        List<String> unknownDeviceIds = updateDeviceStatusUnknown(deviceList);
        // Interfaces and port statuses are reset for every returned id, including devices that
        // were already Unknown, because the returned list holds all ids and not only the changed
        // ones.
        if (!Utils.isEmpty(unknownDeviceIds)) {
            // 接口Unknown
            interfaceDBService.setInterfaceUnknown(unknownDeviceIds);
            // 端口状态也统一设置为Unknown
            portStatusDBService.setPortStatusByDeviceIds(unknownDeviceIds, "Unknown",
                                                         "core_offline");
        }
    }

    /**
     * Returns the id of every given device but persists only the devices whose status is not yet
     * Unknown. It builds minimal Device objects with just the id, status and updateTime, and
     * passes those two field names so only they are written. Example: three devices with one
     * already Unknown gives three ids and two updated rows. A null or empty list gives an empty
     * list and no database call.
     */
    private List<String> updateDeviceStatusUnknown(List<Device> deviceList) {
        List<String> devIds = new ArrayList<>();
        if (Utils.isEmpty(deviceList)) {
            return devIds;
        }
        // One Date is shared, so every device changed in this call gets the same updateTime.
        Date date = new Date();
        List<Device> devices = new ArrayList<>();
        Device device;
        for (Device devInfo : deviceList) {
            String id = devInfo.getId();
            devIds.add(id);
            if (DeviceStatusEnum.UNKNOWN.getValue() != devInfo.getStatus()) {
                device = new Device();
                device.setStatus(DeviceStatusEnum.UNKNOWN.getValue());
                device.setId(id);
                device.setUpdateTime(date);
                devices.add(device);
                // Setting the caller's object as well lets the alarm step see Unknown without
                // reloading the device.
                devInfo.setStatus(DeviceStatusEnum.UNKNOWN.getValue());
            }
        }
        // Skips the database call when every device was already Unknown.
        if (!Utils.isEmpty(devices)) {
            deviceDBService.updateDevices(devices, new String[]{"status", "updateTime"});
        }
        return devIds;
    }

    /**
     * 为离线core下的设备生成离线告警
     *
     * @param deviceList  devices
     */
    private void generateProbeOfflineAlarms(List<Device> deviceList) {
        if (Utils.isEmpty(deviceList)) {
            return;
        }

        // One timestamp is used for every event created in this run. levelOrder stays 0 for every
        // Event, while the alarm's own order comes from the level string in addOrUpdateAlarm.
        Date time = new Date();
        int levelOrder = 0;
        // Alarms are collected for all devices of the probe and written once after the loop, new
        // ones before changed ones.
        ArrayList<Alarm> addAlarms = new ArrayList<>();
        ArrayList<Alarm> modifyAlarms = new ArrayList<>();
        for (Device device : deviceList) {
            // Only run type "1" devices whose status is Unknown qualify. markOfflineDevices has
            // already set the loaded objects to Unknown, so every device it reset is included.
            if (device == null || !"1".equalsIgnoreCase(device.getDeviceRunType()) ||
                    DeviceStatusEnum.UNKNOWN.getValue() != device.getStatus()) {
                continue;
            }

            // 告警设置中响应时间的告警设置
            MonitorAlarmSetting monitorAlarmSetting = queryMonitorAlarmSetting(device.getId(),
                                                                               MonitorCategoryEnum.RESPONSE_TIME.getValue());

            // 设备未开启告警，就跳过
            if (null == monitorAlarmSetting || null == monitorAlarmSetting.getIsOpen() || !monitorAlarmSetting.getIsOpen() ||
                    Utils.isEmpty(monitorAlarmSetting.getBatchSettingId())) {
                continue;
            }

            // 查询批量告警设置
            MonitorBatchAlarmSetting batchSetting = monitorBatchAlarmSettingDBService.queryById(monitorAlarmSetting.getBatchSettingId());
            // From here on, the batch setting's embedded alarm setting replaces the device-level
            // one, so the rule items and curb schedules come from the batch.
            if (null == batchSetting || null == batchSetting.getAlarmSetting()) {
                continue;
            }

            // 使用批量生效中的告警设置的规则条目
            monitorAlarmSetting = batchSetting.getAlarmSetting();

            // isLimit becomes true as soon as any referenced schedule range contains the current
            // time according to ScheduleUtils.checkReachRangeTime. Null entries are ignored, and
            // the first match ends the scan.
            boolean isLimit = false;
            List<String> curbScheduleIds = monitorAlarmSetting.getCurbScheduleIds();
            if (!Utils.isEmpty(curbScheduleIds)) {
                // 有的话查询下排程，判断当前是否处于排程的阻止生成告警之间
                List<ScheduleRange> scheduleList = scheduleRangeDBService.queryByIds(curbScheduleIds);
                if (!Utils.isEmpty(scheduleList)) {
                    for (ScheduleRange scheduleRange : scheduleList) {
                        if (null == scheduleRange) {
                            continue;
                        }

                        if (ScheduleUtils.checkReachRangeTime(scheduleRange)) {
                            // 如果处于此时，就不告警了
                            isLimit = true;
                            break;
                        }
                    }
                }
            }

            // 生成一个事件，通知事件生成告警
            List<EventInfo> eventInfo = new ArrayList<>();
            // The event info is built even when isLimit is true; only the call to addOrUpdateAlarm
            // is skipped. Each event gets a fresh UUID, level "Critical", message "Probe Offline"
            // and one info with value "N/A".
            EventInfo event = new EventInfo();
            event.setValue("N/A");
            event.setCreateTimetamp(time.getTime());
            eventInfo.add(event);
            if (!isLimit) {
                addOrUpdateAlarm(monitorAlarmSetting,
                                 new Event(Utils.getUUID(), "Critical", "Probe Offline", levelOrder, eventInfo, time.getTime()),
                                 device, addAlarms, modifyAlarms);
            }
        }

        // 修改告警信息
        alarmDBService.addAlarms(addAlarms);
        // Both calls run even when the lists are empty, for example when every device was filtered
        // out.
        alarmDBService.modifyAlarms(modifyAlarms);
    }

    /**
     * 生成或更新设备告警
     *  @param alarmSetting 告警设置
     * @param event        通知事件
     * @param device       设备对象
     * @param addAlarms
     * @param modifyAlarms
     */
    private void addOrUpdateAlarm(MonitorAlarmSetting alarmSetting, Event event, Device device,
                                  List<Alarm> addAlarms, List<Alarm> modifyAlarms) {
        // An alarm is identified by the device id and the rule item id of the first alarm item,
        // and the most recent one for that pair is looked up. If there is none, a new alarm whose
        // only event is this one goes to addAlarms. Otherwise it goes to modifyAlarms with the
        // message overwritten: a higher level order appends the event and raises the level, an
        // equal order merges infos, and a lower order leaves the events unchanged.
        if (alarmSetting == null || event == null || device == null || Utils.isEmpty(alarmSetting.getAlarmItems())) {
            return;
        }
        String deviceId = device.getId();
        // Only the first alarm item is used, and it is cast because the list's element type is not
        // declared as MonitorAlarmItem.
        String ruleItemId = ((MonitorAlarmItem) alarmSetting.getAlarmItems().get(0)).getRuleItemId();
        String eventLevel = event.getLevel();
        String eventMsg = event.getMessage();
        String categoryId = alarmSetting.getCategoryId();

        Date curTime = new Date();
        Alarm alarm = this.alarmDBService.queryLatelyByDeviceIdAndTemplateId(deviceId, ruleItemId);
        if (alarm == null) {
            List<Event> events = new ArrayList<>();
            events.add(event);
            // The level order here comes from Utils.getLevelOrder on the level string, not from
            // the levelOrder stored in the Event.
            alarm = new Alarm(Utils.getUUID(), deviceId, null, ruleItemId, eventLevel,
                              Utils.getLevelOrder(eventLevel), categoryId, eventMsg, 0, 0, 0L, events, curTime,
                              curTime);
            addAlarms.add(alarm);
        } else {
            List<Event> events = alarm.getEvents();
            if (Utils.getLevelOrder(eventLevel) > alarm.getLevelOrder()) {
                events.add(event);
                alarm.setLevel(eventLevel);
                alarm.setLevelOrder(Utils.getLevelOrder(eventLevel));
                alarm.setEvents(events);
            } else if (Utils.getLevelOrder(eventLevel) == alarm.getLevelOrder()) {
                for (Event event1 : events) {
                    if (event1.getLevel().equalsIgnoreCase(eventLevel)) {
                        event1.getInfos().addAll(event.getInfos());
                    }
                }
            }

            alarm.setMessage(eventMsg);
            modifyAlarms.add(alarm);
        }
    }

    /**
     * 根据设备id和类型id查询设备监控设置
     *
     * @param deviceId   设备id
     * @param categoryId 监控类型id
     * @return
     */
    private MonitorAlarmSetting queryMonitorAlarmSetting(String deviceId, String categoryId) {
        // Returns the first monitor setting whose category id equals the given one. It returns
        // null for an empty id, for a device with no alarm settings, or when no category matches.
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(categoryId)) {
            return null;
        }

        DeviceAlarmSetting deviceAlarmSetting = deviceAlarmSettingDBService.queryByDeviceId(deviceId, new String[]{});
        if (null == deviceAlarmSetting || Utils.isEmpty(deviceAlarmSetting.getMonitorAlarmSettings())) {
            return null;
        }

        // The double cast goes through a raw List so the stored list can be treated as
        // MonitorAlarmSetting elements.
        List<MonitorAlarmSetting> monitorAlarmSettings = (List<MonitorAlarmSetting>) (List) deviceAlarmSetting.getMonitorAlarmSettings();
        for (MonitorAlarmSetting monitorAlarmSetting : monitorAlarmSettings) {
            if (categoryId.equals(monitorAlarmSetting.getCategoryId())) {
                return monitorAlarmSetting;
            }
        }

        return null;
    }
}
