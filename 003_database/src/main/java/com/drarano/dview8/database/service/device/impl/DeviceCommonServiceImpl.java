/*
 * Keeps stored device-related records in step with a device's life cycle. When devices are set up,
 * it seeds per-device monitor and alarm settings from the monitor templates listed on each device
 * template, and fills descriptive device fields from a template matched by sysObjectId, falling
 * back to an "Other" template. When devices become unmanaged, managed2Unmanaged strips their ids
 * from sflow alerts, notification rules, batch alarm settings, dashboards, reports and config
 * tasks, and it archives their open alarms. Both init paths share collectDeviceTemplateMonitors,
 * and the per-device helpers merge existing entries by monitor category id. Most steps load
 * records, edit them in memory and write them back in batches.
 */
package com.drarano.dview8.database.service.device.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.dto.alarm.AlarmQueryDTO;
import com.drarano.dview8.common.enums.DeviceCategoryEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.common.model.alarm.BasicAlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.InterfaceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmItem;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.NotificationAlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortDevicesRef;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;
import com.drarano.dview8.common.model.monitor.UserDashboard;
import com.drarano.dview8.common.model.monitor.UserDashboardNode;
import com.drarano.dview8.common.model.notification.NotificationRule;
import com.drarano.dview8.common.model.notification.NotificationScript;
import com.drarano.dview8.common.model.report.ReportGenerator;
import com.drarano.dview8.common.model.sflow.SflowAlert;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceScriptAccount;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.user.UserDashboardSetting;
import com.drarano.dview8.common.model.user.UserDashboardSettings;
import com.drarano.dview8.common.model.user.UserPreferenceSettings;
import com.drarano.dview8.common.utils.AlarmUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.dashboard.UserDashboardPersistence;
import com.drarano.dview8.database.repository.monitor.DeviceMonitorSettingPersistence;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.AlarmHistoryDBService;
import com.drarano.dview8.database.service.alarm.AlarmRuleDefineDBService;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.MonitorBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.PortBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.SyslogBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.TrapBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.clean.CleanerDBService;
import com.drarano.dview8.database.service.device.DeviceCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.monitor.DeviceGroupDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.notification.NotificationRuleDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.sflow.ReportGeneratorDBService;
import com.drarano.dview8.database.service.sflow.SflowAlertDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.topology.TopoLinkElementDBService;
import com.drarano.dview8.database.service.topology.TopoNodeElementDBService;
import com.drarano.dview8.database.service.user.UserPreferenceSettingsDBService;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Holds no state of its own beyond the injected database services, so each call's outcome depends
 * only on its arguments and on what those services return.
 */
@Service
public class DeviceCommonServiceImpl implements DeviceCommonService {

    @Autowired
    private DeviceDBService deviceDb;

    @Autowired
    private ConfigTaskDBService configTaskDb;

    @Autowired
    private UserDashboardPersistence userDashboardPersistence;

    @Autowired
    private UserPreferenceSettingsDBService userPreferenceSettingsDb;

    /**
     * Used only to delete monitor settings on unmanage; querying, inserting and updating monitor
     * settings go through deviceMonitorSettingPersistence instead.
     */
    @Autowired
    private DeviceMonitorSettingDBService deviceMonitorSettingDb;

    @Autowired
    private DeviceAlarmSettingDBService deviceAlarmSettingDb;

    @Autowired
    private SflowAlertDBService sflowAlertDb;

    @Autowired
    private ScheduleTaskDBService scheduleTaskDb;

    /**
     * Used both to archive alarms of unbound monitor categories and to drop rack placements of
     * unmanaged devices.
     */
    @Autowired
    private CleanerDBService cleanerDb;

    @Autowired
    private DeviceGroupDBService deviceGroupDb;

    @Autowired
    private MaintenanceDBService maintenanceDb;

    @Autowired
    private AlarmDBService alarmDb;

    @Autowired
    private AlarmHistoryDBService alarmHistoryDb;

    /**
     * Backs initDeviceMonitorSettings: one query for all devices, then a batch insert for new
     * settings and a batch update for existing ones.
     */
    @Autowired
    private DeviceMonitorSettingPersistence deviceMonitorSettingPersistence;

    @Autowired
    private AlarmRuleDefineDBService alarmRuleDefineDb;

    /**
     * Read for the "DefaultResponseTime" batch setting during alarm initialisation, and scanned in
     * full when devices are unmanaged.
     */
    @Autowired
    private MonitorBatchAlarmSettingDBService monitorBatchAlarmSettingDb;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDb;

    @Autowired
    private MonitorTemplateDBService monitorTemplateDb;

    @Autowired
    private DeviceTypeDBService deviceTypeDb;

    @Autowired
    private DeviceCategoryDBService deviceCategoryDb;

    @Autowired
    private NotificationRuleDBService notificationRuleDb;

    @Autowired
    private PortBatchAlarmSettingDBService portBatchAlarmSettingDb;

    @Autowired
    private SyslogBatchAlarmSettingDBService syslogBatchAlarmSettingDb;

    @Autowired
    private TrapBatchAlarmSettingDBService trapBatchAlarmSettingDb;

    @Autowired
    private TopoLinkElementDBService topoLinkElementDb;

    @Autowired
    private TopoNodeElementDBService topoNodeElementDb;

    @Autowired
    private ReportGeneratorDBService reportGeneratorDb;

    /**
     * Passes the same id list to both calls: nodes are removed by element id and links by device
     * id, so the ids must work as both.
     */
    @Override
    public void removeTopologyNodeAndLink(List<String> ids) {
        topoNodeElementDb.removeTopoNodeElements(ids);
        topoLinkElementDb.removeTopoLinkByDeviceIds(ids);
    }

    /**
     * Creates or refreshes one DeviceMonitorSetting for each device whose template resolves to at
     * least one monitor template. All existing settings are loaded in one query and reused, so
     * their per-category entries survive, while devices without one get a new setting with a fresh
     * UUID. Devices with no id or no template, or whose template yields no monitors, get no write.
     */
    @Override
    public void initDeviceMonitorSettings(List<Device> devices) {
        if (Utils.isEmpty(devices)) {
            return;
        }
        List<String> ids = devices.stream().map(Device::getId).collect(Collectors.toList());
        // One query covers every device; if the store returns two settings for one device id, the
        // later one replaces the earlier in the map below.
        List<DeviceMonitorSetting> deviceMonitorSettings = deviceMonitorSettingPersistence.queryByDeviceIds(ids);

        Map<String, DeviceMonitorSetting> deviceId2DeviceMonSetting = Maps.newHashMap();
        if (!Utils.isEmpty(deviceMonitorSettings)) {
            for (DeviceMonitorSetting setting : deviceMonitorSettings) {
                deviceId2DeviceMonSetting.put(setting.getDeviceId(), setting);
            }
        }

        Multimap<String, String> deviceTemId2deviceIds = HashMultimap.create();
        Map<String, List<MonitorTemplate>> deviceTemId2monitorTemIds = new HashMap<>();
        // null is passed for the device-type map because monitor settings do not depend on the
        // device type.
        this.collectDeviceTemplateMonitors(devices, deviceTemId2deviceIds, deviceTemId2monitorTemIds, null);
        // Nothing is written when no template resolved to any monitor template, for example when
        // every device lacks a deviceTemId.
        if (Utils.isEmpty(deviceTemId2monitorTemIds)) {
            return;
        }

        List<DeviceMonitorSetting> insertSettings = new ArrayList<>();
        List<DeviceMonitorSetting> modifySettings = new ArrayList<>();

        DeviceMonitorSetting deviceMonitorSetting;
        Collection<String> deviceIds;
        List<MonitorTemplate> monitorTemplates;

        for (Map.Entry<String, List<MonitorTemplate>> entry : deviceTemId2monitorTemIds.entrySet()) {
            // HashMultimap keeps a set of values per key, so a device id given twice in the input
            // is handled only once per template.
            deviceIds = deviceTemId2deviceIds.get(entry.getKey());
            monitorTemplates = entry.getValue();

            // Example: devices A (has a setting) and B (has none) on template T with CPU and
            // Memory monitors. A is queued for update, B gets a new setting queued for insert, and
            // both then get general entries for CPU and Memory.
            for (String deviceId : deviceIds) {
                deviceMonitorSetting = deviceId2DeviceMonSetting.get(deviceId);
                if (deviceMonitorSetting == null) {
                    deviceMonitorSetting = new DeviceMonitorSetting();
                    deviceMonitorSetting.setId(Utils.getUUID());
                    deviceMonitorSetting.setDeviceId(deviceId);
                    insertSettings.add(deviceMonitorSetting);
                } else {
                    modifySettings.add(deviceMonitorSetting);
                }

                // The setting is filled in after it has been queued; the lists hold references, so
                // the batch writes below see the final contents.
                this.initGeneralMonitorSettings(deviceMonitorSetting, monitorTemplates);
            }
        }

        // New settings are inserted before existing ones are updated; each write is skipped when
        // its list is empty.
        if (!Utils.isEmpty(insertSettings)) {
            deviceMonitorSettingPersistence.batchInsert(insertSettings);
        }

        if (!Utils.isEmpty(modifySettings)) {
            deviceMonitorSettingPersistence.batchUpdateById(modifySettings);
        }
    }

