/*
 * Creates and reconciles per-device monitoring and alarm configuration from device and monitor
 * templates, then persists it. Device lists are grouped by device template through
 * groupDevicesByTemplate, and each template's monitor templates are loaded once from the template
 * cache. Each device's existing setting is then either extended or replaced by a new one with a
 * fresh UUID; monitor settings are read from the database and alarm settings from the core cache.
 * Per-category settings already present are kept, new categories get defaults, and for alarm
 * settings the categories no longer bound have their alarms archived. New and existing records are
 * collected separately and written in batches, with alarm and port settings also put back into the
 * core cache.
 */
package com.drarano.dview8.coreserver.service.common.impl;

import com.drarano.dview8.common.dto.alarm.AlarmQueryDTO;
import com.drarano.dview8.common.enums.DeviceCategoryEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.alarm.AlarmRuleDefine;
import com.drarano.dview8.common.model.alarm.AlarmRuleItem;
import com.drarano.dview8.common.model.alarm.AlarmRuleItemParameter;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmCondition;
import com.drarano.dview8.common.model.alarm.MonitorAlarmConditionParameter;
import com.drarano.dview8.common.model.alarm.MonitorAlarmItem;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.SingleValue;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.cache.TemplateCacheService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.database.service.alarm.AlarmRuleDefineDBService;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.MonitorBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.clean.CleanerDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service whose only state is the logger and the injected services, so each method works on
 * local collections and the instance holds no per-call data.
 */
@Service
public class CoreServerCommonServiceImpl implements CoreServerCommonService {
    private static final Logger log = LoggerFactory.getLogger(CoreServerCommonServiceImpl.class);

    /**
     * Core cache: read for device alarm settings, monitor alarm and batch settings and monitor
     * categories during alarm setup, and written after alarm and port settings are stored.
     */
    @Autowired
    private CoreServerCacheService cacheService;

    @Autowired
    private DeviceMonitorSettingDBService deviceMonitorSettingService;

    @Autowired
    private DeviceAlarmSettingDBService deviceAlarmSettingService;

    @Autowired
    private AlarmRuleDefineDBService alarmRuleDefineService;

    @Autowired
    private CleanerDBService cleanerService;

    @Autowired
    private MonitorBatchAlarmSettingDBService monitorBatchAlarmSettingService;

    /**
     * Template cache: source of device templates, monitor templates and monitor categories for
     * general monitor setup.
     */
    @Autowired
    private TemplateCacheService templateCacheService;

    @Override
    public void initDeviceMonitorSettings(List<Device> deviceList) {
        if (Utils.isEmpty(deviceList)) {
            return;
        }

        // Init device monitor settings.
        Multimap<String, String> deviceTemIds = HashMultimap.create();//DeviceTemId -> DeviceId
        Map<String, List<String>> deviceMonTemIdsMap = new HashMap<>();//DeviceTemId -> MonitorTemplateId

        // deviceTypes is passed as null, so no device-type map is built for general monitor setup.
        groupDevicesByTemplate(deviceList, deviceTemIds, deviceMonTemIdsMap, null);
        // Empty when none of the devices' templates are returned by the template cache; nothing is
        // written then.
        if (Utils.isEmpty(deviceMonTemIdsMap)) {
            return;
        }

        List<DeviceMonitorSetting> deviceMonSettingsSave = new ArrayList<>();
        List<DeviceMonitorSetting> deviceMonSettingsUpd = new ArrayList<>();

        for (Map.Entry<String, List<String>> entry : deviceMonTemIdsMap.entrySet()) {
            String deviceTemId = entry.getKey();//DeviceTemplateId
            List<String> monTemIds = entry.getValue();//MonitorTemplateIds

            // Devices whose template was not returned by the cache have no entry in
            // deviceMonTemIdsMap and so are never visited in this loop.
            Collection<String> devIds = deviceTemIds.get(deviceTemId);

            // Monitor templates are loaded once per device template and shared by all devices that
            // use it.
            List<MonitorTemplate> monitorTemplates = templateCacheService.getMonitorTemplates(monTemIds);
            for (String devId : devIds) {
                // Each device's existing setting is read from the database, one query per device;
                // the result decides whether the record joins the insert or the update batch.
                DeviceMonitorSetting devMonitor = deviceMonitorSettingService.queryByDeviceId(devId);
                if (null == devMonitor) {
                    devMonitor = new DeviceMonitorSetting();
                    devMonitor.setId(Utils.getUUID());
                    devMonitor.setDeviceId(devId);

                    deviceMonSettingsSave.add(devMonitor);
                } else {
                    deviceMonSettingsUpd.add(devMonitor);
                }
                // Runs for new and existing records alike, so existing records get their general
                // settings rebuilt against the current templates.
                initGeneralMonitorSettings(devMonitor, monitorTemplates);
            }

        }

        // Inserts and updates are issued as two batches only after every device has been
        // processed.
        if (!Utils.isEmpty(deviceMonSettingsSave)) {
            deviceMonitorSettingService.adds(deviceMonSettingsSave);
        }

        if (!Utils.isEmpty(deviceMonSettingsUpd)) {
            deviceMonitorSettingService.modfiesById(deviceMonSettingsUpd);
        }

    }

