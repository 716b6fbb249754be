/*
 * Turns device lists, WMI credentials, device templates, trap forwarding rules and per-device
 * monitor settings into Task rows that a probe reads later. Each push method builds a payload
 * object and serialises it to JSON with Utils.obj2JsonStr. Most then hand it to createAndAddTask
 * with a task type string, which stores it with status WAIT_PROBE_HANDLE. pushTemplates2Probe can
 * also rewrite the stored monitor and alarm settings of the devices that use each template, and
 * refreshes the alarm setting cache. pushRealDeviceMonitors sends only settings that differ from
 * their expected open state and interval, and its task also carries execute, create and expire
 * times.
 */
package com.drarano.dview8.coreserver.service.common.impl;

import com.drarano.dview8.common.dto.template.DeviceTemplateDTO;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.credit.AccountCreditEx;
import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.device.BasicDevices;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.device.ManagedDevice;
import com.drarano.dview8.common.model.device.ManagedDevices;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;
import com.drarano.dview8.common.model.monitor.GeneralSettingBasic;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortSettingBasic;
import com.drarano.dview8.common.model.monitor.RealDeviceMonitor;
import com.drarano.dview8.common.model.monitor.RealDeviceMonitors;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.cache.TemplateCacheService;
import com.drarano.dview8.coreserver.service.common.TaskSendService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.device.DeviceCommonService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.settings.ForwardTrapDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskSendServiceImpl implements TaskSendService {
    private static final Logger logger = LoggerFactory.getLogger(TaskSendServiceImpl.class);

    /**
     * Only used to refresh alarm settings in the cache after applyTemplateSettingsToDevices has
     * written them to the database.
     */
    @Autowired
    private CoreServerCacheService cacheService;

    @Autowired
    private TaskDBService taskDBService;

    @Autowired
    private DeviceMonitorSettingDBService deviceMonitorSettingDBService;

    @Autowired
    private DeviceAlarmSettingDBService deviceAlarmSettingDBService;

    @Autowired
    private DeviceCommonService deviceCommonService;

    @Autowired
    private ForwardTrapDBService forwardTrapDBService;

    /**
     * Source of the device and monitor templates, used both to build template payloads and to map
     * monitor category ids back to monitor template ids.
     */
    @Autowired
    private TemplateCacheService templateCacheService;

    /**
     * Sends every stored trap forwarding setting to the probe as one "add-forward-traps" task, or
     * sends nothing when the query returns an empty result.
     */
    @Override
    public void pushForwardTrap2Probe(String probeId) {
        List<?> forwardTrapSettings = forwardTrapDBService.queryAll();
        if (!Utils.isEmpty(forwardTrapSettings)) {
            // Trap forwarding is not tied to a business, so the task gets an empty business id.
            createAndAddTask("add-forward-traps", probeId, "", Utils.obj2JsonStr(forwardTrapSettings));
        }
        if (LogPrint.LogSyncData) {
            logger.info("[{}] Finish pushing trap forward to probe(size: {})", probeId, forwardTrapSettings.size());
        }
    }

    /**
     * Wraps each device in a ManagedDevice that pairs a BasicDevice snapshot with the device's
     * credit, then sends the whole list as a single "add-managed-devices" task. A null or empty
     * list returns early without creating a task.
     */
    @Override
    public void pushManagedDevs2Probe(List<Device> devices, String businessId, String probeId) {
        if (Utils.isEmpty(devices)) {
            if (LogPrint.LogSyncData) {
                logger.info("[{}] No any managed devices need push to probe...", probeId);
            }
            return;
        }

        List<ManagedDevice> managedDeviceList = new ArrayList<>();
        ManagedDevices managedDevices = null;
        BasicDevice basicDevice = null;

        if (!Utils.isEmpty(devices)) {
            for (Device device : devices) {
                // The BasicDevice constructor takes eleven positional arguments; the same order is
                // used in pushRemovedManagedDevs2Probe, so a change to the constructor must be
                // applied in both places.
                basicDevice = new BasicDevice(device.getId(), device.getMacAddr(), device.getSiteName(),
                        device.getNetworkId(), device.getNetworkName(), device.getIpAddr(),
                        device.getDiscoveryStatus(), device.getInterfaceIps(), device.getSysObjectId(),
                        device.getDeviceTemId(), device.getDescription());

                ManagedDevice managedDevice = new ManagedDevice();
                managedDevice.setBasicDevice(basicDevice);
                managedDevice.setCredit(device.getCredit());

                managedDeviceList.add(managedDevice);
            }
        }

        managedDevices = new ManagedDevices();
        managedDevices.setDevices(managedDeviceList);
        createAndAddTask("add-managed-devices", probeId, businessId, Utils.obj2JsonStr(managedDevices));
        if (LogPrint.LogSyncData) {
            logger.info("[{}] Finish pushing managed devices to probe(size: {})", probeId, managedDeviceList.size());
        }
    }

    /**
     * Collects the WMI credential of each device into AccountCreditEx objects and sends them as
     * one "add-account-credit" task.
     */
    @Override
    public void pushWmiCredits2Probe(List<Device> devices, String businessId, String probeId) {
        if (Utils.isEmpty(devices)) {
            if (LogPrint.LogSyncData) {
                logger.info("[{}] No any Wmi Credits need push to probe..", probeId);
            }
            return;
        }

        List<AccountCreditEx> wmiCredits = new ArrayList<>();
        if (!Utils.isEmpty(devices)) {
            for (Device device : devices) {

                // Devices without a WMI credential are skipped. If every device is skipped, the
                // task is still created with an empty JSON array.
                if (device.getWmiCredit() == null) {
                    continue;
                }

                AccountCreditEx credit = new AccountCreditEx();

                BeanUtils.copyProperties(device.getWmiCredit(), credit);

                // deviceId and type are set after copyProperties, so a source property with the
                // same name cannot overwrite them.
                credit.setDeviceId(device.getId());
                credit.setType("WMI");
                wmiCredits.add(credit);
            }
        }

        createAndAddTask("add-account-credit", probeId, businessId, Utils.obj2JsonStr(wmiCredits));
        if (LogPrint.LogSyncData) {
            logger.info("[{}] Finish pushing Wmi Credits to probe(size: {})", probeId, wmiCredits.size());
        }
    }

    /**
     * Groups the devices by device template id, loads those templates from the cache, and creates
     * one "add-device-templates" task per template. Each task carries a one-element DTO list with
     * stripped copies of the template's monitor templates. When the optional first applySettings
     * flag is true, it also reapplies the template's monitor templates to the stored settings of
     * the devices in that group.
     */
    @Override
    public void pushTemplates2Probe(List<Device> devices, String businessId, String probeId, boolean... applySettings) {
        if (Utils.isEmpty(devices)) {
            if (LogPrint.LogSyncData) {
                logger.info("[{}] No any device templates need to push to probe...", probeId);
            }
            return;
        }
        Map<String, String> slavePoeTemplateIds = new HashMap<>();
        // A HashMultimap keeps each device id only once per template id, so duplicate devices in
        // the input do not cause duplicate setting updates.
        Multimap<String, String> deviceIdsByTemplateId = HashMultimap.create();
        Map<String, String> deviceTypeById = new HashMap<>();
        for (Device device : devices) {
            // A null device, or one missing an id or template id, is dropped here, so it gets
            // neither a template push nor a setting update.
            if (null == device || Utils.isEmpty(device.getId()) || Utils.isEmpty(device.getDeviceTemId())) {
                continue;
            }
            deviceIdsByTemplateId.put(device.getDeviceTemId(), device.getId());
            deviceTypeById.put(device.getId(), device.getDeviceType());
            DeviceExtInfo deviceExtInfo = device.getExtInfo();
            // When the device itself lacks PoE but its slave supports PoE, the slave PoE monitor
            // template is tied to the device's template id. Because the map is keyed by template
            // id, the last such device with a given template decides the extra id.
            if (deviceExtInfo != null && !deviceExtInfo.isSupportPOE() && deviceExtInfo.isSlaveSupportPoE()) {
                slavePoeTemplateIds.put(device.getDeviceTemId(), deviceExtInfo.getSlavePoEMonitorTemplateId());
            }
        }
        List<String> deviceTemIds = new ArrayList<>(deviceIdsByTemplateId.keySet());
        List<DeviceTemplate> deviceTemplates = templateCacheService.getDeviceTemplates(deviceTemIds);
        // A null or empty cache result is replaced with an empty list, so the loop and the final
        // log line still run.
        if (Utils.isEmpty(deviceTemplates)) {
            deviceTemplates = new ArrayList<>();
        }
        DeviceTemplateDTO deviceTemplateDTO = null;
        List<MonitorTemplate> monitorTemplateCopies = null;
        List<DeviceTemplateDTO> deviceTemplateDTOS = null;
        List<MonitorTemplate> monitorTemplates = null;
        MonitorTemplate monitorTemplateCopy = null;
        List<String> monitorTemplateIds = null;

        for (DeviceTemplate deviceTemplate : deviceTemplates) {
            if (null == deviceTemplate || Utils.isEmpty(deviceTemplate.getDeviceTemId())) {
                continue;
            }
            monitorTemplateIds = deviceTemplate.getMonitorTemplateIds();
            // The slave PoE monitor template id is appended to the template's monitor template id
            // list before the lookup. It is therefore both pushed to the probe and applied to
            // device settings.
            if (slavePoeTemplateIds.containsKey(deviceTemplate.getDeviceTemId())) {
                monitorTemplateIds.add(slavePoeTemplateIds.get(deviceTemplate.getDeviceTemId()));
            }
            monitorTemplates = templateCacheService.getMonitorTemplates(monitorTemplateIds);
            monitorTemplateCopies = new ArrayList<>();

            AssemblerUtils.getDeviceTemplateDtoAssembler().toDto(deviceTemplate);

            deviceTemplateDTO = AssemblerUtils.getDeviceTemplateDtoAssembler().toDto(deviceTemplate);


            if (!Utils.isEmpty(monitorTemplates)) {
                for (MonitorTemplate monitorTemplate : monitorTemplates) {
                    if (monitorTemplate == null || monitorTemplate.getMonitorItem() == null
                            || Utils.isEmpty(monitorTemplate.getMonitorTemId())) {
                        continue;
                    }

                    // A JSON round trip gives an independent copy, so clearing fields below leaves
                    // the MonitorTemplate objects returned by the cache unchanged.
                    monitorTemplateCopy = Utils.jsonStr2Obj(Utils.obj2JsonStr(monitorTemplate), MonitorTemplate.class);
                    monitorTemplateCopies.add(monitorTemplateCopy);
                    // The OID expression and the display and merge scripts are cleared only in the
                    // copy sent to the probe. The copy was already added to the list, so the
                    // cleared fields show up in the payload.
                    monitorTemplateCopy.getMonitorItem().setOidExpression(null);
                    monitorTemplateCopy.getMonitorItem().setDataDisplayScript(null);
                    monitorTemplateCopy.getMonitorItem().setDataMergeScript(null);
                }
            }

            deviceTemplateDTO.setMonitorTemplates(monitorTemplateCopies);

            deviceTemplateDTO.setPanelTemplateId(deviceTemplate.getPanelTemplateId());

            deviceTemplateDTOS = new ArrayList<>();
            deviceTemplateDTOS.add(deviceTemplateDTO);

            // One task per device template: five distinct template ids yield five tasks, each with
            // a single-element list.
            createAndAddTask("add-device-templates", probeId, businessId, Utils.obj2JsonStr(deviceTemplateDTOS));

            // applyTemplateSettingsToDevices gets the uncopied monitorTemplates, so it still sees
            // the scripts and expressions removed from the copies.
            if (null != applySettings && applySettings.length > 0 && applySettings[0]) {
                applyTemplateSettingsToDevices(deviceIdsByTemplateId.get(deviceTemplate.getDeviceTemId()), monitorTemplates, deviceTypeById);
            }
        }

        if (LogPrint.LogSyncData) {
            logger.info("[{}] Finish pushing device templates to probe(size: {})", probeId, deviceTemplates.size());
        }
    }

    /**
     * Reinitialises stored monitor and alarm settings for the given devices from the monitor
     * templates through deviceCommonService, then saves them in batches. Alarm settings are loaded
     * in one query, while monitor settings are read one device at a time. Devices without a stored
     * setting are skipped; no new setting is created for them.
     */
    private void applyTemplateSettingsToDevices(Collection<String> deviceIds, List<MonitorTemplate> monitorTemplates, Map<String, String> deviceTypes) {
        if (Utils.isEmpty(deviceIds)) {
            return;
        }
        DeviceMonitorSetting monitorSetting = null;
        List<DeviceMonitorSetting> monitorSettings = new ArrayList<>();
        DeviceAlarmSetting alarmSetting = null;
        List<DeviceAlarmSetting> alarmSettings = new ArrayList<>();

        //获取当前模板在使用该模板的设备下的配置
        List<DeviceAlarmSetting> dbAlarmSettings = deviceAlarmSettingDBService.queryByDeviceIds(Lists.newArrayList(deviceIds));
        Map<String, DeviceAlarmSetting> alarmSettingMap = Maps.newHashMap();
        if (!Utils.isEmpty(dbAlarmSettings)) {
            // If the query returns several alarm settings for one device, the last one read is the
            // one that gets updated.
            for (DeviceAlarmSetting das : dbAlarmSettings) {
                alarmSettingMap.put(das.getDeviceId(), das);
            }
        }
        for (String deviceId : deviceIds) {
            monitorSetting = deviceMonitorSettingDBService.queryByDeviceId(deviceId);
            if (null != monitorSetting) {
                deviceCommonService.initGeneralMonitorSettings(monitorSetting, monitorTemplates);
                monitorSettings.add(monitorSetting);
            }
            alarmSetting = alarmSettingMap.get(deviceId);
            if (null != alarmSetting) {
                // The device type comes from the map built in pushTemplates2Probe and may be null
                // if the device had no type.
                deviceCommonService.initMonitorAlarmSettings(alarmSetting, monitorTemplates, deviceTypes.get(deviceId));
                alarmSettings.add(alarmSetting);
            }
        }

        if (!Utils.isEmpty(monitorSettings)) {
            // Batch writes happen only when at least one setting was found, so no empty update is
            // issued.
            deviceMonitorSettingDBService.modfiesById(monitorSettings);
        }
        if (!Utils.isEmpty(alarmSettings)) {
            deviceAlarmSettingDBService.modfiesById(alarmSettings);
            // The cache is refreshed after the database write, so it matches what was stored.
            cacheService.putDeviceAlarmSettings(alarmSettings);
        }
    }


    /**
     * Like pushManagedDevs2Probe, but sends only BasicDevice snapshots with no credentials, as one
     * "remove-managed-devices" task.
     */
    @Override
    public void pushRemovedManagedDevs2Probe(List<Device> devices, String businessId, String probeId) {
        if (Utils.isEmpty(devices)) {
            if (LogPrint.LogSyncData) {
                logger.info("[{}] No any managed devices need push to probe...", probeId);
            }
            return;
        }

        List<BasicDevice> basicDeviceList = new ArrayList<>();
        BasicDevices basicDevicesPayload = null;

        if (!Utils.isEmpty(devices)) {
            for (Device device : devices) {
                basicDeviceList.add(new BasicDevice(device.getId(), device.getMacAddr(), device.getSiteName(),
                        device.getNetworkId(), device.getNetworkName(), device.getIpAddr(),
                        device.getDiscoveryStatus(), device.getInterfaceIps(), device.getSysObjectId(),
                        device.getDeviceTemId(), device.getDescription()));
            }
        }

        basicDevicesPayload = new BasicDevices();
        basicDevicesPayload.setDevices(basicDeviceList);
        createAndAddTask("remove-managed-devices", probeId, businessId, Utils.obj2JsonStr(basicDevicesPayload));
        if (LogPrint.LogSyncData) {
            logger.info("[{}] Finish pushing removed managed devices to probe(size: {})", probeId, basicDeviceList.size());
        }
    }

    @Override
    public void pushRealDeviceMonitors(List<Device> devices, String businessId, String probeId) {
        // An empty probe id also stops here, because this task is addressed only by probe id.
        if (Utils.isEmpty(devices) || Utils.isEmpty(probeId)) {
            if (LogPrint.LogSyncData) {
                logger.info("[{}] No any real device monitor setting need to push to probe...", probeId);
            }
            return;
        }
        // One timestamp serves as execute time, create time and the base of the expire time, so
        // all three agree.
        Date date = new Date();
        List<String> deviceIds = new ArrayList<String>();
        Map<String, String> deviceTemIdByDeviceId = new HashMap<>();

        for (Device device : devices) {
            deviceIds.add(device.getId());
            deviceTemIdByDeviceId.put(device.getId(), device.getDeviceTemId());
        }

        // Devices with no stored monitor setting contribute nothing; if none has one, no task is
        // created.
        List<DeviceMonitorSetting> monitorSettings = deviceMonitorSettingDBService.queryByDeviceIds(deviceIds);
        if (Utils.isEmpty(monitorSettings)) {
            return;
        }

        RealDeviceMonitors realDeviceMonitors = new RealDeviceMonitors();
        List<RealDeviceMonitor> realDeviceMonitorList = new ArrayList<>();
        realDeviceMonitors.setIsBatch(true);
        for (DeviceMonitorSetting monitorSetting : monitorSettings) {
            List<GeneralMonitorSetting> generalSettings = monitorSetting.getGeneralMonitorSettings();
            List<PortMonitorSetting> portSettings = monitorSetting.getPortMonitorSettings();

            // A setting with neither general nor port entries produces no RealDeviceMonitor.
            if (Utils.isEmpty(generalSettings) && Utils.isEmpty(portSettings)) {
                continue;
            }
            // Get real device monitor setting
            RealDeviceMonitor realDeviceMonitor = new RealDeviceMonitor();
            realDeviceMonitor.setDeviceId(monitorSetting.getDeviceId());
            fillGeneralSettings(realDeviceMonitor, generalSettings, deviceTemIdByDeviceId.get(monitorSetting.getDeviceId()));
            fillPortSettings(realDeviceMonitor, portSettings);

            // After filtering, a device whose entries were all expected values (or that
            // fillGeneralSettings left untouched) is omitted.
            if (Utils.isEmpty(realDeviceMonitor.getGeneralSettings()) && Utils.isEmpty(realDeviceMonitor.getPortSettings())) {
                continue;
            }
            realDeviceMonitorList.add(realDeviceMonitor);
        }

        if (Utils.isEmpty(realDeviceMonitorList)) {
            return;
        }
        realDeviceMonitors.setMonitors(realDeviceMonitorList);
        // Built with TaskUtils.buildTask rather than createAndAddTask, because this task also
        // needs the execute, create and expire times set below.
        Task task = TaskUtils.buildTask("update-real-device-monitors", probeId);
        task.setContext(Utils.obj2JsonStr(realDeviceMonitors));
        task.setExecuteTime(date);
        task.setCreateTime(date);
        // expires after 3 minutes
        task.setExpireTime(new Date(date.getTime() + 180000L));
        task.setTaskStatus(TaskStatus.WAIT_PROBE_HANDLE.getValue());
        taskDBService.addTask(task);
        if (LogPrint.LogSyncData) {
            logger.info("[{}] Finish pushing real device monitor setting to probe(size: {})", probeId, realDeviceMonitorList.size());
        }
    }

    /**
     * Keeps only the general settings that differ from what the probe would run anyway, and maps
     * each one's category id to the monitor template id of the device's template. With an empty
     * list or no template id, it leaves the device's general settings unset.
     */
    private void fillGeneralSettings(RealDeviceMonitor realDeviceMonitor, List<GeneralMonitorSetting> monitorSettings, String deviceTemId) {
        if (Utils.isEmpty(monitorSettings) || Utils.isEmpty(deviceTemId)) {
            logger.debug("Invalid deviceTemId.{}", deviceTemId);
            return;
        }
        List<GeneralSettingBasic> generalSettings = new ArrayList<>();
        GeneralSettingBasic generalSetting = null;
        for (GeneralMonitorSetting monitorSetting : monitorSettings) {
            // Skip response time and settings that are open with their default interval
            if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equals(monitorSetting.getCategoryId())
                    || monitorSetting.getIsOpen() != null && monitorSetting.getInterval() != null
                    && monitorSetting.getIsOpen()
                    && isExpectedInterval(monitorSetting.getCategoryId(), monitorSetting.getInterval().intValue())) {
                // For example, an open "CPU Utilization" setting with interval 300 is skipped,
                // while the same setting with interval 600, or closed with 300, is sent. Response
                // time settings are always skipped.
                continue;
            }
            // Find monitor template id
            String monitorTemplateId = findMonitorTemplateId(deviceTemId, monitorSetting.getCategoryId());
            // A category with no matching monitor template in the device template cannot be
            // addressed on the probe, so the setting is logged and dropped.
            if (Utils.isEmpty(monitorTemplateId)) {
                logger.warn("Invalid setting.{}", monitorSetting);
                continue;
            }
            generalSetting = new GeneralSettingBasic();
            generalSetting.setTemplateId(monitorTemplateId);
            generalSetting.setIsOpen(monitorSetting.getIsOpen());
            // The interval is copied as stored and may be null when isOpen is false.
            generalSetting.setInterval(monitorSetting.getInterval());
            generalSettings.add(generalSetting);
        }
        realDeviceMonitor.setGeneralSettings(generalSettings);
    }

    /**
     * Sends only port settings that are not open, so each one has isOpen false or null; open ports
     * are skipped. A port with isOpen null is sent with a null isOpen.
     */
    private void fillPortSettings(RealDeviceMonitor realDeviceMonitor, List<PortMonitorSetting> monitorSettings) {
        if (Utils.isEmpty(monitorSettings)) {
            return;
        }
        List<PortSettingBasic> portSettings = new ArrayList<>();
        PortSettingBasic portSetting = null;
        for (PortMonitorSetting monitorSetting : monitorSettings) {
            if (monitorSetting.getIsOpen() != null && monitorSetting.getIsOpen()) {
                continue;
            }
            portSetting = new PortSettingBasic();
            portSetting.setIfIndex(monitorSetting.getIfIndex());
            portSetting.setIsOpen(monitorSetting.getIsOpen());
            portSettings.add(portSetting);
        }
        realDeviceMonitor.setPortSettings(portSettings);
    }


    /**
     * Stores a task with a random UUID id, the given probe, business and JSON context, and status
     * WAIT_PROBE_HANDLE. The stored task is also returned.
     */
    private Task createAndAddTask(String taskType, String probeId, String businessId, String context) {
        Task task = new Task();
        task.setTaskId(UUID.randomUUID().toString());
        task.setProbeId(probeId);
        task.setBusinessId(businessId);
        task.setContext(context);
        task.setTaskType(taskType);
        task.setTaskStatus(TaskStatus.WAIT_PROBE_HANDLE.getValue());
        taskDBService.addTask(task);
        return task;
    }

    /**
     * Resolves a monitor category to a monitor template id by reading the device template and its
     * monitor templates from the cache on every call. It returns the first matching template's id,
     * or null when either id is empty, the template or its monitor template ids are missing, or no
     * category matches.
     */
    private String findMonitorTemplateId(String deviceTemId, String monitorCategoryId) {
        String monitorTemplateId = null;
        if (Utils.isEmpty(deviceTemId) || Utils.isEmpty(monitorCategoryId)) {
            return monitorTemplateId;
        }
        // Get DeviceTemplate from the template cache by deviceTemId
        DeviceTemplate deviceTemplate = templateCacheService.getDeviceTemplate(deviceTemId);
        if (null == deviceTemplate || Utils.isEmpty(deviceTemplate.getMonitorTemplateIds())) {
            return monitorTemplateId;
        }
        // Get MonitorTemplates from the template cache by monitorTemIds

        List<MonitorTemplate> monitorTemplates = templateCacheService.getMonitorTemplates(deviceTemplate.getMonitorTemplateIds());
        if (Utils.isEmpty(monitorTemplates)) {
            return monitorTemplateId;
        }

        for (MonitorTemplate template : monitorTemplates) {
            // Monitor templates are compared in the order the cache returns them, so if two share
            // a category, the first one wins.
            if (monitorCategoryId.equals(template.getMonitorCategoryId())) {
                monitorTemplateId = template.getMonitorTemId();
                return monitorTemplateId;
            }
        }
        return monitorTemplateId;
    }

    /**
     * Reports whether an interval equals the expected value for a category group: 300, 1800 or
     * 7200. Unlisted categories always give false, so their open settings are still sent.
     */
    private boolean isExpectedInterval(String monitorCategoryId, int interval) {
        boolean ret = false;
        switch (monitorCategoryId) {
            case "M2M_CellularInfo":
            case "M2M_SIMTraffic":
            case "WirelessErrorPackets":
            case "AuthenticatedClientsInfo":
            case "WLANUtilizationBytes":
            case "WLANUtilizationPackets":
            case "TemperatureStatusInfo":
            case "FanStatusInfo":
            case "ManagedAPWLANUtilizationPackets":
            case "CPU Utilization":
            case "Memory Utilization":
            case "Device_Status":
            case "Public":
            case "ManagedApStatistics":
            case "StatSIMModuleTemperature":
            case "ManagedAPWLANUtilizationBytes":
                // For example, ("Public", 300) returns true and ("Public", 1800) returns false.
                if (interval == 300) {
                    ret = true;
                }
                break;
            case "DHCP_Status":
            case "STP_Status":
            case "WLanSwitchStatusInfo":
            case "SSH_Status":
            case "Https_Status":
            case "Http_Status":
            case "Telnet_Status":
            case "RMON_Status":
            case "Safeguard_Status":
            case "SNTP_Status":
            case "Running Software":
            case "LLDPStatus":
            case "Trap":
            case "Syslog":
            case "802.1Q VLAN":
            case "SflowProfile":
            case "PortPoEInfo":
            case "LACPInfo":
                // For example, ("Trap", 1800) returns true, while ("Trap", 300) returns false and
                // the setting is sent.
                if (interval == 1800) {
                    ret = true;
                }
                break;
            case "Chassis_SLotInfo":
            case "Chassis_PortLEDInfo":
            case "Chassis_PowerInfo":
            case "Chassis_ControlModuleLEDInfo":
            case "Storage":
            case "Installed Applications":
            case "ApDiscoverIPInfo":
            case "ApDiscoveryVlanInfo":
            case "ValidAP":
            case "WirelessAccessPointsInfo":
            case "ManagedApStatus":
            case "StackInfo":
            case "RogueAPInfo":
            case "PowerStatusInfo":
            case "WirelessInfo":
            case "PrivatePortInfo":
            case "ClusterInfo":
            case "CanManagedAPInfo":
            case "DLMSInfo":
                // For example, ("Storage", 7200) returns true and any other interval returns
                // false.
                if (interval == 7200) {
                    ret = true;
                }
                break;
            // A category not listed above has no expected interval, so ret stays false.
            default:
                break;
        }
        return ret;
    }
}