    /**
     * Same create-or-refresh pattern as the monitor settings, but for alarm settings. It also
     * records the device type so the response-time entry can be chosen per device, and it enrols
     * the devices in the "DefaultResponseTime" batch setting. New settings start with empty trap
     * and syslog lists, so later code can add to them without a null check.
     */
    @Override
    public void initDeviceAlarmSettings(List<Device> devices) {
        if (Utils.isEmpty(devices)) {
            return;
        }

        Multimap<String, String> deviceTemId2deviceIds = HashMultimap.create();
        Map<String, String> deviceId2deviceType = new HashMap<>();
        Map<String, List<MonitorTemplate>> deviceTemId2monitorTemIds = new HashMap<>();
        // The extra map collects each valid device's deviceType keyed by id; its keys also decide
        // which devices join the default batch setting below.
        this.collectDeviceTemplateMonitors(devices, deviceTemId2deviceIds, deviceTemId2monitorTemIds, deviceId2deviceType);

        // Returning here skips both the alarm-setting query and the batch-setting enrolment.
        if (Utils.isEmpty(deviceTemId2monitorTemIds)) {
            return;
        }

        List<DeviceAlarmSetting> insertSettings = new ArrayList<>();
        List<DeviceAlarmSetting> modifySettings = new ArrayList<>();

        DeviceAlarmSetting deviceAlarmSetting;
        Collection<String> deviceIds;
        String deviceType;
        List<MonitorTemplate> monitorTemplates;

        List<String> ids = devices.stream().map(Device::getId).collect(Collectors.toList());
        // Existing alarm settings are loaded only after templates have resolved, so no query is
        // made when nothing would change.
        List<DeviceAlarmSetting> settings = deviceAlarmSettingDb.queryByDeviceIds(ids);
        Map<String, DeviceAlarmSetting> deviceId2Setting = Maps.newHashMap();
        if (!Utils.isEmpty(settings)) {
            for (DeviceAlarmSetting setting : settings) {
                deviceId2Setting.put(setting.getDeviceId(), setting);
            }
        }

        for (Map.Entry<String, List<MonitorTemplate>> entry : deviceTemId2monitorTemIds.entrySet()) {
            deviceIds = deviceTemId2deviceIds.get(entry.getKey());
            monitorTemplates = entry.getValue();

            for (String deviceId : deviceIds) {
                // deviceType may be null; initMonitorAlarmSettings then treats the device as not a
                // Host.
                deviceType = deviceId2deviceType.get(deviceId);

                deviceAlarmSetting = deviceId2Setting.get(deviceId);
                if (null == deviceAlarmSetting) {
                    deviceAlarmSetting = new DeviceAlarmSetting();
                    deviceAlarmSetting.setId(Utils.getUUID());
                    deviceAlarmSetting.setDeviceId(deviceId);
                    deviceAlarmSetting.setTrapAlarmSettings(new ArrayList<>());
                    deviceAlarmSetting.setSyslogAlarmSettings(new ArrayList<>());
                    insertSettings.add(deviceAlarmSetting);
                } else {
                    modifySettings.add(deviceAlarmSetting);
                }

                // Besides rebuilding the list, this archives alarms for categories that were in
                // the old setting but are no longer bound.
                this.initMonitorAlarmSettings(deviceAlarmSetting, monitorTemplates, deviceType);
            }
        }

        // Merges all collected device ids into the default response-time batch setting without
        // duplicates. Example: stored [A, B], devices [B, C]: the collected list [B, C] minus the
        // stored ids is [C], and appending the stored ids gives [C, A, B]. Devices whose own
        // template had no monitors are included too, because the ids come from every device with a
        // template.
        MonitorBatchAlarmSetting monitorBatchAlarmSetting = monitorBatchAlarmSettingDb.queryById("DefaultResponseTime");
        if (null != monitorBatchAlarmSetting) {
            List<String> _deviceIds = monitorBatchAlarmSetting.getDeviceIds();
            List<String> byAddDeviceIds = new ArrayList<>(deviceId2deviceType.keySet());
            // When the stored list is empty, the collected ids are used as they are.
            if (!Utils.isEmpty(_deviceIds)) {
                byAddDeviceIds.removeAll(_deviceIds);
                byAddDeviceIds.addAll(_deviceIds);
            }
            monitorBatchAlarmSetting.setDeviceIds(byAddDeviceIds);
            // The batch setting is saved before the device alarm settings that point at it through
            // batchSettingId.
            monitorBatchAlarmSettingDb.modify(monitorBatchAlarmSetting);
        }

        // adds inserts the new settings and modfiesById updates the existing ones by id; each is
        // skipped when empty.
        if (!Utils.isEmpty(insertSettings)) {
            deviceAlarmSettingDb.adds(insertSettings);
        }

        if (!Utils.isEmpty(modifySettings)) {
            deviceAlarmSettingDb.modfiesById(modifySettings);
        }
    }