    @Override
    public void initGeneralMonitorSettings(
            DeviceMonitorSetting deviceMonitor,
            List<MonitorTemplate> monitorTemplates) {
        // A null setting is ignored; an empty template list clears all general settings.
        if (null == deviceMonitor) {
            return;
        }

        if (Utils.isEmpty(monitorTemplates)) {
            deviceMonitor.setGeneralMonitorSettings(new ArrayList<>());
            return;
        }

        List<GeneralMonitorSetting> generalMonSettingNew = new ArrayList<>();
        Map<String, GeneralMonitorSetting> settingsMap = new HashMap<>();
        // Current settings are indexed by category; if two share a category, the later one wins.
        if (!Utils.isEmpty(deviceMonitor.getGeneralMonitorSettings())) {
            for (GeneralMonitorSetting monitorSetting : deviceMonitor.getGeneralMonitorSettings()) {
                if (null != monitorSetting && !Utils.isEmpty(monitorSetting.getCategoryId())) {
                    settingsMap.put(monitorSetting.getCategoryId(), monitorSetting);
                }
            }
        }
        GeneralMonitorSetting newSetting;
        GeneralMonitorSetting oldSetting;
        // The result follows template order and holds only categories some template still names,
        // so settings for other categories are dropped. Example: existing {CPU, Mem} with
        // templates for Mem and Disk gives [Mem (kept as is), Disk (new)].
        for (MonitorTemplate monTemplate : monitorTemplates) {
            // Templates without a template id are skipped even if they carry a category.
            if (null == monTemplate || Utils.isEmpty(monTemplate.getMonitorTemId())) {
                continue;
            }
            String categoryId = monTemplate.getMonitorCategoryId();
            oldSetting = settingsMap.get(categoryId);
            // A kept setting retains its own interval and open flag; the template's interval is
            // not reapplied.
            if (null != oldSetting) {
                generalMonSettingNew.add(oldSetting);
                continue;
            }
            // Categories unknown to the template cache are logged and left out rather than given a
            // setting.
            if (null == templateCacheService.getMonitorCategory(categoryId)) {
                log.error("MonitorCategory {} dose not exist.", categoryId);
                continue;
            }

            newSetting = new GeneralMonitorSetting();
            newSetting.setCategoryId(categoryId);
            newSetting.setInterval(monTemplate.getMonitorInterval());
            // New categories start open, using the template's monitoring interval.
            newSetting.setIsOpen(true);
            generalMonSettingNew.add(newSetting);
        }

        deviceMonitor.setGeneralMonitorSettings(generalMonSettingNew);
    }

