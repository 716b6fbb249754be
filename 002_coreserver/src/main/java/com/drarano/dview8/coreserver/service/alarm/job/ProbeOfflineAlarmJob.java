/*
 * Raises response-time alarms for the devices behind a probe, given a job payload that holds a
 * probe id and its network ids. For each device with run type "1" in those networks, handle checks
 * that the probe exists, looks up the device's response-time monitor template, and builds a ping
 * sample with response time 0. It queues that sample as a general alarm parameter and marks the
 * device status UNKNOWN. It then writes the interface and device changes and hands the queued
 * parameters to CoreServerAlarmService in one call. A separate public method,
 * statisticsEachStatusCnt, counts devices per network by status and upserts one
 * OnlineStatisticsHour row per network.
 */
package com.drarano.dview8.coreserver.service.alarm.job;

import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.OnlineStatisticsHour;
import com.drarano.dview8.common.model.monitor.PingHour;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.ProbeRelational;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsHourDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProbeOfflineAlarmJob extends CoreServerJob<ProbeRelational, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(ProbeOfflineAlarmJob.class);

    /**
     * Each DB and alarm service is set through the setters below, and the job needs them in place
     * before handle or statisticsEachStatusCnt runs.
     */
    private NetworkDBService networkDBService;
    private DeviceDBService deviceDBService;
    private OnlineStatisticsHourDBService onlineStatisticsHourDBService;
    private ProbeDBService probeDBService;

    private InterfaceDBService interfaceDBService;
    private MonitorTemplateDBService monitorTemplateDBService;
    private DeviceTemplateDBService deviceTemplateDBService;

    private CoreServerAlarmService coreServerAlarmService;

    /**
     * No precondition is tested, so every job goes on to handle.
     */
    @Override
    public boolean check() {
        return true;
    }

    /**
     * Always returns TRUE; the outcome of the alarm work is not reflected in the result.
     */
    @Override
    public Boolean handle() {
        final ProbeRelational content = getJobContent();
        // With no probe id or no network ids there are no devices to look up, so the job ends
        // without touching the database.
        if (Utils.isEmpty(content.getProbeId()) || Utils.isEmpty(content.getNetworkIds())) {
            return Boolean.TRUE;
        }

        buildAlarmList(content);

        return Boolean.TRUE;
    }

    /**
     * Nothing to do after handle.
     */
    @Override
    public void postHandle(Boolean params) {
        return;
    }

    /**
     * Delegates to checkProbeOffline and collects any non-null alarm; handle does not use the
     * returned list.
     */
    private List<Alarm> buildAlarmList(final ProbeRelational prd) {
        final List<Alarm> alarmList = new ArrayList<>();

        Alarm alarm = checkProbeOffline(prd);
        if (null != alarm) {
            alarmList.add(alarm);
        }

        return alarmList;
    }

    /**
     * Does its work through side effects: device and interface updates plus general alarms sent to
     * the alarm service.
     */
    private Alarm checkProbeOffline(final ProbeRelational prd) {
        Alarm probeOfflineAlarm = null;
        String probeId = prd.getProbeId();

        // An unknown probe id stops processing before any device is read or changed.
        if (null == probeDBService.queryProbeByIdUndressed(probeId)) {
            return probeOfflineAlarm;
        }

        final Date now = new Date();
        List<String> netIds = prd.getNetworkIds();
        // First resolves device ids for the networks and run type, then loads the full devices;
        // the id list is reused below for the interface update.
        List<String> devIds = deviceDBService.queryByNetworkIdsAndRunType(netIds, "1");
        List<Device> deviceList = deviceDBService.queryDeviceInIds(devIds);
        if (Utils.isEmpty(deviceList)) {
            return probeOfflineAlarm;
        }

        List<GeneralAlarmParam> params = new ArrayList<>();

        // One PingHour object is shared by all devices; only its ping id and device id are reset
        // per device, while the creation time and zero response time stay fixed for the run.
        PingHour ph = new PingHour();
        ph.setCreateTime(now);
        ph.setResponseTime((double) 0);

        DeviceTemplate deviceTemplate = null;
        List<String> mtIds = null;
        List<MonitorTemplate> mtList = null;

        String devId = null;
        String dtId = null;
        MonitorTemplate ptMtl = null;

        for (Device dev : deviceList) {
            if (dev == null) {
                continue;
            }

            // 只处理运行类型为 "1" 的设备
            if (!"1".equalsIgnoreCase(dev.getDeviceRunType())) {
                continue;
            }

            devId = dev.getId();
            dtId = dev.getDeviceTemId();
            deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(dtId);
            if (deviceTemplate == null) {
                logger.error("Not found the device template for the device(device id: {})", devId);
                continue;
            }

            mtIds = deviceTemplate.getMonitorTemplateIds();
            if (Utils.isEmpty(mtIds)) {
                logger.error("Not config any monitor templates for the device template(device template id : {})", dtId);
                continue;
            }

            mtList = monitorTemplateDBService.queryMonitorTemplateIn(mtIds);
            if (Utils.isEmpty(mtList)) {
                logger.error("Invalid monitor templates for ids(ids: {})", mtIds);
                continue;
            }

            // Reset so that a template found for the previous device is not applied to this one.
            ptMtl = null;
            for (MonitorTemplate mt : mtList) {
                if (mt == null) {
                    continue;
                }

                // Takes the first template whose category matches RESPONSE_TIME; devices with none
                // are skipped and keep their current status.
                if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(mt.getMonitorCategoryId())) {
                    ptMtl = mt;

                    break;
                }
            }

            if (null == ptMtl) {
                continue;
            }
            // A fresh id per device keeps each converted sample distinct even though the same
            // object is reused.
            ph.setPingId(Utils.getUUID());
            ph.setDeviceId(devId);

            List<Map<String, Object>> values = new ArrayList<>();
            values.add(StringUtils.bean2Map(ph));

            GeneralAlarmParam generalAlarmParam = new GeneralAlarmParam();
            generalAlarmParam.setDeviceId(devId);
            generalAlarmParam.setTemplateId(ptMtl.getMonitorTemId());
            // All alarm parameters in one run share the same timestamp taken at the start of the
            // check.
            generalAlarmParam.setCreateTimestamp(now.getTime());
            generalAlarmParam.setValues(values);

            params.add(generalAlarmParam);
            //更新设备为未知
            if(DeviceStatusEnum.UNKNOWN.getValue() != dev.getStatus()) {
                dev.setStatus(DeviceStatusEnum.UNKNOWN.getValue());
                dev.setUpdateTime(now);
            }
        }
        //同步更新这些设备下的接口
        interfaceDBService.modifyByDeviceIds(devIds);
        // Writes back the whole list, including devices skipped in the loop, which were not
        // modified; the interface update before it uses every id from the network query, skipped
        // devices included.
        deviceDBService.updateDevices(deviceList);
        // The alarm service is called only when at least one device had a response-time template.
        if (!Utils.isEmpty(params)) {
            coreServerAlarmService.generateGeneralMonitorAlarms(params);
        }

        return probeOfflineAlarm;
    }

    /**
     * Builds one row per network from status counts of run-type "1" devices and saves them
     * together.
     */
    public void statisticsEachStatusCnt() {
        final Date now = new Date();

        final List<Network> networkList = networkDBService.queryAll();
        final List<OnlineStatisticsHour> hourList = Lists.newArrayList();

        // Every row in this run gets this same time value as its create time.
        Date flooringTime = Utils.floorMillis(now);

        for (final Network n : networkList) {

            final Map<Integer, Integer> mapCnt = deviceDBService.queryGroupCountByStatusAndNetworkId(n.getNetworkId(), "1");

            // Missing statuses count as 0; for example, counts {ONLINE: 5, OFFLINE: 2} give online
            // 5, offline 2, unknown 0, total 7.
            Integer onlineCnt = mapCnt.get(DeviceStatusEnum.ONLINE.getValue()) == null ? 0 : mapCnt.get(DeviceStatusEnum.ONLINE.getValue());
            Integer offlineCnt = mapCnt.get(DeviceStatusEnum.OFFLINE.getValue()) == null ? 0 : mapCnt.get(DeviceStatusEnum.OFFLINE.getValue());
            Integer unknownCnt = mapCnt.get(DeviceStatusEnum.UNKNOWN.getValue()) == null ? 0 : mapCnt.get(DeviceStatusEnum.UNKNOWN.getValue());
            // UNKNOWN devices add to the total but have no field of their own in the row, so total
            // minus online minus offline gives the unknown count.
            Integer totalCnt = onlineCnt + offlineCnt + unknownCnt;
            final OnlineStatisticsHour hour = new OnlineStatisticsHour(UUID.randomUUID().toString(), n.getNetworkId(), totalCnt, onlineCnt, offlineCnt, flooringTime);
            hourList.add(hour);
        }

        // Skips the database call when there are no networks.
        if (!Utils.isEmpty(hourList)) {
            onlineStatisticsHourDBService.upsertByNetIdAndCreateTime(hourList);
        }
    }

    /**
     * Accessors for the injected services; each setter replaces the instance used by later calls.
     */
    public NetworkDBService getNetworkDBService() {
        return networkDBService;
    }

    public void setNetworkDBService(NetworkDBService networkDBService) {
        this.networkDBService = networkDBService;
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

    public ProbeDBService getProbeDBService() {
        return probeDBService;
    }

    public void setProbeDBService(ProbeDBService probeDBService) {
        this.probeDBService = probeDBService;
    }

    public InterfaceDBService getInterfaceDBService() {
        return interfaceDBService;
    }

    public void setInterfaceDBService(InterfaceDBService interfaceDBService) {
        this.interfaceDBService = interfaceDBService;
    }

    public MonitorTemplateDBService getMonitorTemplateDBService() {
        return monitorTemplateDBService;
    }

    public void setMonitorTemplateDBService(MonitorTemplateDBService monitorTemplateDBService) {
        this.monitorTemplateDBService = monitorTemplateDBService;
    }

    public DeviceTemplateDBService getDeviceTemplateDBService() {
        return deviceTemplateDBService;
    }

    public void setDeviceTemplateDBService(DeviceTemplateDBService deviceTemplateDBService) {
        this.deviceTemplateDBService = deviceTemplateDBService;
    }

    public CoreServerAlarmService getCoreServerAlarmService() {
        return coreServerAlarmService;
    }

    public void setCoreServerAlarmService(CoreServerAlarmService coreServerAlarmService) {
        this.coreServerAlarmService = coreServerAlarmService;
    }

}