    /**
     * Rebuilds the monitor alarm list in template order. A category that already has an entry
     * keeps that entry unchanged. Otherwise a new, closed entry is created, but only when
     * alarmRuleDefineDb reports that the category supports alarms. Response-time entries are tied
     * to the "DefaultResponseTime" batch and are opened unless the device type is Host, compared
     * without case. A null setting is a no-op.
     */
    @Override
    public void initMonitorAlarmSettings(DeviceAlarmSetting deviceAlarmSetting, List<MonitorTemplate> monitorTemplates, String deviceType) {
        if (null == deviceAlarmSetting) {
            return;
        }
        // With no templates the list is cleared and the method returns early, so no alarms are
        // archived in this case.
        if (Utils.isEmpty(monitorTemplates)) {
            deviceAlarmSetting.setMonitorAlarmSettings(new ArrayList<>());
            return;
        }
        List<MonitorAlarmSetting> monitorAlarmSettings = new ArrayList<>();

        // Entries that are null or have no category id can never be matched, so they are left out
        // of the rebuilt list.
        Map<String, MonitorAlarmSetting> categoryId2MonitorAlarmSetting = new HashMap<>();
        if (!Utils.isEmpty(deviceAlarmSetting.getMonitorAlarmSettings())) {
            for (MonitorAlarmSetting setting : deviceAlarmSetting.getMonitorAlarmSettings()) {
                if (null != setting && !Utils.isEmpty(setting.getCategoryId())) {
                    categoryId2MonitorAlarmSetting.put(setting.getCategoryId(), setting);
                }
            }
        }

        String monitorCategoryId;
        for (MonitorTemplate monitorTemplate : monitorTemplates) {
            // Templates without a monitorTemId are skipped; the category id of the ones kept is
            // used as it is.
            if (null == monitorTemplate || Utils.isEmpty(monitorTemplate.getMonitorTemId())) {
                continue;
            }
            monitorCategoryId = monitorTemplate.getMonitorCategoryId();
            // The map is not updated with new entries, so two templates of one category with no
            // stored entry each add a new entry, while with a stored entry that same object is
            // added twice.
            if (categoryId2MonitorAlarmSetting.containsKey(monitorCategoryId)) {
                monitorAlarmSettings.add(categoryId2MonitorAlarmSetting.get(monitorCategoryId));
                continue;
            }

            if (alarmRuleDefineDb.isSupportAlarm(monitorCategoryId)) {
                MonitorAlarmSetting monitorAlarmSetting = new MonitorAlarmSetting();
                monitorAlarmSetting.setCategoryId(monitorCategoryId);
                monitorAlarmSetting.setIsOpen(false);
                // Example: type "Switch" gives an open response-time entry, while "host" gives a
                // closed one; both are linked to the DefaultResponseTime batch.
                if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategoryId)) {
                    if (!DeviceCategoryEnum.Host.getValue().equalsIgnoreCase(deviceType)) {
                        monitorAlarmSetting.setIsOpen(true);
                    }
                    monitorAlarmSetting.setBatchSettingId("DefaultResponseTime");
                }
                monitorAlarmSettings.add(monitorAlarmSetting);
            }
        }

        deviceAlarmSetting.setMonitorAlarmSettings(monitorAlarmSettings);
        // Passes the key set of the local map as the old categories; the callee removes from it,
        // which changes only this map, and the map is not used afterwards.
        this.archiveUnboundMonitorAlarms(deviceAlarmSetting.getDeviceId(), monitorAlarmSettings, categoryId2MonitorAlarmSetting.keySet());
    }

    /**
     * For each device with a sysObjectId, finds the template by that OID and copies its template
     * id, model and vendor onto the device, with "N/A" for an empty sysName. It then resolves the
     * template's device type and category to set the category id, the category name and the
     * secondary type. Devices that are still without a template afterwards get the "Other"
     * template from applyDefaultTemplate. Devices are changed in place; nothing is persisted here.
     */
    @Override
    public void enhanceDeviceInfo(List<Device> devices) {
        if (Utils.isEmpty(devices)) {
            devices = new ArrayList<>();
        }
        if (Utils.isEmpty(devices)) {
            return;
        }


        Map<String, DeviceType> deviceTypeMap = Maps.newHashMap();
        Map<String, DeviceTemplate> deviceTemId2Template = new HashMap<>();

        for (Device device : devices) {
            if (device == null) {
                continue;
            }
            String oid = device.getSysObjectId();
            if (Utils.isEmpty(oid)) {
                continue;
            }
            // Templates are cached by OID for this call only; a failed lookup is not cached, so an
            // unknown OID is queried again for each device that carries it.
            DeviceTemplate deviceTemplate = deviceTemId2Template.get(oid);
            if (deviceTemplate == null) {
                deviceTemplate = deviceTemplateDb.queryDeviceTemplateBySoid(oid);
            }

            if (deviceTemplate == null) {
                continue;
            }

            deviceTemId2Template.put(oid, deviceTemplate);

            device.setDeviceTemId(deviceTemplate.getDeviceTemId());
            device.setModuleType(deviceTemplate.getModelName());
            device.setVendor(deviceTemplate.getVendorName());
            // The "N/A" default applies only to devices whose OID matched a template.
            if (Utils.isEmpty(device.getSysName())) {
                device.setSysName("N/A");
            }

            String id = deviceTemplate.getDeviceTypeId();
            DeviceType deviceTypeObj = deviceTypeMap.get(id);
            // Device types are cached under the returned object's id, so devices sharing a type
            // cost one query.
            if (deviceTypeObj == null) {
                deviceTypeObj = deviceTypeDb.selectById(id);
                if (deviceTypeObj != null && !Utils.isEmpty(deviceTypeObj.getId())) {
                    deviceTypeMap.put(deviceTypeObj.getId(), deviceTypeObj);
                }
            }
            if (deviceTypeObj != null) {
                String categoryId = deviceTypeObj.getDeviceCategoryId();
                device.setDeviceCategoryId(categoryId);

                // The category lookup is not cached, so there is one query per matched device.
                DeviceCategory deviceCategory = deviceCategoryDb.queryDeviceCategoryById(categoryId);
                if (deviceCategory != null) {
                    device.setDeviceType(deviceCategory.getDeviceCategory());
                }

                device.setDeviceSecondaryTypeId(deviceTypeObj.getId());
                device.setDeviceSecondaryType(deviceTypeObj.getName());
            }
        }

        // Runs over the whole list; devices skipped above for a null entry, an empty OID or an
        // unknown OID are the ones this fills in.
        this.applyDefaultTemplate(devices);
    }

    /**
     * Chooses the first non-null template returned for the model name "Other", resolves its device
     * type and the first non-empty category name, and gives these to each device whose deviceTemId
     * is still empty. Vendor, sysName and category id are not touched, and deviceType is set even
     * when no category name was found, which leaves it null.
     */
    private void applyDefaultTemplate(List<Device> devices) {
        if (Utils.isEmpty(devices)) {
            return;
        }

        DeviceTemplate defaultDeviceTemp = null;

        DeviceTemplate queryTemp = new DeviceTemplate();
        queryTemp.setModelName("Other");
        // One query per call, whatever the number of devices; with no "Other" template, such
        // devices keep an empty template id.
        List<DeviceTemplate> deviceTemplateOthers = deviceTemplateDb.queryAllByDeviceTemplateName(queryTemp);

        if (Utils.isEmpty(deviceTemplateOthers)) {
            return;
        }

        for (DeviceTemplate deviceTemplate : deviceTemplateOthers) {
            if (deviceTemplate != null) {
                defaultDeviceTemp = deviceTemplate;
                break;
            }
        }
        if (defaultDeviceTemp == null) {
            return;
        }

        DeviceType deviceTypeObj = null;
        String categoryName = null;
        String deviceTempTypeId = defaultDeviceTemp.getDeviceTypeId();
        deviceTypeObj = this.deviceTypeDb.selectById(deviceTempTypeId);

        if (deviceTypeObj != null && !Utils.isEmpty(deviceTypeObj.getDeviceCategoryId())) {
            String deviceCategoryId = deviceTypeObj.getDeviceCategoryId();

            List<String> deviceCategoryIds = new ArrayList<>();
            deviceCategoryIds.add(deviceCategoryId);
            // The name is looked up through a one-element id list; blank names are passed over and
            // the first usable one wins.
            List<String> deviceCategorys = deviceCategoryDb.queryNameByIds(deviceCategoryIds);
            if (!Utils.isEmpty(deviceCategorys)) {
                for (String deviceCategory : deviceCategorys) {
                    if (Utils.isEmpty(deviceCategory)) {
                        continue;
                    }
                    categoryName = deviceCategory;
                    break;
                }
            }

        }

        // Devices matched by OID already carry a template id and are left as they are.
        for (Device _device : devices) {
            if (_device != null && Utils.isEmpty(_device.getDeviceTemId())) {
                _device.setDeviceTemId(defaultDeviceTemp.getDeviceTemId());
                _device.setModuleType(defaultDeviceTemp.getModelName());
                _device.setDeviceType(categoryName);
                if (deviceTypeObj != null) {
                    _device.setDeviceSecondaryTypeId(deviceTypeObj.getId());
                    _device.setDeviceSecondaryType(deviceTypeObj.getName());
                }
            }
        }
    }

    /**
     * categoryIds holds the categories configured before the rebuild; removing those still present
     * leaves the ones that were dropped. Example: old {CPU, Memory, Ping} and new list {CPU, Ping}
     * archive this device's Memory alarms with the reason "Unbind monitors." and "-1" as the third
     * argument. Empty old sets and empty device ids do nothing.
     */
    private void archiveUnboundMonitorAlarms(String deviceId, List<MonitorAlarmSetting> monitorAlarmSettings, Set<String> categoryIds) {
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(categoryIds)) {
            return;
        }

        for (MonitorAlarmSetting monitorAlarmSetting : monitorAlarmSettings) {
            // This mutates the caller's set, which is why the caller passes a key set it no longer
            // needs.
            categoryIds.remove(monitorAlarmSetting.getCategoryId());
        }

        if (!Utils.isEmpty(categoryIds)) {
            AlarmQueryDTO queryDTO = new AlarmQueryDTO();
            queryDTO.setDeviceId(deviceId);
            queryDTO.setCategoryIds(categoryIds);
            cleanerDb.archiveAlarms(queryDTO, "Unbind monitors.", "-1");
        }
    }

    /**
     * Fills the three output maps given by the caller. Valid devices are grouped by template id
     * (and their type recorded when a type map is given). Their templates are loaded in one query,
     * the union of their monitor template ids in a second query, and then each template is mapped
     * to the loaded monitor templates whose id it lists. A template gets a map entry only when at
     * least one of its monitor templates was found. The devices list is iterated directly, so
     * callers check it for emptiness first.
     */
    private void collectDeviceTemplateMonitors(List<Device> devices,
                                               Multimap<String, String> deviceTemId2deviceIds,
                                               Map<String, List<MonitorTemplate>> deviceTemId2monitorTemIds,
                                               Map<String, String> deviceId2deviceType) {

        for (Device device : devices) {
            // Devices without an id or a template id are left out of every map, so the init
            // methods never touch them.
            if (null == device || Utils.isEmpty(device.getId()) || Utils.isEmpty(device.getDeviceTemId())) {
                continue;
            }
            deviceTemId2deviceIds.put(device.getDeviceTemId(), device.getId());
            if (null != deviceId2deviceType) {
                deviceId2deviceType.put(device.getId(), device.getDeviceType());
            }
        }

        List<String> deviceTemIds = new ArrayList<>(deviceTemId2deviceIds.keySet());
        List<DeviceTemplate> deviceTemplates = deviceTemplateDb.queryDeviceTemplateIn(deviceTemIds, "monitorTemplateIds");
        if (Utils.isEmpty(deviceTemplates)) {
            return;
        }

        // A set removes monitor template ids shared by several device templates, so each is
        // fetched once.
        Set<String> monitorTemIdSet = new HashSet<>();
        for (DeviceTemplate deviceTemplate : deviceTemplates) {
            monitorTemIdSet.addAll(deviceTemplate.getMonitorTemplateIds());
        }

        List<String> monitorTemIds = new ArrayList<>(monitorTemIdSet);
        List<MonitorTemplate> monitorTemplates = monitorTemplateDb.queryMonitorTemplateIn(monitorTemIds);
        // If none of the listed monitor templates exists, the output map stays empty and both init
        // methods return without writing.
        if (Utils.isEmpty(monitorTemplates)) {
            return;
        }

        List<String> ids;
        for (DeviceTemplate deviceTemplate : deviceTemplates) {
            ids = deviceTemplate.getMonitorTemplateIds();
            String _deviceTemId = deviceTemplate.getDeviceTemId();

            List<MonitorTemplate> _monitorTemplates = new ArrayList<>();
            // The resulting list follows the order of the monitor-template query, not the order of
            // the ids on the device template.
            for (MonitorTemplate monitorTemplate : monitorTemplates) {
                if (ids.contains(monitorTemplate.getMonitorTemId())) {
                    _monitorTemplates.add(monitorTemplate);
                    // The put repeats for each match but always stores the same list object, so
                    // the final entry holds every match.
                    deviceTemId2monitorTemIds.put(_deviceTemId, _monitorTemplates);
                }
            }
        }
    }

    /**
     * Merges monitor settings by category the same way as the alarm version: a stored entry for a
     * category is kept unchanged, and any other category gets a new, enabled entry using the
     * template's monitor interval. Unlike alarms, every template with a monitorTemId yields an
     * entry without a support check, and dropped categories are not archived. A null setting is a
     * no-op, and no templates clears the list.
     */
    @Override
    public void initGeneralMonitorSettings(DeviceMonitorSetting deviceMonitorSetting, List<MonitorTemplate> monitorTemplates) {
        if (null == deviceMonitorSetting) {
            return;
        }
        if (Utils.isEmpty(monitorTemplates)) {
            deviceMonitorSetting.setGeneralMonitorSettings(new ArrayList<>());
            return;
        }
        List<GeneralMonitorSetting> startupGeneralMonSettings = new ArrayList<>();
        Map<String, GeneralMonitorSetting> monitorCategory2GeneralMonitorSetting = new HashMap<>();
        if (!Utils.isEmpty(deviceMonitorSetting.getGeneralMonitorSettings())) {
            for (GeneralMonitorSetting generalMonitorSetting : deviceMonitorSetting.getGeneralMonitorSettings()) {
                // Entries that are null or lack a category id are dropped from the rebuilt list.
                if (null != generalMonitorSetting && !Utils.isEmpty(generalMonitorSetting.getCategoryId())) {
                    monitorCategory2GeneralMonitorSetting.put(generalMonitorSetting.getCategoryId(), generalMonitorSetting);
                }
            }
        }


        String monitorCategoryId;
        for (MonitorTemplate monitorTemplate : monitorTemplates) {
            if (null == monitorTemplate || Utils.isEmpty(monitorTemplate.getMonitorTemId())) {
                continue;
            }
            monitorCategoryId = monitorTemplate.getMonitorCategoryId();
            if (monitorCategory2GeneralMonitorSetting.containsKey(monitorCategoryId)) {
                startupGeneralMonSettings.add(monitorCategory2GeneralMonitorSetting.get(monitorCategoryId));
            } else {
                GeneralMonitorSetting generalMonitor = new GeneralMonitorSetting();

                generalMonitor.setCategoryId(monitorCategoryId);
                generalMonitor.setInterval(monitorTemplate.getMonitorInterval());
                generalMonitor.setIsOpen(true);
                startupGeneralMonSettings.add(generalMonitor);
            }
        }
        deviceMonitorSetting.setGeneralMonitorSettings(startupGeneralMonSettings);
    }


    /**
     * Runs the unmanage steps in a fixed order. Alerts, notification rules and batch alarm
     * settings are detached first, then open alarms are archived, and rack entries, PoE schedules
     * and backup-file links are released. Next the given device objects are saved, and then
     * dashboards, monitor and alarm settings, device groups, reports and config tasks are cleaned.
     * The ids drive every step except updateDevices, which writes devices as given; nothing here
     * checks that the two lists name the same devices.
     */
    @Override
    public void managed2Unmanaged(List<String> ids, List<Device> devices, String userName) {
        this.removeDevicesFromSflowAlerts(ids);
        // Notification rules are edited twice: here, including script device accounts, and again
        // inside removeDevicesFromMonitorSettings, where only the deviceIds list changes.
        this.removeDevicesFromNotificationRules(ids);
        this.removeDevicesFromBatchAlarmSettings(ids);
        this.archiveDeviceAlarms(ids, userName);
        cleanerDb.removeRackDeviceByIds(ids);
        scheduleTaskDb.removePoeSchedules(ids);
        maintenanceDb.relieveBackupFiles(ids);
        // Saving the devices before the settings cleanup means a failure in a later step leaves
        // the devices saved with their settings still present.
        deviceDb.updateDevices(devices);
        this.removeDevicesFromMonitorSettings(ids);
        this.deviceGroupDb.removeDevice(ids);
        this.removeDevicesFromReports(ids);
        this.removeDevicesOfTask(ids);
    }

    /**
     * Keeps only those report device entries that contain none of the removed ids as a substring,
     * and drops duplicates while keeping the order of first occurrence. Example: entries ["d1",
     * "xd1y", "d2", "d2"] with ids ["d1"] become ["d2"]. Every returned report is written back,
     * even when its list did not change.
     */
    private void removeDevicesFromReports(List<String> ids) {
        List<ReportGenerator> reportGenerators = reportGeneratorDb.queryReportGeneratorsByDeviceIds(ids, "deviceIds");
        if (!Utils.isEmpty(reportGenerators)) {
            for (ReportGenerator reportGene : reportGenerators) {
                List<String> reGeneDevices = reportGene.getDeviceIds();
                List<String> reGeneDevices4Set = Lists.newArrayList();
                for (String reGeneDevice : reGeneDevices) {
                    boolean isCurrentDevice = true;
                    for (String delDeviceId : ids) {
                        // The match is by substring, not equality, so an entry is dropped when any
                        // removed id occurs anywhere inside it.
                        if (reGeneDevice.contains(delDeviceId)) {
                            isCurrentDevice = false;
                        }
                    }
                    if (!isCurrentDevice) {
                        continue;
                    }
                    if (!reGeneDevices4Set.contains(reGeneDevice)) {
                        reGeneDevices4Set.add(reGeneDevice);
                    }
                }
                reportGene.setDeviceIds(reGeneDevices4Set);
            }
        }
        if (!Utils.isEmpty(reportGenerators)) {
            reportGeneratorDb.updateReportGeneratorFields(reportGenerators, "deviceId");
        }
    }

    /**
     * Source interfaces that contain a removed id as a substring are filtered out. An alert is
     * deleted when every one of its interfaces contains a removed id, which includes an alert with
     * no interfaces at all. An alert is queued for update at most once, with the list filtered on
     * every removed id.
     */
    private void removeDevicesFromSflowAlerts(List<String> ids) {
        List<String> delSflowAlerts = new ArrayList<>();
        List<SflowAlert> setSflowAlerts = Lists.newArrayList();
        List<SflowAlert> sflowAlerts = sflowAlertDb.querySflowAlertByDevcieIds(ids);
        if (!Utils.isEmpty(sflowAlerts)) {
            // The outer loop runs over the removed ids, so each alert's interface list is filtered
            // once per id, and each pass works on the list left by the previous pass.
            for (String id : ids) {
                for (SflowAlert sflowAlert : sflowAlerts) {
                    List<String> temSflowSd = Lists.newArrayList();
                    List<String> sflowSd = sflowAlert.getSourceInterfaces();
                    String sflowAlertId = sflowAlert.getSflowAlertId();
                    // Alerts already marked for deletion by an earlier id are not examined again.
                    if (delSflowAlerts.contains(sflowAlertId)) {
                        continue;
                    }
                    boolean isDelSflowAlertList = true;
                    for (String temSfloSd : sflowSd) {
                        if (!temSfloSd.contains(id)) {
                            isDelSflowAlertList = false;
                            temSflowSd.add(temSfloSd);
                        }
                    }
                    if (isDelSflowAlertList) {
                        if (!delSflowAlerts.contains(sflowAlertId)) {
                            delSflowAlerts.add(sflowAlertId);
                        }
                        // Removal is by identity, which undoes an earlier queueing for update when
                        // a later id empties the same alert.
                        setSflowAlerts.removeIf(alert -> alert == sflowAlert);
                    } else {
                        sflowAlert.setSourceInterfaces(temSflowSd);
                        if (!setSflowAlerts.contains(sflowAlert)) {
                            setSflowAlerts.add(sflowAlert);
                        }
                    }
                }
            }
        }
        // Deletions are written before updates, and an alert never appears in both lists.
        if (!Utils.isEmpty(delSflowAlerts)) {
            sflowAlertDb.removeSflowAlert(delSflowAlerts);
        }
        if (!Utils.isEmpty(setSflowAlerts)) {
            sflowAlertDb.updateSflowAlertes(setSflowAlerts);
        }
    }

    /**
     * Queries the rules of each removed id separately, takes that id out of each rule's device
     * list and recounts it, and filters the script's device accounts against all removed ids. The
     * rules are saved once per id, so a rule that lists several removed ids is written once for
     * each.
     */
    private void removeDevicesFromNotificationRules(List<String> ids) {
        for (String id : ids) {
            List<NotificationRule> NotificationRules = Lists.newArrayList();
            List<NotificationRule> notificationRuleList = notificationRuleDb.queryByDeviceId(id);
            if (Utils.isEmpty(notificationRuleList)) {
                continue;
            }
            for (NotificationRule nofRule : notificationRuleList) {
                List<String> devicesIds = nofRule.getDeviceIds();
                // List.remove(Object) drops only the first occurrence, and it mutates the list
                // returned by the getter.
                devicesIds.remove(id);
                nofRule.setDeviceIds(devicesIds);
                nofRule.setDeviceCount(devicesIds.size());
                NotificationScript script = nofRule.getScript();
                // Rules without a script or device command are still saved, because the whole
                // query result is written below.
                if (script == null) {
                    continue;
                }
                NotificationAlarmDeviceCmd deviceCmd = script.getDeviceCmd();
                if (deviceCmd == null) {
                    continue;
                }
                List<DeviceScriptAccount> deviceScriptAccounts = deviceCmd.getDeviceInfos();
                if (Utils.isEmpty(deviceScriptAccounts)) {
                    continue;
                }
                List<DeviceScriptAccount> filterDeviceScriptAccounts = Lists.newArrayList();
                for (DeviceScriptAccount deviceScriptAccount : deviceScriptAccounts) {
                    if (!ids.contains(deviceScriptAccount.getId())) {
                        filterDeviceScriptAccounts.add(deviceScriptAccount);
                    }
                }
                deviceCmd.setDeviceInfos(filterDeviceScriptAccounts);
            }
            NotificationRules.addAll(notificationRuleList);
            if (!Utils.isEmpty(NotificationRules)) {
                notificationRuleDb.modifyAll(NotificationRules);
            }
        }
    }

    /**
     * Dashboards are cleaned first, then the devices' monitor and alarm settings are deleted, and
     * finally the ids are stripped from every notification rule that still lists them.
     */
    private void removeDevicesFromMonitorSettings(List<String> ids) {
        removeUserDashboard(ids);
        deviceMonitorSettingDb.removeByDeviceIds(ids);
        deviceAlarmSettingDb.removeByDeviceIds(ids);
        removeNotificationRule(ids);
    }

    /**
     * Unlike the per-id method, removeAll drops every occurrence of every removed id in one pass,
     * and the device count is recomputed from what remains.
     */
    public void removeNotificationRule(List<String> ids) {
        List<NotificationRule> nofications = notificationRuleDb.queryByDeviceIds(ids);
        if (!Utils.isEmpty(nofications)) {
            for (NotificationRule nofRules : nofications) {
                nofRules.getDeviceIds().removeAll(ids);
                nofRules.setDeviceCount(nofRules.getDeviceIds().size());
            }
            notificationRuleDb.modifyAll(nofications);
        }
    }

    /**
     * Returns false when either list is empty; otherwise it checks each device against the id
     * list, which is linear in both sizes.
     */
    private boolean containsAny(List<String> devices, List<String> ids) {
        if (Utils.isEmpty(devices) || Utils.isEmpty(ids)) {
            return false;
        }
        for (String deviceId : devices) {
            if (ids.contains(deviceId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the dashboards that reference the removed ids. Each widget node whose devices include
     * a removed id is recorded and has those ids taken out of its values and devices. A node left
     * with no devices is blanked: all of its content is nulled and full is set to false. The
     * dashboards are saved, and then the users' preference settings for those widgets are adjusted
     * to match.
     */
    public void removeUserDashboard(List<String> ids) {
        List<UserDashboard> userDashboardList = userDashboardPersistence.selectByDeviceIds(ids);
        if (!Utils.isEmpty(userDashboardList)) {
            List<String> userDashboardIds = new ArrayList<>();
            List<String> widgetIds = new ArrayList<>();
            List<String> noDeviceWidgetIds = new ArrayList<>();
            for (UserDashboard userDashboard : userDashboardList) {
                // Dashboards skipped here stay in the loaded list, so they are written back
                // unchanged below.
                if (userDashboard == null
                        || Utils.isEmpty(userDashboard.getCustomizeDashboard())) {
                    continue;
                }
                // Every dashboard with widgets is recorded, even one where no widget matched, so
                // its preference settings are loaded too.
                userDashboardIds.add(userDashboard.getId());
                for (UserDashboardNode dashboardNode : userDashboard.getCustomizeDashboard()) {
                    if (dashboardNode == null
                            || Utils.isEmpty(dashboardNode.getDevices())) {
                        continue;
                    }
                    if (!containsAny(dashboardNode.getDevices(), ids)) {
                        continue;
                    }

                    widgetIds.add(dashboardNode.getId());
                    if (!Utils.isEmpty(dashboardNode.getValues())) {
                        dashboardNode.getValues().removeAll(ids);
                    }
                    if (!Utils.isEmpty(dashboardNode.getDevices())) {
                        dashboardNode.getDevices().removeAll(ids);
                    }
                    // Example: a node with devices [A, B] and ids [A] keeps [B] and its chart,
                    // while a node with [A] becomes empty and is blanked.
                    if (Utils.isEmpty(dashboardNode.getDevices())) {
                        noDeviceWidgetIds.add(dashboardNode.getId());
                        dashboardNode.setChart(null);
                        dashboardNode.setColors(null);
                        dashboardNode.setDescription(null);
                        dashboardNode.setDeviceCategorys(null);
                        dashboardNode.setIndexType(null);
                        dashboardNode.setName(null);
                        dashboardNode.setPort(null);
                        dashboardNode.setStyle(null);
                        dashboardNode.setTime(null);
                        dashboardNode.setType(null);
                        dashboardNode.setUrl(null);
                        dashboardNode.setDevices(null);
                        dashboardNode.setValues(null);
                        dashboardNode.setFull(false);
                    }

                }
            }

            // All loaded dashboards are saved in one batch, including those not changed.
            userDashboardPersistence.batchUpdateById(userDashboardList);

            List<UserPreferenceSettings> userPreferenceSettings = userPreferenceSettingsDb.queryByUserDashboardId(userDashboardIds);

            // When no widget referenced a removed device, the preference settings are neither
            // edited nor saved.
            if (Utils.isEmpty(userPreferenceSettings) || Utils.isEmpty(widgetIds)) {
                return;
            }

            for (UserPreferenceSettings userPreferenceSetting : userPreferenceSettings) {
                if (userPreferenceSetting == null || Utils.isEmpty(userPreferenceSetting.getUserDashboardPreferences())) {
                    continue;
                }
                for (UserDashboardSettings dashboardSetting : userPreferenceSetting.getUserDashboardPreferences()) {
                    if (dashboardSetting == null || Utils.isEmpty(dashboardSetting.getSettings())) {
                        continue;
                    }
                    for (UserDashboardSetting setting : dashboardSetting.getSettings()) {
                        if (setting == null || !widgetIds.contains(setting.getWidgetId())) {
                            continue;
                        }
                        // Settings of blanked widgets lose their device list, name, port, style
                        // and time, which matches the emptied node; settings of partly cleaned
                        // widgets only lose the removed ids.
                        if (!Utils.isEmpty(noDeviceWidgetIds) && noDeviceWidgetIds.contains(setting.getWidgetId())) {
                            setting.setDeviceIds(null);
                            setting.setName(null);
                            setting.setPort(null);
                            setting.setStyle(null);
                            setting.setTime(null);
                        } else {
                            if (!Utils.isEmpty(setting.getDeviceIds())) {
                                setting.getDeviceIds().removeAll(ids);
                            }
                        }
                    }
                }
            }
            userPreferenceSettingsDb.updateUserPreferenceSettings(userPreferenceSettings);
        }
    }


    /**
     * Moves every current alarm of the given devices into alarm history and then deletes it. Each
     * history record carries the alarm's fields, the reason "Remove Managed Device", the acting
     * user and its confirm way, the original create and update times, the current time as the end
     * time, and the original alarm id.
     */
    private void archiveDeviceAlarms(List<String> ids, String userName) {
        if (Utils.isEmpty(ids)) {
            return;
        }
        // One timestamp serves every record, so all end times match. Example: createTime 10:00:00
        // and now 10:05:00 give a duration of 300000 ms.
        Date now = new Date();
        // null is passed as the first query argument, and the device ids select the alarms.
        List<Alarm> alarms = alarmDb.queryByDeviceIds(null, ids);
        if (Utils.isEmpty(alarms)) {
            return;
        }

        List<String> alarmIds = new ArrayList<>();
        List<AlarmHistory> alarmHistories = new ArrayList<>();
        for (Alarm alarm : alarms) {
            if (alarm == null) {
                continue;
            }
            // The confirm way depends only on the user name, so every record gets the same value.
            Integer confirmWay = AlarmUtils.getConfirmWay(userName);
            AlarmHistory alarmHistory = new AlarmHistory(UUID.randomUUID().toString(), alarm.getDeviceId(), alarm.getIfIndex(),
                    alarm.getTemplateId(), alarm.getLevel(), Utils.getLevelOrder(alarm.getLevel()), alarm.getCategoryId(),
                    alarm.getMessage(), (now.getTime() - alarm.getCreateTime().getTime()), alarm.getEvents(), "Remove Managed Device",
                    userName, confirmWay, alarm.getCreateTime(),
                    alarm.getUpdateTime(), now, alarm.getId());
            alarmIds.add(alarm.getId());
            alarmHistories.add(alarmHistory);
        }

        // History is inserted before the delete; if the insert throws, the alarms are not deleted.
        // The list is empty only when every loaded alarm was null.
        if (!Utils.isEmpty(alarmIds)) {
            alarmHistoryDb.addAlarmHistories(alarmHistories);
            alarmDb.deleteAlarms(alarmIds);
        }
    }


    /**
     * Covers the monitor, port, syslog and trap batch settings in turn. Each kind is loaded in
     * full, the removed ids are taken out of its device list (or, for ports, out of its
     * port-device refs), and every condition's device-command map is stripped of them. The kind is
     * then batch-written whenever any settings of it exist. Monitor and port settings have normal,
     * critical, warning and info conditions, syslog has no normal condition, and trap also has an
     * event config.
     */
    private void removeDevicesFromBatchAlarmSettings(List<String> ids) {
        List<MonitorBatchAlarmSetting> monitorBatchAlarmSettings = monitorBatchAlarmSettingDb.queryAll();
        if (!Utils.isEmpty(monitorBatchAlarmSettings)) {
            for (MonitorBatchAlarmSetting monitorBatchAlarmSetting : monitorBatchAlarmSettings) {
                List<String> deviceIds = monitorBatchAlarmSetting.getDeviceIds();
                // removeAll edits the list returned by the getter; setting it back just keeps the
                // object consistent.
                deviceIds.removeAll(ids);
                monitorBatchAlarmSetting.setDeviceIds(deviceIds);

                if (monitorBatchAlarmSetting.getAlarmSetting() != null && monitorBatchAlarmSetting.getAlarmSetting().getAlarmItems() != null) {
                    for (MonitorAlarmItem alarmItem : monitorBatchAlarmSetting.getAlarmSetting().getAlarmItems()) {
                        if (alarmItem.getNormalCond() != null && alarmItem.getNormalCond().getDeviceCmd() != null) {
                            removeDevicesFromCmd(ids, alarmItem.getNormalCond().getDeviceCmd());
                        }
                        if (alarmItem.getCriticalCond() != null && alarmItem.getCriticalCond().getDeviceCmd() != null) {
                            removeDevicesFromCmd(ids, alarmItem.getCriticalCond().getDeviceCmd());
                        }
                        if (alarmItem.getWarningCond() != null && alarmItem.getWarningCond().getDeviceCmd() != null) {
                            removeDevicesFromCmd(ids, alarmItem.getWarningCond().getDeviceCmd());
                        }
                        if (alarmItem.getInfoCond() != null && alarmItem.getInfoCond().getDeviceCmd() != null) {
                            removeDevicesFromCmd(ids, alarmItem.getInfoCond().getDeviceCmd());
                        }
                    }
                }
            }
            monitorBatchAlarmSettingDb.batchModify(monitorBatchAlarmSettings);
        }

        List<PortBatchAlarmSetting> portBatchAlarmSettings = portBatchAlarmSettingDb.queryAll();
        if (!Utils.isEmpty(portBatchAlarmSettings)) {
            for (PortBatchAlarmSetting portBatchAlarmSetting : portBatchAlarmSettings) {
                List<PortDevicesRef> portDevicesRefs = portBatchAlarmSetting.getPortDevicesRefs();
                List<PortDevicesRef> removePortDevicesRefs = new ArrayList<>();
                if (!Utils.isEmpty(portDevicesRefs)) {
                    for (PortDevicesRef portDevicesRef : portDevicesRefs) {
                        // A ref is dropped when its compareTo against the removed id list returns
                        // 0.
                        int result = portDevicesRef.compareTo(ids);
                        if (result == 0) {
                            removePortDevicesRefs.add(portDevicesRef);
                        }
                    }
                    // Matches are collected first and removed afterwards, because removing from
                    // the list inside the for-each loop would throw
                    // ConcurrentModificationException.
                    portDevicesRefs.removeAll(removePortDevicesRefs);
                }
                portBatchAlarmSetting.setPortDevicesRefs(portDevicesRefs);
                if (portBatchAlarmSetting.getAlarmSetting() != null && portBatchAlarmSetting.getAlarmSetting().getInterfaceAlarmSettings() != null) {
                    for (InterfaceAlarmSetting interfaceAlarmSetting : portBatchAlarmSetting.getAlarmSetting().getInterfaceAlarmSettings()) {
                        if (interfaceAlarmSetting.getNormalCond() != null && interfaceAlarmSetting.getNormalCond().getDeviceCmd() != null) {
                            removeDevicesFromCmd(ids, interfaceAlarmSetting.getNormalCond().getDeviceCmd());
                        }
                        if (interfaceAlarmSetting.getCriticalCond() != null && interfaceAlarmSetting.getCriticalCond().getDeviceCmd() != null) {
                            removeDevicesFromCmd(ids, interfaceAlarmSetting.getCriticalCond().getDeviceCmd());
                        }
                        if (interfaceAlarmSetting.getWarningCond() != null && interfaceAlarmSetting.getWarningCond().getDeviceCmd() != null) {
                            removeDevicesFromCmd(ids, interfaceAlarmSetting.getWarningCond().getDeviceCmd());
                        }
                        if (interfaceAlarmSetting.getInfoCond() != null && interfaceAlarmSetting.getInfoCond().getDeviceCmd() != null) {
                            removeDevicesFromCmd(ids, interfaceAlarmSetting.getInfoCond().getDeviceCmd());
                        }
                    }
                }
            }
            portBatchAlarmSettingDb.batchModify(portBatchAlarmSettings);
        }

        List<SyslogBatchAlarmSetting> syslogBatchAlarmSettings = syslogBatchAlarmSettingDb.queryAll();
        if (!Utils.isEmpty(syslogBatchAlarmSettings)) {
            for (SyslogBatchAlarmSetting syslogBatchAlarmSetting : syslogBatchAlarmSettings) {
                List<String> deviceIds = syslogBatchAlarmSetting.getDeviceIds();
                deviceIds.removeAll(ids);
                syslogBatchAlarmSetting.setDeviceIds(deviceIds);

                if (syslogBatchAlarmSetting.getAlarmSetting() != null) {
                    SyslogAlarmSetting alarmSetting = syslogBatchAlarmSetting.getAlarmSetting();
                    if (alarmSetting.getCriticalCond() != null && alarmSetting.getCriticalCond().getDeviceCmd() != null) {
                        removeDevicesFromCmd(ids, alarmSetting.getCriticalCond().getDeviceCmd());
                    }
                    if (alarmSetting.getWarningCond() != null && alarmSetting.getWarningCond().getDeviceCmd() != null) {
                        removeDevicesFromCmd(ids, alarmSetting.getWarningCond().getDeviceCmd());
                    }
                    if (alarmSetting.getInfoCond() != null && alarmSetting.getInfoCond().getDeviceCmd() != null) {
                        removeDevicesFromCmd(ids, alarmSetting.getInfoCond().getDeviceCmd());
                    }
                }
            }
            syslogBatchAlarmSettingDb.batchModify(syslogBatchAlarmSettings);
        }

        List<TrapBatchAlarmSetting> trapBatchAlarmSettings = trapBatchAlarmSettingDb.queryAll();
        if (!Utils.isEmpty(trapBatchAlarmSettings)) {
            for (TrapBatchAlarmSetting trapBatchAlarmSetting : trapBatchAlarmSettings) {
                List<String> deviceIds = trapBatchAlarmSetting.getDeviceIds();
                deviceIds.removeAll(ids);
                trapBatchAlarmSetting.setDeviceIds(deviceIds);

                if (trapBatchAlarmSetting.getAlarmSetting() != null) {
                    TrapAlarmSetting alarmSetting = trapBatchAlarmSetting.getAlarmSetting();
                    if (alarmSetting.getCriticalCond() != null && alarmSetting.getCriticalCond().getDeviceCmd() != null) {
                        removeDevicesFromCmd(ids, alarmSetting.getCriticalCond().getDeviceCmd());
                    }
                    if (alarmSetting.getWarningCond() != null && alarmSetting.getWarningCond().getDeviceCmd() != null) {
                        removeDevicesFromCmd(ids, alarmSetting.getWarningCond().getDeviceCmd());
                    }
                    if (alarmSetting.getInfoCond() != null && alarmSetting.getInfoCond().getDeviceCmd() != null) {
                        removeDevicesFromCmd(ids, alarmSetting.getInfoCond().getDeviceCmd());
                    }
                    if (alarmSetting.getEventConfig() != null && alarmSetting.getEventConfig().getDeviceCmd() != null) {
                        removeDevicesFromCmd(ids, alarmSetting.getEventConfig().getDeviceCmd());
                    }
                }
            }
            trapBatchAlarmSettingDb.batchModify(trapBatchAlarmSettings);
        }
    }

    /**
     * Works in two passes over one command map. First, entries keyed by a removed device id are
     * dropped. Then, in the remaining entries, commands whose target device info has a removed id
     * are dropped. Example: {A: [cmd on B], B: [cmd on A, cmd on B]} with ids [A] becomes {B: [cmd
     * on B]}. An entry whose list becomes empty keeps its key.
     */
    private void removeDevicesFromCmd(List<String> deviceIds, AlarmDeviceCmd deviceCmd) {
        Map<String, List<BasicAlarmDeviceCmd>> deviceId2Cmds = deviceCmd.getDeviceId2Cmds();
        if (!Utils.isEmpty(deviceIds)) {
            for (String deviceId : deviceIds) {
                deviceId2Cmds.remove(deviceId);
            }

            // The key set is a live view, but only the value lists change from here on, so
            // iterating it is not disturbed.
            Set<String> _deviceIds = deviceId2Cmds.keySet();
            if (!Utils.isEmpty(deviceIds)) {
                List<BasicAlarmDeviceCmd> cmds;
                List<BasicAlarmDeviceCmd> removeCmds;
                for (String _deviceId : _deviceIds) {
                    cmds = deviceId2Cmds.get(_deviceId);
                    if (Utils.isEmpty(cmds)) {
                        continue;
                    }
                    removeCmds = new ArrayList<>();
                    for (BasicAlarmDeviceCmd deviceInfo : cmds) {
                        if (deviceInfo != null && deviceInfo.getDeviceInfo() != null
                                && deviceIds.contains(deviceInfo.getDeviceInfo().getId())
                                ) {
                            removeCmds.add(deviceInfo);
                        }
                    }

                    // Matching commands are collected before removeAll, so the list is not changed
                    // while it is being iterated.
                    cmds.removeAll(removeCmds);
                }
            }
        }
    }

    /**
     * Handles the current config tasks that involve the removed devices. Tasks whose type is
     * neither "Quick Config" nor "Advanced Config" are failed as a whole and saved by
     * failUnmanagedTask. Tasks of those two types lose the removed devices from their device list,
     * and those that changed are saved together with only "devices" passed as the field. A config
     * task left with no devices is still updated, not failed.
     */
    public void removeDevicesOfTask(List<String> ids) {
        List<ConfigTask> configTasks = configTaskDb.queryCurrentTaskByDeviceIds(ids);
        if (Utils.isEmpty(configTasks)) {
            return;
        }
        List<ConfigTask> configTasks4Update = Lists.newArrayList();
        for (ConfigTask configTask : configTasks) {
            if (!"Quick Config".equals(configTask.getConfigType()) && !"Advanced Config".equals(configTask.getConfigType())) {
                failUnmanagedTask(configTask);
                // Failed tasks persist themselves, so they are kept out of the batch update.
                continue;
            }
            List<ConfigDevice> devices = configTask.getDevices();
            if (Utils.isEmpty(devices)) {
                continue;
            }
            // Iterator.remove lets devices be deleted from the list while it is being walked.
            Iterator<ConfigDevice> iterator = devices.iterator();
            boolean shouldUpdate = false;
            while (iterator.hasNext()) {
                String deviceId = iterator.next().getId();
                if (ids.contains(deviceId)) {
                    shouldUpdate = true;
                    iterator.remove();
                }
            }
            if (shouldUpdate) {
                configTasks4Update.add(configTask);
            }
        }
        if (Utils.isEmpty(configTasks4Update)) {
            return;
        }
        this.configTaskDb.updateConfigTasks(configTasks4Update, "devices");
    }

    /**
     * Marks the whole task as failed: latest result "Failed" and status "3", the value
     * updateMaintenanceFilesOfTasks looks for. The last execution result and its first device
     * result are marked failed with "Device is unmanaged", and firmware upgrades also get a new
     * status entry at the front. The schedule task is deleted and its id cleared before the task
     * is saved. Device statuses and maintenance-file links are updated last, after status "3" is
     * already set.
     */
    private void failUnmanagedTask(ConfigTask configTask) {
        String failedStr = "Failed";
        configTask.setLatestResult(failedStr);
        configTask.setStatus("3");
        if (!Utils.isEmpty(configTask.getAllConfigResults())) {
            SingleExecutionConfigResult oprResult = configTask.getAllConfigResults().get(configTask.getAllConfigResults().size() - 1);

            oprResult.setDeliverStatus(failedStr);
            oprResult.setExecuteTime(Utils.convertDate2String(new Date()));

            // Reads the same last execution result again and changes only its first device result.
            DeviceConfigResult result = configTask.getAllConfigResults().get(configTask.getAllConfigResults().size() - 1).getConfigResults().get(0);
            result.setDeliverStatus(failedStr);
            String failedMessage = "Device is unmanaged";
            result.setFailedMessages(Lists.newArrayList(failedMessage));
            if ("Firmware Upgrade".equals(configTask.getConfigType())) {
                List<JSONObject> resultMessages = result.getResultMessages();
                result.setResultMessages(this.prependStatusEntry(resultMessages, failedMessage));
            }
        }
        // The stored schedule is deleted only when an id exists, but the id is cleared in every
        // case so the saved task no longer points at a schedule.
        if (!Utils.isEmpty(configTask.getScheduleTaskInfoId())) {
            scheduleTaskDb.deleteScheduleTask(configTask.getScheduleTaskInfoId());
        }
        configTask.setScheduleTaskInfoId(null);
        configTaskDb.updateConfigTask(configTask);
        updateDeviceStatusesOfTask(configTask);
        updateMaintenanceFilesOfTasks(Lists.newArrayList(configTask));
    }

    /**
     * Builds a JSON entry with the current time and the message and inserts it at index 0, so the
     * newest status comes first; a null list is replaced by a new one, otherwise the given list is
     * mutated and returned.
     */
    private List<JSONObject> prependStatusEntry(List<JSONObject> resultMessages, String message) {
        if (resultMessages == null) {
            resultMessages = new ArrayList<>();
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("dateTime", Utils.getCurrentTime());
        jsonObject.put("status", message);
        resultMessages.add(0, jsonObject);
        return resultMessages;
    }

    /**
     * Loads every device of the task, not just the unmanaged ones, with only the six status
     * fields. For Backup, Restore and Firmware Upgrade tasks, the matching latest result is set to
     * "Failed" and the matching status to "End". Each device's update time is set, and then only
     * the six listed fields are passed back for the write.
     */
    private void updateDeviceStatusesOfTask(ConfigTask configTask) {
        String failedStr = "Failed";
        String endStr = "End";
        String[] requireShowColFields = {"backupStatus", "latestBackupResult", "restoreStatus", "latestRestoreResult",
                "upgradeStatus", "latestUpgradeResult"};
        List<String> ids = configTask.getDevices().stream().map(ConfigDevice::getId).collect(Collectors.toList());
        List<Device> devices = deviceDb.queryIn(ids, requireShowColFields);
        String configType = configTask.getConfigType();
        for (Device device : devices) {
            if ("Backup".equals(configType)) {
                device.setLatestBackupResult(failedStr);
                device.setBackupStatus(endStr);
            }
            if ("Restore".equals(configType)) {
                device.setLatestRestoreResult(failedStr);
                device.setRestoreStatus(endStr);
            }
            if ("Firmware Upgrade".equals(configType)) {
                device.setLatestUpgradeResult(failedStr);
                device.setUpgradeStatus(endStr);
            }
            device.setUpdateTime(new Date());
        }
        this.deviceDb.updateDevices(devices, requireShowColFields);
    }

    /**
     * Releases maintenance files from failed maintenance tasks. Only tasks with status "3" and
     * type Restore, Backup or Firmware Upgrade count. Each file used by their devices loses those
     * task ids from its related-task list, is marked "Not used" once the list is empty, and gets
     * the current update time. Only the three listed fields are loaded and written. Example: a
     * file related to [t1, t2] keeps [t2] after t1 fails, and one related only to [t1] becomes
     * "Not used".
     */
    private void updateMaintenanceFilesOfTasks(List<ConfigTask> configTasks) {
        Set<String> maintenanceFileIds = Sets.newHashSet();
        Map<String, List<String>> maintenanceFileId2TaskIds = Maps.newHashMap();
        for (ConfigTask configTask : configTasks) {
            if (!"3".equals(configTask.getStatus())) {
                continue;
            }
            String configType = configTask.getConfigType();
            if (!"Restore".equals(configType) &&
                    !"Backup".equals(configType) &&
                    !"Firmware Upgrade".equals(configType)) {
                continue;
            }
            for (ConfigDevice configDevice : configTask.getDevices()) {
                if (Utils.isEmpty(configDevice.getMaintenanceFileId())) {
                    continue;
                }
                maintenanceFileIds.add(configDevice.getMaintenanceFileId());
                List<String> taskIds = maintenanceFileId2TaskIds.get(configDevice.getMaintenanceFileId());
                // The task list for a file is created lazily; a task with two devices on one file
                // adds its id twice, and the removal loop then removes up to two occurrences.
                if (Utils.isEmpty(taskIds)) {
                    taskIds = Lists.newArrayList();
                }
                taskIds.add(configTask.getConfigTaskId());
                maintenanceFileId2TaskIds.put(configDevice.getMaintenanceFileId(), taskIds);
            }
        }
        // Returns before any query when no qualifying task names a maintenance file.
        if (Utils.isEmpty(maintenanceFileIds)) {
            return;
        }
        Date now = new Date();
        String[] requireShowColFields = {"relationalTaskIds", "usedStatus", "updateTime"};
        List<MaintenanceFile> maintenanceFiles = maintenanceDb.queryMaintenanceFileByIds(Lists.newArrayList(maintenanceFileIds), requireShowColFields);
        for (MaintenanceFile maintenanceFile : maintenanceFiles) {
            if (!Utils.isEmpty(maintenanceFile.getRelationalTaskIds()) && maintenanceFileId2TaskIds.containsKey(maintenanceFile.getId())) {
                for (String taskId : maintenanceFileId2TaskIds.get(maintenanceFile.getId())) {
                    maintenanceFile.getRelationalTaskIds().remove(taskId);
                }
            }
            // A file that already had no related tasks is also set to "Not used" here.
            if (Utils.isEmpty(maintenanceFile.getRelationalTaskIds())) {
                maintenanceFile.setUsedStatus("Not used");
            }
            maintenanceFile.setUpdateTime(now);
        }

        this.maintenanceDb.updateMaintenanceFiles(maintenanceFiles, requireShowColFields);

    }


}