    @Override
    public void initDeviceAlarmSettings(List<Device> deviceList) {
        if (Utils.isEmpty(deviceList)) {
            return;
        }

        Multimap<String, String> deviceTemIds = HashMultimap.create();//DeviceTemId -> DeviceId
        Map<String, String> deviceTypes = new HashMap<>();
        Map<String, List<String>> deviceMonTemIdsMap = new HashMap<>();//DeviceTemId -> MonitorTemplateId

        // Unlike general setup, deviceTypes is passed here, so each device's type is captured for
        // the response-time default and the batch device list below.
        groupDevicesByTemplate(deviceList, deviceTemIds, deviceMonTemIdsMap, deviceTypes);
        if (Utils.isEmpty(deviceMonTemIdsMap)) {
            return;
        }

        List<DeviceAlarmSetting> devAlarmSettingsSave = new ArrayList<>();
        List<DeviceAlarmSetting> devAlarmSettingsUpd = new ArrayList<>();

        List<String> deviceIdList = deviceList.stream().map(e -> e.getId()).collect(Collectors.toList());
        // Existing alarm settings come from the core cache, not the database, and are indexed by
        // device id below.
        List<DeviceAlarmSetting> devAlarmSettings = cacheService.getDeviceAlarmSettings(deviceIdList);

        Map<String, DeviceAlarmSetting> devAlarmSetMap = Maps.newHashMap();

        if (!Utils.isEmpty(devAlarmSettings)) {
            for (DeviceAlarmSetting devAlarmSetting : devAlarmSettings) {
                devAlarmSetMap.put(devAlarmSetting.getDeviceId(), devAlarmSetting);
            }
        }

        for (Map.Entry<String, List<String>> entry : deviceMonTemIdsMap.entrySet()) {
            String deviceTemId = entry.getKey();//DeviceTemplateId
            List<String> monTemIds = entry.getValue();//MonitorTemplateIds

            Collection<String> devIds = deviceTemIds.get(deviceTemId);

            List<MonitorTemplate> monitorTemplates = templateCacheService.getMonitorTemplates(monTemIds);

            for (String devId : devIds) {
                String deviceType = deviceTypes.get(devId);
                DeviceAlarmSetting devAlarmSetting = devAlarmSetMap.get(devId);
                if (null == devAlarmSetting) {
                    devAlarmSetting = new DeviceAlarmSetting();
                    devAlarmSetting.setId(Utils.getUUID());
                    devAlarmSetting.setDeviceId(devId);
                    // New records start with empty trap and syslog lists; only the monitor alarm
                    // settings are derived from templates.
                    devAlarmSetting.setTrapAlarmSettings(new ArrayList<>());
                    devAlarmSetting.setSyslogAlarmSettings(new ArrayList<>());

                    devAlarmSettingsSave.add(devAlarmSetting);
                } else {
                    devAlarmSettingsUpd.add(devAlarmSetting);
                }
                initMonitorAlarmSettings(devAlarmSetting, monitorTemplates, deviceType);
            }
        }

        // The shared DefaultResponseTime batch setting receives every device that passed the id
        // and template-id filter, including devices whose own template was not found, as long as
        // at least one template was found.
        MonitorBatchAlarmSetting responseTimeSetting =
                monitorBatchAlarmSettingService.queryById("DefaultResponseTime");
        if (null != responseTimeSetting) {
            List<String> batchDevIds = responseTimeSetting.getDeviceIds();
            // Merges without duplicates: ids already in the batch list are removed from the
            // incoming ids, then that list is appended. Example: incoming [A, B] with batch [B, C]
            // becomes [A], then [A, B, C].
            List<String> newDeviceIds = new ArrayList<>(deviceTypes.keySet());
            if (!Utils.isEmpty(batchDevIds)) {
                newDeviceIds.removeAll(batchDevIds);
                newDeviceIds.addAll(batchDevIds);
            }
            responseTimeSetting.setDeviceIds(newDeviceIds);
            monitorBatchAlarmSettingService.modify(responseTimeSetting);
        }

        // Each batch is stored in the database and then put into the core cache, so later cache
        // reads see the new settings.
        if (!Utils.isEmpty(devAlarmSettingsSave)) {
            deviceAlarmSettingService.adds(devAlarmSettingsSave);
            cacheService.putDeviceAlarmSettings(devAlarmSettingsSave);
        }

        if (!Utils.isEmpty(devAlarmSettingsUpd)) {
            deviceAlarmSettingService.modfiesById(devAlarmSettingsUpd);
            cacheService.putDeviceAlarmSettings(devAlarmSettingsUpd);
        }
    }

    /**
     * Fills the caller's maps: template id to device ids, device id to type (only when deviceTypes
     * is not null), and template id to its monitor template ids. Devices without an id or template
     * id are skipped. If the template cache returns no templates, deviceMonTemIdsMap stays empty
     * while the other maps are already filled.
     */
    private void groupDevicesByTemplate(List<Device> deviceList, Multimap<String, String> deviceTemIds,
            Map<String, List<String>> deviceMonTemIdsMap, Map<String, String> deviceTypes) {

        for (Device device : deviceList) {
            if (null == device || Utils.isEmpty(device.getId()) || Utils.isEmpty(device.getDeviceTemId())) {
                continue;
            }
            deviceTemIds.put(device.getDeviceTemId(), device.getId());

            if (null != deviceTypes) {
                deviceTypes.put(device.getId(), device.getDeviceType());
            }
        }

        List<String> deviceTemIdList = new ArrayList<>(deviceTemIds.keySet());
        List<DeviceTemplate> deviceTemplates = templateCacheService.getDeviceTemplates(deviceTemIdList);
        if (Utils.isEmpty(deviceTemplates)) {
            return;
        }

        for (DeviceTemplate devTemplate : deviceTemplates) {
            if (null == devTemplate || Utils.isEmpty(devTemplate.getDeviceTemId())) {
                continue;
            }
            // Only templates the cache returns get an entry; a repeated template id overwrites the
            // earlier one.
            deviceMonTemIdsMap.put(devTemplate.getDeviceTemId(), devTemplate.getMonitorTemplateIds());
        }
    }

    @Override
    public void initMonitorAlarmSettings(DeviceAlarmSetting devAlarmSetting,
            List<MonitorTemplate> monitorTemplates, String deviceType) {
        if (null == devAlarmSetting) {
            return;
        }

        // A null setting is ignored; an empty template list clears the monitor alarm settings
        // without archiving anything.
        if (Utils.isEmpty(monitorTemplates)) {
            devAlarmSetting.setMonitorAlarmSettings(new ArrayList<>());
            return;
        }

        List<MonitorAlarmSetting> monitorAlarmSettingsNew = new ArrayList<>();

        Map<String, MonitorAlarmSetting> settingsMap = new HashMap<>();
        if (!Utils.isEmpty(devAlarmSetting.getMonitorAlarmSettings())) {
            for (MonitorAlarmSetting monitorSetting : devAlarmSetting.getMonitorAlarmSettings()) {
                if (null != monitorSetting && !Utils.isEmpty(monitorSetting.getCategoryId())) {
                    settingsMap.put(monitorSetting.getCategoryId(), monitorSetting);
                }
            }
        }

        MonitorAlarmSetting newSetting;
        MonitorAlarmSetting oldSetting;
        // Same reuse-by-category as for general settings, but a new category needs both a known
        // category and alarm support before it gets a setting.
        for (MonitorTemplate monTemplate : monitorTemplates) {
            if (null == monTemplate || Utils.isEmpty(monTemplate.getMonitorTemId())) {
                continue;
            }
            String categoryId = monTemplate.getMonitorCategoryId();
            oldSetting = settingsMap.get(categoryId);
            if (null != oldSetting) {
                monitorAlarmSettingsNew.add(oldSetting);
                continue;
            }
            // The category is checked through the core cache's refresh call, not through the
            // template cache used for general settings.
            if (null == cacheService.refreshMonitorCategory(categoryId)) {
                log.error("MonitorCategory dose not exist.{}", categoryId);
                continue;
            }

            // Categories without alarm support get no alarm setting at all.
            if (alarmRuleDefineService.isSupportAlarm(categoryId)) {
                newSetting = new MonitorAlarmSetting();
                newSetting.setCategoryId(categoryId);
                // New alarm settings start closed.
                newSetting.setIsOpen(false);
                // The response-time category is the exception: it is opened unless the device type
                // is Host (compared case-insensitively), and it is linked to the
                // DefaultResponseTime batch setting whose device list initDeviceAlarmSettings
                // maintains.
                if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(categoryId)) {
                    if (!DeviceCategoryEnum.Host.getValue().equalsIgnoreCase(deviceType)) {
                        newSetting.setIsOpen(true);
                    }
                    newSetting.setBatchSettingId("DefaultResponseTime");
                }
                monitorAlarmSettingsNew.add(newSetting);
            }
        }

        devAlarmSetting.setMonitorAlarmSettings(monitorAlarmSettingsNew);
        // settingsMap.keySet() is a live view, so the removals in archiveUnboundMonitorAlarms also
        // shrink settingsMap, which is not used afterwards. Archiving runs after the new list is
        // set and uses the previous categories.
        archiveUnboundMonitorAlarms(devAlarmSetting.getDeviceId(), monitorAlarmSettingsNew, settingsMap.keySet());
    }

    /**
     * Archives the device's alarms for categories that had a setting before but have none now.
     * Example: previous {CPU, Mem, Disk} and new settings for CPU and Mem leave {Disk}, so one
     * archive call covers Disk. Nothing happens without a device id or previous categories.
     */
    private void archiveUnboundMonitorAlarms(String deviceId,
            List<MonitorAlarmSetting> newSettings, Set<String> categoryIds) {
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(categoryIds)) {
            return;
        }

        for (MonitorAlarmSetting newSetting : newSettings) {
            categoryIds.remove(newSetting.getCategoryId());
        }

        if (!Utils.isEmpty(categoryIds)) {
            AlarmQueryDTO queryobj = new AlarmQueryDTO();
            queryobj.setDeviceId(deviceId);
            queryobj.setCategoryIds(categoryIds);
            // The cleaner receives the device and category filter together with a fixed text and
            // the value "-1".
            cleanerService.archiveAlarms(queryobj, "Unbind monitors.", "-1");
        }
    }

    /**
     * Replaces the setting's alarm items with an empty list. Then, for the response-time category
     * only, it builds one alarm item per rule item of the response-time rule definition that has
     * parameters.
     */
    private void buildResponseTimeAlarmItems(MonitorAlarmSetting newSetting, String categoryId) {
        newSetting.setAlarmItems(new ArrayList<>());

        if (!MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(categoryId)) {
            return;
        }
        AlarmRuleDefine rule = alarmRuleDefineService.queryByCategoryId(
                MonitorCategoryEnum.RESPONSE_TIME.getValue());
        if (null == rule || Utils.isEmpty(rule.getRuleItems())) {
            return;
        }

        // This is the list just set on the setting, so additions land directly in it.
        List<MonitorAlarmItem> alarmItems = newSetting.getAlarmItems();
        List<AlarmRuleItem> ruleItems = rule.getRuleItems();
        MonitorAlarmItem alarmItem;

        for (AlarmRuleItem ruleItem : ruleItems) {
            List<AlarmRuleItemParameter> ruleItemParams = ruleItem.getRuleParams();
            if (Utils.isEmpty(ruleItemParams)) {
                continue;
            }
            alarmItem = new MonitorAlarmItem();
            alarmItems.add(alarmItem);

            alarmItem.setRuleItemId(ruleItem.getId());

            // Normal condition: every parameter must satisfy value > 0 in the parameter's basic
            // unit, checked once (repeat count 1), with conditions combined by And.
            MonitorAlarmCondition normalCond = new MonitorAlarmCondition();
            alarmItem.setNormalCond(normalCond);
            normalCond.setRepeatTimes(1);
            normalCond.setParamsRelation("And");
            List<MonitorAlarmConditionParameter> condDef = new ArrayList<>();
            normalCond.setCondParams(condDef);
            for (AlarmRuleItemParameter ruleParameter : ruleItemParams) {
                MonitorAlarmConditionParameter alarmParam = new MonitorAlarmConditionParameter();
                condDef.add(alarmParam);
                alarmParam.setRuleParamId(ruleParameter.getId());
                SingleValue sv = new SingleValue();
                alarmParam.setSingleValue(sv);
                sv.setValue("0");
                sv.setValueUnit(ruleParameter.getBasicUnit());
                sv.setOperation(">");
            }

            // The info condition lists the parameters without setting any value.
            MonitorAlarmCondition infoCond = new MonitorAlarmCondition();
            alarmItem.setInfoCond(infoCond);
            infoCond.setParamsRelation("And");
            List<MonitorAlarmConditionParameter> infoCondDef = new ArrayList<>();
            infoCond.setCondParams(infoCondDef);
            for (AlarmRuleItemParameter ruleParameter : ruleItemParams) {
                MonitorAlarmConditionParameter alarmParam = new MonitorAlarmConditionParameter();
                infoCondDef.add(alarmParam);
                alarmParam.setRuleParamId(ruleParameter.getId());
            }
            // The warning condition is the same object as the info condition, so changing one
            // changes the other.
            alarmItem.setWarningCond(infoCond);

            // Critical condition: every parameter value <= 0 in its basic unit, combined by And;
            // no repeat count is set here.
            MonitorAlarmCondition cirCond = new MonitorAlarmCondition();
            alarmItem.setCriticalCond(cirCond);
            cirCond.setParamsRelation("And");
            List<MonitorAlarmConditionParameter> cirCondDef = new ArrayList<>();
            cirCond.setCondParams(cirCondDef);
            for (AlarmRuleItemParameter ruleParameter : ruleItemParams) {
                MonitorAlarmConditionParameter alarmParam = new MonitorAlarmConditionParameter();
                cirCondDef.add(alarmParam);
                alarmParam.setRuleParamId(ruleParameter.getId());
                SingleValue sv = new SingleValue();
                alarmParam.setSingleValue(sv);
                sv.setValue("0");
                sv.setValueUnit(ruleParameter.getBasicUnit());
                sv.setOperation("<=");
            }
        }
    }    

    @Override
    public void initPortMonitorSettings(List<Interface> interfaces) {
        if (Utils.isEmpty(interfaces)) {
            return;
        }

        // Maps device id to interface indexes; the set per key drops a repeated index, and
        // interfaces without a device id are skipped.
        Multimap<String, Integer> devInterfaceMap = HashMultimap.create();
        for (Interface i : interfaces) {
            if (null == i || Utils.isEmpty(i.getDeviceId())) {
                continue;
            }
            devInterfaceMap.put(i.getDeviceId(), i.getIndex());
        }

        List<String> deviceIds = new ArrayList<>(devInterfaceMap.keySet());

        List<DeviceMonitorSetting> deviceMonSettingsSave = new ArrayList<>();
        List<DeviceMonitorSetting> deviceMonSettingsUpd = new ArrayList<>();

        PortMonitorSetting portMonitorSetting = null;
        List<PortMonitorSetting> monitorSettings = null;
        // Reused across devices and cleared for each one; it holds the indexes that device already
        // has configured.
        Set<Integer> ifIndexes = new HashSet<>();
        for (String devId : deviceIds) {
            if (Utils.isEmpty(devId)) {
                continue;
            }

            // As in general setup, one database read per device decides between the insert and
            // update batches.
            DeviceMonitorSetting devMonitor = deviceMonitorSettingService.queryByDeviceId(devId);
            if (null == devMonitor) {
                devMonitor = new DeviceMonitorSetting();
                devMonitor.setId(Utils.getUUID());
                devMonitor.setDeviceId(devId);

                deviceMonSettingsSave.add(devMonitor);
            } else {
                deviceMonSettingsUpd.add(devMonitor);
            }

            monitorSettings = devMonitor.getPortMonitorSettings();
            // An empty or missing list is replaced by a new one attached to the setting, so the
            // additions below land on the setting.
            if (Utils.isEmpty(monitorSettings)) {
                monitorSettings = new ArrayList<>();
                devMonitor.setPortMonitorSettings(monitorSettings);
            }

            ifIndexes.clear();
            for (PortMonitorSetting tempSetting : monitorSettings) {
                if (null == tempSetting || null == tempSetting.getIfIndex()) {
                    continue;
                }

                ifIndexes.add(tempSetting.getIfIndex());
            }

            // Only indexes not yet configured are added, opened by default; existing port settings
            // keep their flags. Example: configured [1, 3] and interfaces [3, 2] add 2, and the
            // sort below gives [1, 2, 3].
            for (Integer index : devInterfaceMap.get(devId)) {
                if (null == index) {
                    continue;
                }
                if (ifIndexes.contains(index)) {
                    continue;
                }
                portMonitorSetting = new PortMonitorSetting();
                portMonitorSetting.setIfIndex(index);
                portMonitorSetting.setIsOpen(true);

                monitorSettings.add(portMonitorSetting);
            }
            if (!Utils.isEmpty(monitorSettings)) {
                // Sorted ascending by interface index.
                Collections.sort(monitorSettings, (p1, p2) -> {
                    return p1.getIfIndex() - p2.getIfIndex();
                });
            }
            devMonitor.setPortMonitorSettings(monitorSettings);
        }

        // As with alarm settings, each batch goes to the database first and then to the core
        // cache.
        if (!Utils.isEmpty(deviceMonSettingsSave)) {
            deviceMonitorSettingService.adds(deviceMonSettingsSave);
            cacheService.putDeviceMonitorSettings(deviceMonSettingsSave);
        }

        if (!Utils.isEmpty(deviceMonSettingsUpd)) {
            deviceMonitorSettingService.modfiesById(deviceMonSettingsUpd);
            cacheService.putDeviceMonitorSettings(deviceMonSettingsUpd);
        }

    }

    /**
     * True only when the template cache returns a template for the given id with a non-empty panel
     * template id; an empty id returns false without a lookup.
     */
    @Override
    public boolean hasPanel(String deviceId) {
        if (Utils.isEmpty(deviceId)) {
            return false;
        }
        DeviceTemplate deviceTemplate = templateCacheService.getDeviceTemplate(deviceId);
        if (deviceTemplate != null && !Utils.isEmpty(deviceTemplate.getPanelTemplateId())) {
            return true;
        }
        return false;
    }

    /**
     * Resolves the monitor template's category, then the device's alarm setting for that category
     * in the core cache. A null open flag counts as closed. Even an open setting yields true only
     * if its batch alarm setting is in the cache and has alarm items.
     */
    @Override
    public boolean isGeneratedMonitorAlarm(String deviceId, String monitorTemplateId) {
        boolean isPushAlarm = false;
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(monitorTemplateId)) {
            return isPushAlarm;
        }
        MonitorTemplate monitorTemplate = templateCacheService.getMonitorTemplate(monitorTemplateId);
        if (monitorTemplate == null || Utils.isEmpty(monitorTemplate.getMonitorCategoryId())) {
            return isPushAlarm;
        }
        MonitorAlarmSetting monitorAlarmSetting =
                cacheService.getMonitorAlarmSetting(deviceId, monitorTemplate.getMonitorCategoryId());
        if (null == monitorAlarmSetting) {
            return isPushAlarm;
        }
        isPushAlarm =
                monitorAlarmSetting.getIsOpen() == null ? false : monitorAlarmSetting.getIsOpen().booleanValue();
        if (!isPushAlarm) {
            return isPushAlarm;
        }
        MonitorBatchAlarmSetting batchAlarmSetting =
                cacheService.getMonitorBatchAlarmSetting(monitorAlarmSetting.getBatchSettingId());
        // The batch setting decides the final answer, so an open setting with no batch setting or
        // no batch items returns false.
        if (null != batchAlarmSetting && null != batchAlarmSetting.getAlarmSetting()
                && !Utils.isEmpty(batchAlarmSetting.getAlarmSetting().getAlarmItems())) {
            isPushAlarm = true;
        } else {
            isPushAlarm = false;
        }
        return isPushAlarm;
    }

    /**
     * For one device, records device id to IP in dids2Ip. When key names one of three wireless
     * categories, it also maps the device id to the monitor template of that category in
     * fitMonTmpIds. Both maps belong to the caller, which reads them after the call.
     */
    @Override
    public void findManageApMonTemplate(Device device, String key, Map<String, String> fitMonTmpIds,
            Map<String, String> dids2Ip) {
        if (null == device || Utils.isEmpty(device.getDeviceTemId()) || device.getIpAddr() == null) {
            return;
        }
        // The IP is recorded before the template lookup, so it is kept even when no template is
        // found.
        dids2Ip.put(device.getId(), device.getIpAddr());
        String deviceTemId = device.getDeviceTemId();
        DeviceTemplate deviceTem = templateCacheService.getDeviceTemplate(deviceTemId);
        if (deviceTem == null) {
            return;
        }
        List<String> monitorTemplateIds = deviceTem.getMonitorTemplateIds();
        if (Utils.isEmpty(monitorTemplateIds)) {
            return;
        }
        for (String monitorId : monitorTemplateIds) {
            MonitorTemplate monitorTemplate = templateCacheService.getMonitorTemplate(monitorId);
            if (monitorTemplate == null) {
                continue;
            }
            String monitorCategoryId = monitorTemplate.getMonitorCategoryId();
            // Only a category equal to key matches, and other keys never add an entry. If several
            // templates share that category, the last one wins.
            if ("WLANUtilizationBytes".equals(key)
                    && "WLANUtilizationBytes".equals(monitorCategoryId)) {
                fitMonTmpIds.put(device.getId(), monitorTemplate.getMonitorTemId());
            }
            if ("WLANUtilizationPackets".equals(key)
                    && "WLANUtilizationPackets".equals(monitorCategoryId)) {
                fitMonTmpIds.put(device.getId(), monitorTemplate.getMonitorTemId());
            }
            if ("WirelessErrorPackets".equals(key)
                    && "WirelessErrorPackets".equals(monitorCategoryId)) {
                fitMonTmpIds.put(device.getId(), monitorTemplate.getMonitorTemId());
            }
        }


    }
}
