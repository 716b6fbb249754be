/*
 * Migrates event profiles from the Evt_EventProfile collection of a source Mongo database into
 * this system's alarm settings. migrateSensorSetting pages through the profiles 100 at a time. For
 * each profile, handleProfile picks a builder by SensorType, and the builder reads the profile's
 * device links and event settings from relation collections. The builders fill per-page lists of
 * monitor, port, trap and syslog batch settings, plus the new categories, templates and rules that
 * customized HTTP and SNMP sensors need. After each page the lists are written in a fixed order
 * and cleared, and progress and the final status go to a statistics row keyed by the table name.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.enums.ProtocolEnum;
import com.drarano.dview8.common.model.alarm.AlarmRuleDefine;
import com.drarano.dview8.common.model.alarm.AlarmRuleItem;
import com.drarano.dview8.common.model.alarm.AlarmRuleItemParameter;
import com.drarano.dview8.common.model.alarm.InterfaceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmCondition;
import com.drarano.dview8.common.model.alarm.MonitorAlarmConditionParameter;
import com.drarano.dview8.common.model.alarm.MonitorAlarmItem;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmCondition;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortDevicesRef;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.common.model.basic.QueryParam;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.SingleValue;
import com.drarano.dview8.common.utils.PortUtils;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.alarm.AlarmRuleDefineDBService;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.SyslogBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.TrapBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.webapi.service.alarm.MonitorBatchAlarmSettingService;
import com.drarano.dview8.webapi.service.alarm.PortBatchAlarmSettingService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.SensorSettingMigrateService;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring builds this service as a bean and injects the fields below. All working lists are created
 * inside migrateSensorSetting, so calls share no in-memory state; progress is kept in the
 * statistics row read and written through migrationStatisticsService.
 */
@Service
public class SensorSettingMigrateServiceImpl implements SensorSettingMigrateService {

    private static final Logger log = LoggerFactory.getLogger(SensorSettingMigrateServiceImpl.class);

    /**
     * Reads the source collections: it counts and pages the profiles and looks up relation and
     * setting documents by condition or by id, in every call against the MongoURIParamsV2 passed
     * in.
     */
    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    /**
     * Holds one status row per source table. It serves both as the skip check at the start and as
     * the place where RUN, per-page totals and the final status are written.
     */
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;
    @Autowired
    private SyslogBatchAlarmSettingDBService syslogBatchAlarmSettingDBService;
    @Autowired
    private TrapBatchAlarmSettingDBService trapBatchAlarmSettingDBService;
    @Autowired
    private DeviceAlarmSettingDBService deviceAlarmSettingDBService;
    @Autowired
    private AlarmRuleDefineDBService alarmRuleDefineDBService;
    /**
     * Builds trap and syslog batch settings from a profile and its first setting, and the
     * category, template and rule for customized HTTP and SNMP sensors.
     */
    @Autowired
    private SensorSettingMgr sensorSettingMgr;
    @Autowired
    private MonitorCategoryDBService monitorCategoryDBService;
    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;
    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;
    @Autowired
    private DeviceDBService deviceDBService;
    @Autowired
    private MonitorBatchAlarmSettingService monitorBatchAlarmSettingService;
    @Autowired
    private PortBatchAlarmSettingService portBatchAlarmSettingService;

    /**
     * Returns true when the table was already finished, had nothing to migrate, was stopped
     * between pages, or finished all pages. Returns false when no usable default alarm rule exists
     * or when an exception escapes; in the exception case Failure is recorded with the exception
     * message. A row that already says Failure is also skipped with true, so calling again does
     * not rerun that table.
     */
    @Override
    public boolean migrateSensorSetting(MongoURIParamsV2 input) {
        // Name of the source collection, and also the key of the statistics row used throughout
        // this method.
        String tableName = "Evt_EventProfile";
        try {
            MigrationStatistics tableStatus = migrationStatisticsService
                    .queryMigrationStatisticsByTableName(tableName);
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            // The source count is taken once and fixes how many pages are read, even if the source
            // changes during the run.
            long count = dv7DataMovePersistence.count(input, tableName);
            long migrationCount = 0;
            // Marks the table RUN before any work, with the source count as the total and zero
            // migrated.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, tableName, count, migrationCount);
            // An empty source table is closed as SUCCESS straight away, before the default rules
            // are even checked.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, tableName, count, migrationCount);
                return true;
            }
            // Default rules keyed by category id; the built-in monitor handlers look up their rule
            // here. If none is usable the method returns false and no status is written on this
            // path, so the row stays at RUN.
            Map<String, AlarmRuleDefine> categoryId2Rule = getAlarmRules();
            if (Utils.isEmpty(categoryId2Rule)) {
                log.error("Default AlarmRules are empty.");
                return false;
            }
            List<Document> profiles = null;
            // These per-page buffers are filled by handleProfile and drained by the write calls.
            // Each is cleared at the top of every page, so a page writes only what it built
            // itself.
            List<MonitorBatchAlarmSetting> monitorSettings = Lists.newCopyOnWriteArrayList();
            List<PortBatchAlarmSetting> portSettings = Lists.newCopyOnWriteArrayList();
            List<TrapBatchAlarmSetting> trapSettings = Lists.newCopyOnWriteArrayList();
            List<SyslogBatchAlarmSetting> syslogSettings = Lists.newCopyOnWriteArrayList();
            List<MonitorCategory> monitorCategories = Lists.newCopyOnWriteArrayList();
            List<MonitorTemplate> monitorTemplates = Lists.newCopyOnWriteArrayList();
            List<AlarmRuleDefine> rules = Lists.newCopyOnWriteArrayList();
            // Maps a monitor template id to device template ids. HashMultimap keeps each pair
            // once, so several devices sharing a device template add it a single time.
            Multimap<String, String> monTemId2devTemIds = HashMultimap.create();
            long pageNo = 1L;
            long pageSize = 100L;
            // The loop runs once per page of pageSize profiles. With count 250, i takes 250, 150
            // and 50, so pages 1, 2 and 3 are read, and the loop ends when i reaches -50.
            for (long i = count; i > 0 ; i -= pageSize) {
                // The status is read again before every page, so a SUCCESS or Failure written
                // elsewhere stops the loop between pages. That stop path keeps the status found,
                // with the count migrated so far, not the source total.
                tableStatus = migrationStatisticsService
                        .queryMigrationStatisticsByTableName(tableName);
                if ((tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()))) {
                    migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0L, null, tableName, count, migrationCount);
                    return true;
                }
                // pageNo starts at 1 and is increased right after each fetch, so the pages are
                // read in order.
                profiles = dv7DataMovePersistence.selectByPage(input, tableName, pageNo, pageSize);
                pageNo++;
                monitorSettings.clear();
                portSettings.clear();
                trapSettings.clear();
                syslogSettings.clear();
                monitorCategories.clear();
                monitorTemplates.clear();
                rules.clear();
                monTemId2devTemIds.clear();
                for (Document profile : profiles) {
                    // A profile lacking _id, Name or SensorType is logged and skipped. Later code
                    // reads these three fields without guards: the id as a string, the name inside
                    // text replacements, and the type unboxed in a switch.
                    if (profile.get("_id") == null || profile.get("Name") == null || profile.get("SensorType") == null) {
                        log.error("Invalid data:{}", profile);
                        continue;
                    }
                    // A failure inside one profile, such as a missing EventLevel or a non-numeric
                    // value, is logged and only that profile is dropped. Entries a handler added
                    // to the buffers before the failure are not removed.
                    try {
                        handleProfile(input, profile,
                                categoryId2Rule, monitorSettings, portSettings, trapSettings,
                                syslogSettings, monitorCategories, monitorTemplates, rules, monTemId2devTemIds);
                    } catch (Exception e) {
                        log.error("Invalid data:{}", profile, e);
                        continue;
                    }
                }
                // Write order: new categories, templates and rules with their device links and
                // closed alarm settings come first, then monitor, port, trap and syslog batch
                // settings. Any failure here is rethrown to the outer catch. The per-page total is
                // then not saved, and the table is marked Failure.
                try {
                    //AlarmRule
                    addRelatedInfo(monitorCategories, monitorTemplates, rules, monTemId2devTemIds, monitorSettings);
                    // migrationCount carries the running total across pages. Monitor and port
                    // settings add one per create call, while trap and syslog add their list size
                    // after the batch insert. Starting at 40, a page with 3 monitor, 1 port and 2
                    // trap settings brings the total to 46.
                    migrationCount = addMonitorSettings(monitorSettings,migrationCount);
                    migrationCount = addPortSettings(portSettings,migrationCount);
                    migrationCount = addTrapSettings(trapSettings,migrationCount);
                    migrationCount = addSyslogSettings(syslogSettings,migrationCount);
                } catch (Exception e) {
                    log.error("Migrate BatchAlarmSettings failed. Exception : {}",
                            Utils.getErrorMsg(e));
                    throw e;
                }
                // Saves the running total after every page, so a stop between pages leaves the
                // count migrated so far.
                migrationStatisticsService.modifyMigrationSum(null, null, tableName, migrationCount, null, null);
            }
            // Reached only after every page has been processed; records SUCCESS with the final
            // total.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, tableName, count, migrationCount);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService
                    .modifyMigrationSum(
                            MigrationStatusEnum.Failure.getValue(),
                            e.getMessage(), tableName, null, null, null);
            return false;
        }
    }

    /**
     * Maps category id to default rule, using all stored rules. Rules missing an id, a category or
     * rule items are ignored, and if two rules share a category, the later one in the query result
     * wins. Returns null when no rule exists at all, which the caller treats the same as an empty
     * map.
     */
    private Map<String, AlarmRuleDefine> getAlarmRules() {
        List<AlarmRuleDefine> rules = alarmRuleDefineDBService.queryAll();
        if (Utils.isEmpty(rules)) {
            return null;
        }
        Map<String, AlarmRuleDefine> rs = new HashMap<>();
        for (AlarmRuleDefine rule : rules) {
            if (Utils.isEmpty(rule.getId()) || Utils.isEmpty(rule.getCategoryId())
                    || Utils.isEmpty(rule.getRuleItems())) {
                continue;
            }
            rs.put(rule.getCategoryId(), rule);
        }
        return rs;
    }

    /**
     * Persists what customized HTTP and SNMP profiles built in this page. Nothing happens when no
     * category was built, so templates, rules and links are written only together with categories.
     * For each new monitor template, the collected device template ids go first to
     * deleteMonitorTemplateId and then to addMonitorTemplateId. Finally addAlarmSetting attaches
     * the new categories to the linked devices.
     */
    private void addRelatedInfo(List<MonitorCategory> monitorCategories, List<MonitorTemplate> monitorTemplates, List<AlarmRuleDefine> rules, Multimap<String, String> monTemId2devTemIds, List<MonitorBatchAlarmSetting> monitorSettings) throws Exception {
        if (Utils.isEmpty(monitorCategories)) {
            return;
        }
        monitorCategoryDBService.createMonitorCategorys(monitorCategories);
        monitorTemplateDBService.createMonitorTemplates(monitorTemplates);
        alarmRuleDefineDBService.batchAdd(rules);
        for (String monitorTemplateId : monTemId2devTemIds.keySet()) {
            deviceTemplateDBService.deleteMonitorTemplateId(monitorTemplateId, monTemId2devTemIds.get(monitorTemplateId));
            deviceTemplateDBService.addMonitorTemplateId(monitorTemplateId, monTemId2devTemIds.get(monitorTemplateId));
        }
        addAlarmSetting(rules, monitorSettings);
    }

    /**
     * For each new rule, gives every device named by this page's monitor settings in that category
     * a monitor alarm setting. That setting holds only the category id and has isOpen false. Rules
     * whose category has no such devices are skipped.
     */
    private void addAlarmSetting(List<AlarmRuleDefine> rules, List<MonitorBatchAlarmSetting> monitorSettings) throws Exception {
        for (AlarmRuleDefine rule : rules) {
            String categoryId = rule.getCategoryId();
            List<String> deviceIds = getRelatedDevices(categoryId, monitorSettings);
            if (Utils.isEmpty(deviceIds)) {
                continue;
            }
            MonitorAlarmSetting setting = new MonitorAlarmSetting();
            setting.setCategoryId(categoryId);
            setting.setIsOpen(false);
            deviceAlarmSettingDBService.addMonitorAlarmSettings(deviceIds, setting);
        }
    }

    /**
     * Collects device ids from every monitor setting of the given category. Removing before adding
     * keeps each id once: with rs [a, b] and a setting holding [b, c], removeAll leaves [a] and
     * addAll gives [a, b, c]. A null or empty category returns an empty list.
     */
    private List<String> getRelatedDevices(String categoryId, List<MonitorBatchAlarmSetting> monitorSettings) {
        List<String> rs = new ArrayList<>();
        if (Utils.isEmpty(categoryId)) {
            return rs;
        }
        for (MonitorBatchAlarmSetting monitorBatchAlarmSetting : monitorSettings) {
            if (!monitorBatchAlarmSetting.getCategoryId().equals(categoryId)) {
                continue;
            }
            List<String> deviceIds = monitorBatchAlarmSetting.getDeviceIds();
            if (Utils.isEmpty(deviceIds)) {
                continue;
            }
            rs.removeAll(deviceIds);
            rs.addAll(deviceIds);
        }
        return rs;
    }

    /**
     * Creates each monitor batch setting through the service one at a time and adds one to the
     * count per setting. An exception from create stops the rest of the list and passes to the
     * caller.
     */
    private long addMonitorSettings(List<MonitorBatchAlarmSetting> monitorSettings, long migrationCount) throws Exception {
        if (Utils.isEmpty(monitorSettings)) {
            return migrationCount;
        }
        for (MonitorBatchAlarmSetting setting : monitorSettings) {
            monitorBatchAlarmSettingService.create(setting);
            migrationCount++;
        }
        return migrationCount;
    }

    /**
     * Same pattern as addMonitorSettings for port batch settings: one create call and one count
     * per setting.
     */
    private long addPortSettings(List<PortBatchAlarmSetting> portSettings, long migrationCount) throws Exception {
        if (Utils.isEmpty(portSettings)) {
            return migrationCount;
        }
        for (PortBatchAlarmSetting setting : portSettings) {
            portBatchAlarmSettingService.create(setting);
            migrationCount++;
        }

        return migrationCount;
    }

    /**
     * Turns on trap alarms on every listed device, then inserts all trap batch settings in one
     * batch. A single TrapAlarmSetting object with isOpen true is reused, its id set to each batch
     * setting's id before the call for that setting's devices. The count grows by the list size.
     */
    private long addTrapSettings(List<TrapBatchAlarmSetting> trapSettings, long migrationCount) {
        if (Utils.isEmpty(trapSettings)) {
            return migrationCount;
        }
        TrapAlarmSetting model = new TrapAlarmSetting();
        model.setIsOpen(true);
        for (TrapBatchAlarmSetting setting : trapSettings) {
            model.setId(setting.getId());
            deviceAlarmSettingDBService.addTrapAlarmSettings(
                    setting.getDeviceIds(), model);
        }
        trapBatchAlarmSettingDBService.batchAdd(trapSettings);
        migrationCount = migrationCount + trapSettings.size();
        return migrationCount;
    }


    /**
     * Same steps as addTrapSettings, for syslog: enable the alarm per device with the batch
     * setting's id, insert the batch, then add the list size to the count.
     */
    private long addSyslogSettings(List<SyslogBatchAlarmSetting> syslogSettings, long migrationCount) {
        if (Utils.isEmpty(syslogSettings)) {
            return migrationCount;
        }
        SyslogAlarmSetting model = new SyslogAlarmSetting();
        model.setIsOpen(true);
        for (SyslogBatchAlarmSetting setting : syslogSettings) {
            model.setId(setting.getId());
            deviceAlarmSettingDBService.addSyslogAlarmSettings(
                    setting.getDeviceIds(), model);
        }
        syslogBatchAlarmSettingDBService.batchAdd(syslogSettings);
        migrationCount = migrationCount + syslogSettings.size();
        return migrationCount;
    }

    /**
     * Dispatches one profile by its SensorType number. The built-in monitor types look up their
     * default rule. Type 7 builds a port setting, 4 and 5 build syslog and trap settings, and 13
     * and 14 build customized HTTP and SNMP sensors that also build their own category. Types 3
     * and 6 are accepted but produce nothing, and any other number is only logged as a warning.
     */
    private void handleProfile(MongoURIParamsV2 uri, Document profile,
                               Map<String, AlarmRuleDefine> categoryId2Rule,
                               List<MonitorBatchAlarmSetting> monitorSettings,
                               List<PortBatchAlarmSetting> portSettings, List<TrapBatchAlarmSetting> trapSettings,
                               List<SyslogBatchAlarmSetting> syslogSettings,
                               List<MonitorCategory> monitorCategories, List<MonitorTemplate> monitorTemplates,
                               List<AlarmRuleDefine> rules, Multimap<String, String> monTemId2devTemIds) throws Exception {
        int sensorType = profile.getInteger("SensorType");
        switch (sensorType) {
            case 1:
                handleCPUUtilization(uri, profile, categoryId2Rule, monitorSettings);
                break;
            case 2:
                handleMemoryUtilization(uri, profile, categoryId2Rule, monitorSettings);
                break;
            case 3:
            case 6:
                break;
            case 4:
                handleSyslog(uri, profile, syslogSettings);
                break;
            case 5:
                handleTrap(uri, profile, trapSettings);
                break;
            case 7:
                handleWiredTraffic(uri, profile, portSettings);
                break;
            case 8:
                handleWirelessAPType(uri, profile, categoryId2Rule, monitorSettings);
                break;
            case 9:
                handleWirelessClient(uri, profile, categoryId2Rule, monitorSettings);
                break;
            case 10:
                handleWirelessErrorPacket(uri, profile, categoryId2Rule, monitorSettings);
                break;
            case 11:
                handleWirelessTrafficBit(uri, profile, categoryId2Rule, monitorSettings);
                break;
            case 12:
                handleWirelessTrafficPacket(uri, profile, categoryId2Rule, monitorSettings);
                break;
            case 13:
                handleHttpSensor(uri, profile, monitorSettings, monitorCategories, monitorTemplates, rules, monTemId2devTemIds, ProtocolEnum.HTTP2S);
                break;
            case 14:
                handleSnmpSensor(uri, profile, monitorSettings, monitorCategories, monitorTemplates, rules, monTemId2devTemIds);
                break;
            case 15:
                handleModemTemperature(uri, profile, categoryId2Rule, monitorSettings);
                break;
            case 16:
                handleSIMTraffic(uri, profile, categoryId2Rule, monitorSettings);
                break;
            default:
                log.warn("Invalid sensor type:{}", sensorType);
                break;
        }
    }

    /**
     * Loads the profile's devices and enabled settings, filling the caller's settings list, then
     * builds the batch setting. Empty devices or settings are only logged, so a model is still
     * built. Callers check the settings list themselves and drop the profile when it is empty.
     */
    private MonitorBatchAlarmSetting buildMonitorSetting(MongoURIParamsV2 uri, Document profile, List<Document> settings,
                                                         String categoryId, AlarmRuleDefine rule, String sensorType) throws Exception {
        MonitorBatchAlarmSetting rs = null;
        String profileId = profile.getString("_id");
        List<String> deviceIds = getRelatedInfo(uri, profileId, settings);
        if (Utils.isEmpty(deviceIds) || Utils.isEmpty(settings)) {
            log.debug("Related deviceIds or settings are empty.{}", profile);
        }
        rs = buildMonitorSetting(profileId, deviceIds, profile, categoryId, rule, sensorType);
        return rs;
    }

    /**
     * Builds a batch setting whose id comes from the profile id. Its alarm setting holds one item
     * per rule item, each with an And condition that has one parameter per rule parameter and no
     * values yet. Callers later fill values into the info, warning or critical copies. A null
     * device list becomes an empty one.
     */
    private MonitorBatchAlarmSetting buildMonitorSetting(String profileId, List<String> deviceIds, Document profile,
                                                         String categoryId, AlarmRuleDefine rule, String sensorType) {
        MonitorBatchAlarmSetting rs = new MonitorBatchAlarmSetting();
        rs.setId(StringUtils.resetId(profileId));
        rs.setDeviceIds(null == deviceIds ? new ArrayList<>() : deviceIds);
        rs.setCategoryId(categoryId);
        // Name and description come from fixed migration strings. In the description template, %s
        // becomes the sensor type label and %n the profile name, and the profile's own
        // Description, when present, is appended.
        rs.setName(profile.getString("Name") + DViewConstant.MigrationString.fromDV7);
        rs.setDescription(DViewConstant.MigrationString.fromDV7DES
                .replace("%s", sensorType)
                .replace("%n", profile.getString("Name")) + (profile.get("Description") == null ? "" : profile.getString("Description")));
        Date current = new Date();
        rs.setCreateTime(current);
        rs.setUpdateTime(current);
        // AlarmSetting
        MonitorAlarmSetting alarmSetting = new MonitorAlarmSetting();
        rs.setAlarmSetting(alarmSetting);
        alarmSetting.setCategoryId(categoryId);
        alarmSetting.setIsOpen(true);
        List<MonitorAlarmItem> alarmItems = new ArrayList<>();
        alarmSetting.setAlarmItems(alarmItems);
        for (AlarmRuleItem item : rule.getRuleItems()) {
            MonitorAlarmItem alarmItem = new MonitorAlarmItem();
            alarmItems.add(alarmItem);
            alarmItem.setRuleItemId(item.getId());
            MonitorAlarmCondition normalCond = new MonitorAlarmCondition();
            alarmItem.setNormalCond(normalCond);
            normalCond.setParamsRelation("And");
            List<MonitorAlarmConditionParameter> condParams = new ArrayList<>();
            normalCond.setCondParams(condParams);
            for (AlarmRuleItemParameter param : item.getRuleParams()) {
                MonitorAlarmConditionParameter condParam = new MonitorAlarmConditionParameter();
                condParams.add(condParam);
                condParam.setRuleParamId(param.getId());
            }
            // The normal condition is serialized once and read back three times. Info, warning and
            // critical therefore each get their own condition object, and setting a value on one
            // level leaves the others untouched.
            String normalCondJson = Utils.obj2JsonStr(normalCond);
            alarmItem.setInfoCond(Utils.jsonStr2Obj(normalCondJson, MonitorAlarmCondition.class));
            alarmItem.setWarningCond(Utils.jsonStr2Obj(normalCondJson, MonitorAlarmCondition.class));
            alarmItem.setCriticalCond(Utils.jsonStr2Obj(normalCondJson, MonitorAlarmCondition.class));
        }
        return rs;
    }

    /**
     * Builds a port batch setting from the profile's device links, each with its port indexes, and
     * fills the caller's settings list. The id comes from a new UUID rather than the profile id.
     * Its alarm setting starts from PortUtils' default interface settings, which
     * handleWiredTraffic then fills by interface type.
     */
    private PortBatchAlarmSetting buildPortSetting(MongoURIParamsV2 uri, Document profile, List<Document> settings)
            throws Exception {
        PortBatchAlarmSetting rs = null;
        String profileId = profile.getString("_id");
        List<Map<String, Object>> deviceRefs = getRelatedPortInfo(uri, profileId, settings);
        if (Utils.isEmpty(deviceRefs) || Utils.isEmpty(settings)) {
            log.debug("Related deviceRefs or settings are empty.{}", profile);
        }
        rs = new PortBatchAlarmSetting();
        rs.setId(StringUtils.resetId(Utils.getUUID()));
        List<PortDevicesRef> portDevicesRefs = new ArrayList<>();
        rs.setPortDevicesRefs(portDevicesRefs);
        if (!Utils.isEmpty(deviceRefs)) {
            for (Map<String, Object> item : deviceRefs) {
                PortDevicesRef ref = new PortDevicesRef();
                ref.setDeviceId(item.get("deviceId").toString());
                // Port indexes are stored as a raw list, and each entry is parsed from its string
                // form, so ["1", 2] becomes [1, 2]. A device link with no indexes is logged and
                // left out, and a non-numeric entry throws NumberFormatException.
                List<Object> tempIndexes = (List) item.get("portIndexes");
                if (Utils.isEmpty(tempIndexes)) {
                    log.error("Invalid portIndexes.{}", profile);
                    continue;
                }
                List<Integer> ifIndexes = new ArrayList<>();
                ref.setIfIndexes(ifIndexes);
                for (Object index : tempIndexes) {
                    ifIndexes.add(Integer.parseInt(index.toString()));
                }
                ref.setIfIndex(Utils.getRangeDesc(ifIndexes));
                portDevicesRefs.add(ref);
            }
        }
        rs.setName(profile.getString("Name") + DViewConstant.MigrationString.fromDV7);
        rs.setDescription(DViewConstant.MigrationString.fromDV7DES
                .replace("%s", "Wired Traffic")
                .replace("%n", profile.getString("Name")) + (profile.get("Description") == null ? "" : profile.getString("Description")));
        Date current = new Date();
        rs.setCreateTime(current);
        rs.setUpdateTime(current);
        // AlarmSetting
        PortAlarmSetting alarmSetting = new PortAlarmSetting();
        rs.setAlarmSetting(alarmSetting);
        alarmSetting.setIsOpen(true);
        alarmSetting.setInterfaceAlarmSettings(PortUtils.getDefaultInterfaceAlarmSettings());
        return rs;
    }

    /**
     * Returns null when the profile has no linked devices or no trap setting with a rule list.
     * Otherwise it hands the devices and only the first trap setting to sensorSettingMgr, so any
     * further trap settings of the profile are not used here.
     */
    private List<TrapBatchAlarmSetting> buildTrapSettings(MongoURIParamsV2 uri, Document profile) throws Exception {
        List<TrapBatchAlarmSetting> rs = null;
        String profileId = profile.getString("_id");
        List<Document> settings = new ArrayList<>();
        List<String> deviceIds = getRelatedTrapInfo(uri, profileId, settings);
        if (Utils.isEmpty(deviceIds) || Utils.isEmpty(settings)) {
            log.debug("Related deviceIds or settings are empty.{}", profile);
            return rs;
        }
        rs = sensorSettingMgr.buildTrapSettings(profileId, profile, deviceIds, settings.get(0));
        return rs;
    }

    /**
     * Same as buildTrapSettings, using the syslog setting collection; only the first syslog
     * setting is passed on.
     */
    private List<SyslogBatchAlarmSetting> buildSyslogSettings(MongoURIParamsV2 uri, Document profile) throws Exception {
        List<SyslogBatchAlarmSetting> rs = null;
        String profileId = profile.getString("_id");
        List<Document> settings = new ArrayList<>();
        List<String> deviceIds = getRelatedSyslogInfo(uri, profileId, settings);
        if (Utils.isEmpty(deviceIds) || Utils.isEmpty(settings)) {
            log.debug("Related deviceIds or settings are empty.{}", profile);
            return rs;
        }
        rs = sensorSettingMgr.buildSyslogSettings(profileId, profile, deviceIds, settings.get(0));
        return rs;
    }

    /**
     * Returns the profile's device ids and fills settings with its enabled event settings. The
     * device link collection is keyed by ProfileID, while the setting link collection uses
     * ProfileId. The single QueryParam, already inside params, therefore has its key switched
     * between the two queries.
     */
    private List<String> getRelatedInfo(MongoURIParamsV2 uri, String profileId, List<Document> settings) throws Exception {
        List<String> deviceIds = new ArrayList<>();
        List<QueryParam> params = new ArrayList<>();
        QueryParam<String> param = new QueryParam();
        params.add(param);
        param.setKey("ProfileID");
        param.setValue(profileId);
        param.setType("is");
        List<Document> devicesRelate = dv7DataMovePersistence.selectByCondition(uri, "Evt_R_Device_EventProfile",
                params, null);
        if (!Utils.isEmpty(devicesRelate)) {
            for (Document item : devicesRelate) {
                deviceIds.add(StringUtils.resetId(item.getString("DeviceID")));
            }
        }
        param.setKey("ProfileId");
        getRelatedSettings(uri, settings, params);
        // getRelatedSettings keeps only enabled settings that have a value, so this clears the
        // devices whenever no setting survived that filter. A profile with devices but no usable
        // setting is then built with an empty device list.
        if (!Utils.isEmpty(deviceIds) && !checkSettingsSwitch(settings)) {
            deviceIds.clear();
        }
        return deviceIds;
    }

    /**
     * True when at least one setting has EventLevelStatus true. A missing flag counts as false,
     * and a null or empty list gives false.
     */
    private boolean checkSettingsSwitch(List<Document> settings) {
        boolean hasAvailableSetting = false;
        if (Utils.isEmpty(settings)) {
            return hasAvailableSetting;
        }
        for (Document setting : settings) {
            if (setting.getBoolean("EventLevelStatus", false)) {
                hasAvailableSetting = true;
                break;
            }
        }
        return hasAvailableSetting;
    }

    /**
     * Follows the profile's setting links to Evt_EventSetting and appends only settings that are
     * enabled and have a non-empty SettingValue. Returns without adding anything when either
     * lookup comes back empty.
     */
    private void getRelatedSettings(MongoURIParamsV2 uri, List<Document> settings, List<QueryParam> params) {
        List<Document> settingRelations = dv7DataMovePersistence.selectByCondition(uri,
                "Evt_R_EventProfile_EventSetting", params, null);
        if (Utils.isEmpty(settingRelations)) {
            return;
        }
        List<String> settingIds = new ArrayList<>();
        for (Document item : settingRelations) {
            settingIds.add(item.getString("EventSettingId"));
        }
        List<Document> dbSettings = dv7DataMovePersistence.selectByIds(uri, "Evt_EventSetting", settingIds);
        if (Utils.isEmpty(dbSettings)) {
            return;
        }
        for (Document setting : dbSettings) {
            if (Utils.isEmpty(setting.getString("SettingValue"))
                    || !setting.getBoolean("EventLevelStatus", false)) {
                continue;
            }
            settings.add(setting);
        }
    }

    /**
     * Like getRelatedInfo, but each device link becomes a map holding the device id and its
     * PortIndex list, read as-is for buildPortSetting to parse.
     */
    private List<Map<String, Object>> getRelatedPortInfo(MongoURIParamsV2 uri, String profileId,
                                                         List<Document> settings) throws Exception {
        List<Map<String, Object>> deviceRefs = new ArrayList<>();
        List<QueryParam> params = new ArrayList<>();
        QueryParam<String> param = new QueryParam();
        params.add(param);
        param.setKey("ProfileID");
        param.setValue(profileId);
        param.setType("is");
        List<Document> devicesRelate = dv7DataMovePersistence.selectByCondition(uri, "Evt_R_Device_EventProfile",
                params, null);
        if (!Utils.isEmpty(devicesRelate)) {
            for (Document item : devicesRelate) {
                Map<String, Object> ref = new HashMap<>();
                deviceRefs.add(ref);
                ref.put("deviceId", StringUtils.resetId(item.getString("DeviceID")));
                ref.put("portIndexes", item.get("PortIndex", List.class));
            }
        }
        param.setKey("ProfileId");
        getRelatedSettings(uri, settings, params);
        // Clears the device refs under the same rule as getRelatedInfo: no enabled setting with a
        // value means no devices.
        if (!Utils.isEmpty(deviceRefs) && !checkSettingsSwitch(settings)) {
            deviceRefs.clear();
        }
        return deviceRefs;
    }

    /**
     * Like getRelatedInfo, but settings come from the trap setting collection. The devices are
     * cleared only when no trap setting was found at all, with no enabled-flag check.
     */
    private List<String> getRelatedTrapInfo(MongoURIParamsV2 uri, String profileId, List<Document> settings)
            throws Exception {
        List<String> deviceIds = new ArrayList<>();
        List<QueryParam> params = new ArrayList<>();
        QueryParam<String> param = new QueryParam();
        params.add(param);
        param.setKey("ProfileID");
        param.setValue(profileId);
        param.setType("is");
        List<Document> devicesRelate = dv7DataMovePersistence.selectByCondition(uri, "Evt_R_Device_EventProfile",
                params, null);
        if (!Utils.isEmpty(devicesRelate)) {
            for (Document item : devicesRelate) {
                deviceIds.add(StringUtils.resetId(item.getString("DeviceID")));
            }
        }
        param.setKey("ProfileId");
        getRelatedTrapSettings(uri, settings, params);
        if (!Utils.isEmpty(deviceIds) && Utils.isEmpty(settings)) {
            deviceIds.clear();
        }
        return deviceIds;
    }

    /**
     * Keeps only trap settings whose RuleList is present and non-empty.
     */
    private void getRelatedTrapSettings(MongoURIParamsV2 uri, List<Document> settings, List<QueryParam> params) {
        List<Document> settingRelations = dv7DataMovePersistence.selectByCondition(uri,
                "Evt_R_EventProfile_EventSetting", params, null);
        if (Utils.isEmpty(settingRelations)) {
            return;
        }
        List<String> settingIds = new ArrayList<>();
        for (Document item : settingRelations) {
            settingIds.add(item.getString("EventSettingId"));
        }
        List<Document> dbSettings = dv7DataMovePersistence.selectByIds(uri, "Evt_EventSetting_Trap", settingIds);
        if (Utils.isEmpty(dbSettings)) {
            return;
        }
        for (Document setting : dbSettings) {
            if (Utils.isEmpty(setting.get("RuleList", List.class))) {
                continue;
            }
            settings.add(setting);
        }
    }

    /**
     * Syslog counterpart of getRelatedTrapInfo: devices are cleared only when no syslog setting
     * with rules was found.
     */
    private List<String> getRelatedSyslogInfo(MongoURIParamsV2 uri, String profileId, List<Document> settings)
            throws Exception {
        List<String> deviceIds = new ArrayList<>();
        List<QueryParam> params = new ArrayList<>();
        QueryParam<String> param = new QueryParam();
        params.add(param);
        param.setKey("ProfileID");
        param.setValue(profileId);
        param.setType("is");
        List<Document> devicesRelate = dv7DataMovePersistence.selectByCondition(uri, "Evt_R_Device_EventProfile",
                params, null);
        if (!Utils.isEmpty(devicesRelate)) {
            for (Document item : devicesRelate) {
                deviceIds.add(StringUtils.resetId(item.getString("DeviceID")));
            }
        }
        param.setKey("ProfileId");
        getRelatedSyslogSettings(uri, settings, params);
        if (!Utils.isEmpty(deviceIds) && Utils.isEmpty(settings)) {
            deviceIds.clear();
        }
        return deviceIds;
    }

    /**
     * Keeps only syslog settings whose RuleList is present and non-empty.
     */
    private void getRelatedSyslogSettings(MongoURIParamsV2 uri, List<Document> settings, List<QueryParam> params) {
        List<Document> settingRelations = dv7DataMovePersistence.selectByCondition(uri,
                "Evt_R_EventProfile_EventSetting", params, null);
        if (Utils.isEmpty(settingRelations)) {
            return;
        }
        List<String> settingIds = new ArrayList<>();
        for (Document item : settingRelations) {
            settingIds.add(item.getString("EventSettingId"));
        }
        List<Document> dbSettings = dv7DataMovePersistence.selectByIds(uri, "Evt_EventSetting_Syslog", settingIds);
        if (Utils.isEmpty(dbSettings)) {
            return;
        }
        for (Document setting : dbSettings) {
            if (Utils.isEmpty(setting.get("RuleList", List.class))) {
                continue;
            }
            settings.add(setting);
        }
    }

    /**
     * Builds a CPU batch setting and fills it from each enabled setting. Every setting goes to the
     * first alarm item, with the level choosing info, warning or critical. The value is written
     * into the first condition parameter, with the unit taken from the rule's first parameter. The
     * model is added only when settings were found.
     */
    private void handleCPUUtilization(MongoURIParamsV2 uri, Document profile,
                                      Map<String, AlarmRuleDefine> categoryId2Rule,
                                      List<MonitorBatchAlarmSetting> monitorSettings)
            throws Exception {
        String categoryId = MonitorCategoryEnum.CPU_UTILI.getValue();
        AlarmRuleDefine rule = categoryId2Rule.get(categoryId);
        if (null == rule) {
            return;
        }
        List<Document> settings = new ArrayList<>();
        MonitorBatchAlarmSetting model = buildMonitorSetting(uri, profile, settings, categoryId, rule, "CPU Utilization");
        if (null == model || Utils.isEmpty(settings)) {
            return;
        }
        // get(0) needs the rule to have at least one item; getAlarmRules keeps only rules with
        // rule items.
        MonitorAlarmItem alarmItem = model.getAlarmSetting().getAlarmItems().get(0);
        for (Document setting : settings) {
            MonitorAlarmCondition cond = buildAlarmCondition(setting, alarmItem);
            if (null == cond) {
                log.error("Invalid event setting.{},{}", categoryId, setting);
                continue;
            }
            Integer expression = setting.getInteger("Expression");
            // Expression 0 becomes >= and 1 becomes <=; any other value, or none, leaves that
            // level without a threshold. So Expression 0 with SettingValue 90 gives >= 90 in the
            // rule's basic unit.
            if (null == expression || !(0 == expression || 1 == expression)) {
                continue;
            }
            MonitorAlarmConditionParameter condParam = cond.getCondParams().get(0);
            AlarmRuleItemParameter ruleParam = rule.getRuleItems().get(0).getRuleParams().get(0);
            SingleValue singleValue = new SingleValue();
            condParam.setSingleValue(singleValue);
            singleValue.setValueUnit(ruleParam.getBasicUnit());
            singleValue.setOperation(expression == 0 ? ">=" : "<=");
            singleValue.setValue(setting.getString("SettingValue"));
        }
        monitorSettings.add(model);
    }

    /**
     * Picks the item's condition for the setting's EventLevel: 1 is info, 2 warning and 3
     * critical. Any other level, or a null setting or item, returns null, and the caller skips the
     * setting; a missing EventLevel throws on unboxing in the switch. For levels 1 and 2,
     * escalation comes from EscStatus, defaulting to off, and EscRepeatTimes is read only when
     * escalation is on. Critical never gets escalation.
     */
    private MonitorAlarmCondition buildAlarmCondition(Document setting, MonitorAlarmItem alarmItem) {
        MonitorAlarmCondition rs = null;
        if (null == setting || null == alarmItem) {
            return rs;
        }
        Integer eventLevel = setting.getInteger("EventLevel");
        switch (eventLevel) {
            case 1:
                rs = alarmItem.getInfoCond();
                break;
            case 2:
                rs = alarmItem.getWarningCond();
                break;
            case 3:
                rs = alarmItem.getCriticalCond();
                break;
            default:
                return rs;
        }
        if (3 != eventLevel) {
            rs.setIsOpenUpgrade(setting.getBoolean("EscStatus", false));
            if (rs.getIsOpenUpgrade()) {
                rs.setRepeatTimes(setting.getInteger("EscRepeatTimes"));
            }
        }
        return rs;
    }

    /**
     * Same level mapping and escalation rule as the monitor version, applied to the conditions of
     * a port interface setting.
     */
    private PortAlarmCondition buildAlarmCondition(Document setting, InterfaceAlarmSetting alarmItem) {
        PortAlarmCondition rs = null;
        if (null == setting || null == alarmItem) {
            return rs;
        }
        Integer eventLevel = setting.getInteger("EventLevel");
        switch (eventLevel) {
            case 1:
                rs = alarmItem.getInfoCond();
                break;
            case 2:
                rs = alarmItem.getWarningCond();
                break;
            case 3:
                rs = alarmItem.getCriticalCond();
                break;
            default:
                return rs;
        }
        if (3 != eventLevel) {
            rs.setIsOpenUpgrade(setting.getBoolean("EscStatus", false));
            if (rs.getIsOpenUpgrade()) {
                rs.setRepeatTimes(setting.getInteger("EscRepeatTimes"));
            }
        }
        return rs;
    }

    /**
     * Like the CPU handler, but the threshold goes into the condition parameter whose id is Value,
     * ignoring case, with a fixed % unit. If the item has no such parameter, the setting adds
     * nothing.
     */
    private void handleMemoryUtilization(MongoURIParamsV2 uri, Document profile,
                                         Map<String, AlarmRuleDefine> categoryId2Rule,
                                         List<MonitorBatchAlarmSetting> monitorSettings)
            throws Exception {
        String categoryId = MonitorCategoryEnum.MEMORY_UTILI.getValue();
        AlarmRuleDefine rule = categoryId2Rule.get(categoryId);
        if (null == rule) {
            return;
        }
        List<Document> settings = new ArrayList<>();
        MonitorBatchAlarmSetting model = buildMonitorSetting(uri, profile, settings, categoryId, rule,
                "Memory Utilization");
        if (null == model || Utils.isEmpty(settings)) {
            return;
        }
        MonitorAlarmItem alarmItem = model.getAlarmSetting().getAlarmItems().get(0);
        for (Document setting : settings) {
            MonitorAlarmCondition cond = buildAlarmCondition(setting, alarmItem);
            if (null == cond) {
                log.error("Invalid event setting.{},{}", categoryId, setting);
                continue;
            }
            Integer expression = setting.getInteger("Expression");
            if (null == expression || (0 != expression && 1 != expression)) {
                continue;
            }
            for (MonitorAlarmConditionParameter condParam : cond.getCondParams()) {
                if (condParam.getRuleParamId().equalsIgnoreCase("Value")) {
                    SingleValue singleValue = new SingleValue();
                    condParam.setSingleValue(singleValue);
                    singleValue.setValueUnit("%");
                    singleValue.setOperation(expression == 0 ? ">=" : "<=");
                    singleValue.setValue(setting.getString("SettingValue"));
                    break;
                }
            }
        }
        monitorSettings.add(model);
    }

    /**
     * Adds every syslog batch setting built for the profile. If none is built, that is logged as
     * an error and the profile contributes nothing.
     */
    private void handleSyslog(MongoURIParamsV2 uri, Document profile,
                              List<SyslogBatchAlarmSetting> syslogSettings)
            throws Exception {
        List<SyslogBatchAlarmSetting> models = buildSyslogSettings(uri, profile);
        if (Utils.isEmpty(models)) {
            log.error("Invalid syslog profile.{}", profile);
            return;
        }
        syslogSettings.addAll(models);
    }

    /**
     * Adds every trap batch setting built for the profile. If none is built, that is logged as an
     * error and the profile contributes nothing.
     */
    private void handleTrap(MongoURIParamsV2 uri, Document profile,
                            List<TrapBatchAlarmSetting> trapSettings) throws Exception {
        List<TrapBatchAlarmSetting> models = buildTrapSettings(uri, profile);
        if (Utils.isEmpty(models)) {
            log.error("Invalid trap profile.{}", profile);
            return;
        }
        trapSettings.addAll(models);
    }

    /**
     * Fills the port setting's default interface settings from the profile's settings, chosen by
     * SensorField: ifInOctets goes to the rxTraffic interface setting and ifOutOctets to
     * txTraffic. Other fields find no setting, so buildAlarmCondition returns null and the setting
     * is logged and skipped. If several interface settings share a type, the last one wins the
     * map. The model is added whenever settings exist.
     */
    private void handleWiredTraffic(MongoURIParamsV2 uri, Document profile,
                                    List<PortBatchAlarmSetting> portSettings) throws Exception {
        List<Document> settings = new ArrayList<>();
        PortBatchAlarmSetting model = buildPortSetting(uri, profile, settings);
        if (null == model || Utils.isEmpty(settings)) {
            return;
        }
        Map<String, InterfaceAlarmSetting> type2Item = new HashMap<>();
        for (InterfaceAlarmSetting item : model.getAlarmSetting().getInterfaceAlarmSettings()) {
            type2Item.put(item.getType(), item);
        }
        if (Utils.isEmpty(type2Item)) {
            log.error("Invalid PortAlarmSetting.{}", model);
            return;
        }

        for (Document setting : settings) {
            InterfaceAlarmSetting alarmItem = null;
            String sensorField = setting.getString("SensorField");
            if (Utils.isEmpty(sensorField)) {
                log.error("Empty sensorField.{}", setting);
                continue;
            }
            if (sensorField.equalsIgnoreCase("ifInOctets")) {
                alarmItem = type2Item.get("rxTraffic");
            } else if (sensorField.equalsIgnoreCase("ifOutOctets")) {
                alarmItem = type2Item.get("txTraffic");
            }
            PortAlarmCondition cond = buildAlarmCondition(setting, alarmItem);
            if (null == cond) {
                log.error("Invalid event setting.{},{}", setting);
                continue;
            }
            Integer expression = setting.getInteger("Expression");
            if (null == expression || (0 != expression && 1 != expression)) {
                continue;
            }
            SingleValue singleValue = new SingleValue();
            // The operation is set before the value is checked. A setting with an empty
            // SettingValue therefore leaves a SingleValue holding only an operation on its
            // condition.
            cond.setSingleValue(singleValue);
            singleValue.setOperation(expression == 0 ? ">=" : "<=");
            String settingValue = setting.getString("SettingValue");
            if (Utils.isEmpty(settingValue)) {
                log.error("Invalid settingValue.{}", setting);
                continue;
            }
            // SettingValue holds a value and a unit separated by a comma: 500,K gives value 500
            // and unit K, while a bare 500 gives an empty unit. Parts after the second are
            // ignored.
            String[] tempValues = settingValue.split(",");
            singleValue.setValue(tempValues[0]);
            if (tempValues.length > 1) {
                singleValue.setValueUnit(tempValues[1]);
            } else {
                singleValue.setValueUnit("");
            }
        }
        portSettings.add(model);
    }

    /**
     * Maps each setting to an alarm item by how its SensorField starts: Standalone, Managed, Total
     * and Rogue go to the rule items Standalone AP, Managed AP, Total AP and Rogue AP. An
     * unmatched field, or a rule item that is absent, gives a null item, and the setting is
     * skipped. The threshold goes into the parameter with id Value, without a unit.
     */
    private void handleWirelessAPType(MongoURIParamsV2 uri, Document profile,
                                      Map<String, AlarmRuleDefine> categoryId2Rule,
                                      List<MonitorBatchAlarmSetting> monitorSettings) throws Exception {
        String categoryId = MonitorCategoryEnum.WIRELESS_ACCESS_POINTS.getValue();
        AlarmRuleDefine rule = categoryId2Rule.get(categoryId);
        if (null == rule) {
            return;
        }
        List<Document> settings = new ArrayList<>();
        MonitorBatchAlarmSetting model = buildMonitorSetting(uri, profile, settings, categoryId, rule,
                "Wireless AP Type");
        if (null == model || Utils.isEmpty(settings)) {
            return;
        }

        Map<String, MonitorAlarmItem> id2Item = new HashMap<>();
        for (MonitorAlarmItem item : model.getAlarmSetting().getAlarmItems()) {
            id2Item.put(item.getRuleItemId(), item);
        }
        if (Utils.isEmpty(id2Item)) {
            log.error("Invalid MonitorAlarmSetting.{}.{}", categoryId, model);
            return;
        }

        for (Document setting : settings) {
            MonitorAlarmItem alarmItem = null;
            String sensorField = setting.getString("SensorField");
            if (Utils.isEmpty(sensorField)) {
                log.error("Empty sensorField.{}", setting);
                continue;
            }
            if (sensorField.startsWith("Standalone")) {
                alarmItem = id2Item.get("Standalone AP");
            } else if (sensorField.startsWith("Managed")) {
                alarmItem = id2Item.get("Managed AP");
            } else if (sensorField.startsWith("Total")) {
                alarmItem = id2Item.get("Total AP");
            } else if (sensorField.startsWith("Rogue")) {
                alarmItem = id2Item.get("Rogue AP");
            }
            MonitorAlarmCondition cond = buildAlarmCondition(setting, alarmItem);
            if (null == cond) {
                log.error("Invalid event setting.{},{}", categoryId, setting);
                continue;
            }
            Integer expression = setting.getInteger("Expression");
            if (null == expression || (0 != expression && 1 != expression)) {
                continue;
            }

            for (MonitorAlarmConditionParameter condParam : cond.getCondParams()) {
                if (condParam.getRuleParamId().equalsIgnoreCase("Value")) {
                    SingleValue singleValue = new SingleValue();
                    condParam.setSingleValue(singleValue);
                    singleValue.setOperation(expression == 0 ? ">=" : "<=");
                    singleValue.setValue(setting.getString("SettingValue"));
                    break;
                }
            }
        }
        monitorSettings.add(model);
    }

    /**
     * Requires a rule item with id Count_AuthenticatedClientsInfo; without it the profile is
     * dropped. Every setting then goes to that item by level, and the threshold is written into
     * its first condition parameter with no unit.
     */
    private void handleWirelessClient(MongoURIParamsV2 uri, Document profile,
                                      Map<String, AlarmRuleDefine> categoryId2Rule,
                                      List<MonitorBatchAlarmSetting> monitorSettings) throws Exception {
        String categoryId = MonitorCategoryEnum.AUTHENTICATED_CLIENTS_INFO.getValue();
        AlarmRuleDefine rule = categoryId2Rule.get(categoryId);
        if (null == rule) {
            return;
        }
        List<Document> settings = new ArrayList<>();
        MonitorBatchAlarmSetting model = buildMonitorSetting(uri, profile, settings, categoryId, rule,
                "Wireless Client");
        if (null == model || Utils.isEmpty(settings)) {
            return;
        }

        Map<String, MonitorAlarmItem> id2Item = new HashMap<>();
        for (MonitorAlarmItem item : model.getAlarmSetting().getAlarmItems()) {
            id2Item.put(item.getRuleItemId(), item);
        }
        if (Utils.isEmpty(id2Item) || !id2Item.containsKey("Count_AuthenticatedClientsInfo")) {
            log.error("Invalid MonitorAlarmSetting.{}.{}", categoryId, model);
            return;
        }
        MonitorAlarmItem alarmItem = id2Item.get("Count_AuthenticatedClientsInfo");
        for (Document setting : settings) {
            MonitorAlarmCondition cond = buildAlarmCondition(setting, alarmItem);
            if (null == cond) {
                log.error("Invalid event setting.{},{}", categoryId, setting);
                continue;
            }
            Integer expression = setting.getInteger("Expression");
            if (null == expression || (0 != expression && 1 != expression)) {
                continue;
            }
            MonitorAlarmConditionParameter condParam = cond.getCondParams().get(0);
            SingleValue singleValue = new SingleValue();
            condParam.setSingleValue(singleValue);
            singleValue.setOperation(expression == 0 ? ">=" : "<=");
            singleValue.setValue(setting.getString("SettingValue"));
        }
        monitorSettings.add(model);
    }

    /**
     * Received goes to ReceivedWirelessErrorPackets and Transmitted to
     * TransmittedWirelessErrorPackets, ignoring case. Other fields are skipped, and the threshold
     * goes into the first condition parameter.
     */
    private void handleWirelessErrorPacket(MongoURIParamsV2 uri, Document profile,
                                           Map<String, AlarmRuleDefine> categoryId2Rule,
                                           List<MonitorBatchAlarmSetting> monitorSettings) throws Exception {
        String categoryId = MonitorCategoryEnum.WIRELESS_ERROR_PKTS.getValue();
        AlarmRuleDefine rule = categoryId2Rule.get(categoryId);
        if (null == rule) {
            return;
        }
        List<Document> settings = new ArrayList<>();
        MonitorBatchAlarmSetting model = buildMonitorSetting(uri, profile, settings, categoryId, rule,
                "Wireless Error Packet");
        if (null == model || Utils.isEmpty(settings)) {
            return;
        }
        Map<String, MonitorAlarmItem> id2Item = new HashMap<>();
        for (MonitorAlarmItem item : model.getAlarmSetting().getAlarmItems()) {
            id2Item.put(item.getRuleItemId(), item);
        }
        if (Utils.isEmpty(id2Item)) {
            log.error("Invalid MonitorAlarmSetting.{}.{}", categoryId, model);
            return;
        }
        for (Document setting : settings) {
            MonitorAlarmItem alarmItem = null;
            String sensorField = setting.getString("SensorField");
            if (Utils.isEmpty(sensorField)) {
                log.error("Empty sensorField.{}", setting);
                continue;
            }
            if (sensorField.equalsIgnoreCase("Received")) {
                alarmItem = id2Item.get("ReceivedWirelessErrorPackets");
            } else if (sensorField.equalsIgnoreCase("Transmitted")) {
                alarmItem = id2Item.get("TransmittedWirelessErrorPackets");
            }
            MonitorAlarmCondition cond = buildAlarmCondition(setting, alarmItem);
            if (null == cond) {
                log.error("Invalid event setting.{},{}", categoryId, setting);
                continue;
            }
            Integer expression = setting.getInteger("Expression");
            if (null == expression || (0 != expression && 1 != expression)) {
                continue;
            }
            MonitorAlarmConditionParameter condParam = cond.getCondParams().get(0);
            SingleValue singleValue = new SingleValue();
            condParam.setSingleValue(singleValue);
            singleValue.setOperation(expression == 0 ? ">=" : "<=");
            String settingValue = setting.getString("SettingValue");
            if (Utils.isEmpty(settingValue)) {
                log.error("Invalid settingValue.{}", setting);
                continue;
            }
            // The unit part, if any, is put in front of pps: 10,K gives value 10 and unit Kpps,
            // while a bare 10 gives pps.
            String[] tempValues = settingValue.split(",");
            singleValue.setValue(tempValues[0]);
            if (tempValues.length > 1) {
                singleValue.setValueUnit(tempValues[1] + "pps");
            } else {
                singleValue.setValueUnit("pps");
            }
        }
        monitorSettings.add(model);
    }

    /**
     * Same as the error packet handler, but for the WLAN byte items and with bps as the unit
     * suffix: 5,M gives value 5 and unit Mbps.
     */
    private void handleWirelessTrafficBit(MongoURIParamsV2 uri, Document profile,
                                          Map<String, AlarmRuleDefine> categoryId2Rule,
                                          List<MonitorBatchAlarmSetting> monitorSettings) throws Exception {
        String categoryId = MonitorCategoryEnum.WLAN_UTILI_BYTES.getValue();
        AlarmRuleDefine rule = categoryId2Rule.get(categoryId);
        if (null == rule) {
            return;
        }
        List<Document> settings = new ArrayList<>();
        MonitorBatchAlarmSetting model = buildMonitorSetting(uri, profile, settings, categoryId, rule,
                "Wireless Traffic (bit)");
        if (null == model || Utils.isEmpty(settings)) {
            return;
        }
        Map<String, MonitorAlarmItem> id2Item = new HashMap<>();
        for (MonitorAlarmItem item : model.getAlarmSetting().getAlarmItems()) {
            id2Item.put(item.getRuleItemId(), item);
        }
        if (Utils.isEmpty(id2Item)) {
            log.error("Invalid MonitorAlarmSetting.{}.{}", categoryId, model);
            return;
        }
        for (Document setting : settings) {
            MonitorAlarmItem alarmItem = null;
            String sensorField = setting.getString("SensorField");
            if (Utils.isEmpty(sensorField)) {
                log.error("Empty sensorField.{}", setting);
                continue;
            }
            if (sensorField.equalsIgnoreCase("Received")) {
                alarmItem = id2Item.get("ReceivedWLANUtilizationBytes");
            } else if (sensorField.equalsIgnoreCase("Transmitted")) {
                alarmItem = id2Item.get("TransmittedWLANUtilizationBytes");
            }
            MonitorAlarmCondition cond = buildAlarmCondition(setting, alarmItem);
            if (null == cond) {
                log.error("Invalid event setting.{},{}", categoryId, setting);
                continue;
            }
            Integer expression = setting.getInteger("Expression");
            if (null == expression || (0 != expression && 1 != expression)) {
                continue;
            }
            MonitorAlarmConditionParameter condParam = cond.getCondParams().get(0);
            SingleValue singleValue = new SingleValue();
            condParam.setSingleValue(singleValue);
            singleValue.setOperation(expression == 0 ? ">=" : "<=");
            String settingValue = setting.getString("SettingValue");
            if (Utils.isEmpty(settingValue)) {
                log.error("Invalid settingValue.{}", setting);
                continue;
            }
            String[] tempValues = settingValue.split(",");
            singleValue.setValue(tempValues[0]);
            if (tempValues.length > 1) {
                singleValue.setValueUnit(tempValues[1] + "bps");
            } else {
                singleValue.setValueUnit("bps");
            }
        }
        monitorSettings.add(model);
    }

    /**
     * Same again for the WLAN packet items, with pps as the unit suffix.
     */
    private void handleWirelessTrafficPacket(MongoURIParamsV2 uri, Document profile,
                                             Map<String, AlarmRuleDefine> categoryId2Rule,
                                             List<MonitorBatchAlarmSetting> monitorSettings) throws Exception {
        String categoryId = MonitorCategoryEnum.WLAN_UTILI_PKTS.getValue();
        AlarmRuleDefine rule = categoryId2Rule.get(categoryId);
        if (null == rule) {
            return;
        }
        List<Document> settings = new ArrayList<>();
        MonitorBatchAlarmSetting model = buildMonitorSetting(uri, profile, settings, categoryId, rule,
                "Wireless Traffic (packet)");
        if (null == model || Utils.isEmpty(settings)) {
            return;
        }
        Map<String, MonitorAlarmItem> id2Item = new HashMap<>();
        for (MonitorAlarmItem item : model.getAlarmSetting().getAlarmItems()) {
            id2Item.put(item.getRuleItemId(), item);
        }
        if (Utils.isEmpty(id2Item)) {
            log.error("Invalid MonitorAlarmSetting.{}.{}", categoryId, model);
            return;
        }
        for (Document setting : settings) {
            MonitorAlarmItem alarmItem = null;
            String sensorField = setting.getString("SensorField");
            if (Utils.isEmpty(sensorField)) {
                log.error("Empty sensorField.{}", setting);
                continue;
            }
            if (sensorField.equalsIgnoreCase("Received")) {
                alarmItem = id2Item.get("ReceivedWLANUtilizationPackets");
            } else if (sensorField.equalsIgnoreCase("Transmitted")) {
                alarmItem = id2Item.get("TransmittedWLANUtilizationPackets");
            }
            MonitorAlarmCondition cond = buildAlarmCondition(setting, alarmItem);
            if (null == cond) {
                log.error("Invalid event setting.{},{}", categoryId, setting);
                continue;
            }
            Integer expression = setting.getInteger("Expression");
            if (null == expression || (0 != expression && 1 != expression)) {
                continue;
            }
            MonitorAlarmConditionParameter condParam = cond.getCondParams().get(0);
            SingleValue singleValue = new SingleValue();
            condParam.setSingleValue(singleValue);
            singleValue.setOperation(expression == 0 ? ">=" : "<=");
            String settingValue = setting.getString("SettingValue");
            if (Utils.isEmpty(settingValue)) {
                log.error("Invalid settingValue.{}", setting);
                continue;
            }
            String[] tempValues = settingValue.split(",");
            singleValue.setValue(tempValues[0]);
            if (tempValues.length > 1) {
                singleValue.setValueUnit(tempValues[1] + "pps");
            } else {
                singleValue.setValueUnit("pps");
            }
        }
        monitorSettings.add(model);
    }

    /**
     * Migrates a customized HTTP or SNMP profile. sensorSettingMgr builds a new category, template
     * and rule from the profile and its first setting, or from the profile alone when there are no
     * settings. It returns their ids and the rule in a map, and without categoryId, templateId and
     * rule in that map the profile is dropped.
     */
    private void handleHttpSensor(MongoURIParamsV2 uri, Document profile,
                                  List<MonitorBatchAlarmSetting> monitorSettings, List<MonitorCategory> monitorCategories, List<MonitorTemplate> monitorTemplates, List<AlarmRuleDefine> rules, Multimap<String, String> monTemId2devTemIds,
                                  ProtocolEnum protocolEnum) throws Exception {
        String profileId = profile.getString("_id");
        List<Document> settings = new ArrayList<>();
        List<String> deviceIds = getRelatedHTTPInfo(uri, profileId, settings);
        // Empty settings are only logged here, and the category is still built. No batch setting
        // is added later, because the model is dropped when settings are empty.
        if (Utils.isEmpty(settings)) {
            log.debug("Related settings are empty.{}", profile);
        }
        Map<String, Object> buildRs = Maps.newHashMap();
        if (Utils.isEmpty(settings)) {
            buildRs = sensorSettingMgr.buildRelatedCategory(profile, null, monitorCategories, monitorTemplates, rules, protocolEnum);
        } else {
            buildRs = sensorSettingMgr.buildRelatedCategory(profile, settings.get(0), monitorCategories, monitorTemplates, rules, protocolEnum);
        }

        if (Utils.isEmpty(buildRs) || !buildRs.containsKey("categoryId")
                || !buildRs.containsKey("templateId")
                || !buildRs.containsKey("rule")) {
            log.debug("Invalid profile--buildRelatedCategory.{}", profile);
            return;
        }

        //add deviceTemId2Ids
        if (!Utils.isEmpty(deviceIds)) {
            // The linked devices' device templates are recorded under the new monitor template id
            // before the devices may be cleared below. Template links are therefore written even
            // when no alarm setting survives.
            List<Device> devices = deviceDBService.queryIn(deviceIds, new String[]{"deviceTemId"});
            if (!Utils.isEmpty(devices)) {
                String templateId = buildRs.get("templateId").toString();
                for (Device device : devices) {
                    if (!Utils.isEmpty(device.getDeviceTemId())) {
                        monTemId2devTemIds.put(templateId, device.getDeviceTemId());
                    }
                }
            }
        }

        // Settings here are unfiltered, so this check needs a setting that is both enabled and has
        // a value. Without one, the batch setting gets no devices.
        if (!Utils.isEmpty(deviceIds) && !checkHTTPSettingsSwitch(settings)) {
            deviceIds.clear();
        }

        String categoryId = buildRs.get("categoryId").toString();
        AlarmRuleDefine rule = (AlarmRuleDefine) buildRs.get("rule");
        String sensorType = "customized HTTP";
        // Only the label differs by protocol: SNMP gives customized SNMP, and any other protocol
        // gives customized HTTP.
        if (ProtocolEnum.SNMP.getValue().equals(protocolEnum.getValue())) {
            sensorType = "customized SNMP";
        }
        MonitorBatchAlarmSetting model = buildMonitorSetting(profileId, deviceIds, profile, categoryId, rule,
                sensorType);
        if (null == model || Utils.isEmpty(settings)) {
            return;
        }
        if (Utils.isEmpty(model.getAlarmSetting().getAlarmItems())) {
            log.error("Invalid MonitorAlarmSetting.{}.{}", categoryId, model);
            return;
        }
        MonitorAlarmItem alarmItem = model.getAlarmSetting().getAlarmItems().get(0);
        // The profile's Unit is used for every threshold. A missing unit gives -, and bits/sec,
        // ignoring case, becomes bps.
        String unit = Utils.isEmpty(profile.getString("Unit")) ? "-" : profile.getString("Unit");
        if ("bits/sec".equalsIgnoreCase(unit)) {
            unit = "bps";
        }
        // isadd turns true once any setting with ValueType 1 reaches addSingleSetting, whether or
        // not addSingleSetting then writes a value. Only then is the model added to the page.
        boolean isadd = false;
        for (Document setting : settings) {
            String sensorField = setting.getString("SensorField");
            // Disabled settings and settings without a SensorField are skipped here, since
            // getRelatedHTTPSettings does not filter them out.
            if (Utils.isEmpty(sensorField) || !setting.getBoolean("EventLevelStatus", false)) {
                log.error("Empty sensorField.{}", setting);
                continue;
            }
            MonitorAlarmCondition cond = buildAlarmCondition(setting, alarmItem);
            if (null == cond) {
                log.error("Invalid event setting.{},{}", categoryId, setting);
                continue;
            }
            Integer valueType = setting.getInteger("ValueType");
            if (!valueType.equals(1)) {
                // only single-value settings are migrated
                continue;
            }
            switch (valueType) {
                case 1:
                    addSingleSetting(setting, cond, unit);
                    isadd = true;
                    break;
                default:
                    break;
            }
        }
        if (isadd) {
            monitorSettings.add(model);
        }
    }

    /**
     * Same two lookups as getRelatedInfo, but settings are added unfiltered and devices are never
     * cleared here. The caller applies checkHTTPSettingsSwitch later.
     */
    private List<String> getRelatedHTTPInfo(MongoURIParamsV2 uri, String profileId, List<Document> settings) {
        List<String> deviceIds = new ArrayList<>();
        List<QueryParam> params = new ArrayList<>();
        QueryParam<String> param = new QueryParam();
        params.add(param);
        param.setKey("ProfileID");
        param.setValue(profileId);
        param.setType("is");
        List<Document> devicesRelate = dv7DataMovePersistence.selectByCondition(uri, "Evt_R_Device_EventProfile",
                params, null);
        if (!Utils.isEmpty(devicesRelate)) {
            for (Document item : devicesRelate) {
                deviceIds.add(StringUtils.resetId(item.getString("DeviceID")));
            }
        }
        param.setKey("ProfileId");
        getRelatedHTTPSettings(uri, settings, params);
        return deviceIds;
    }

    /**
     * True when any setting is enabled and has a non-empty SettingValue; null or empty input gives
     * false.
     */
    private boolean checkHTTPSettingsSwitch(List<Document> settings) {
        boolean hasAvailableSetting = false;
        if (Utils.isEmpty(settings)) {
            return hasAvailableSetting;
        }
        for (Document setting : settings) {
            if (setting.getBoolean("EventLevelStatus", false) && !Utils.isEmpty(setting.getString("SettingValue"))) {
                hasAvailableSetting = true;
                break;
            }
        }
        return hasAvailableSetting;
    }

    /**
     * Appends every linked Evt_EventSetting document without checking flags or values.
     */
    private void getRelatedHTTPSettings(MongoURIParamsV2 uri, List<Document> settings, List<QueryParam> params) {
        List<Document> settingRelations = dv7DataMovePersistence.selectByCondition(uri,
                "Evt_R_EventProfile_EventSetting", params, null);
        if (Utils.isEmpty(settingRelations)) {
            return;
        }
        List<String> settingIds = new ArrayList<>();
        for (Document item : settingRelations) {
            settingIds.add(item.getString("EventSettingId"));
        }
        List<Document> dbSettings = dv7DataMovePersistence.selectByIds(uri, "Evt_EventSetting", settingIds);
        if (Utils.isEmpty(dbSettings)) {
            return;
        }
        settings.addAll(dbSettings);
    }

    /**
     * Writes one threshold into the condition's first parameter. Expression 0 gives >= and 1 gives
     * <=; any other expression, or an empty SettingValue, writes nothing. With Expression 1,
     * SettingValue 200 and unit ms, the parameter reads <= 200 ms.
     */
    private void addSingleSetting(Document setting, MonitorAlarmCondition cond, String unit) {
        Integer expression = setting.getInteger("Expression");
        if (null == expression || (!expression.equals(0)
                && !expression.equals(1))) {
            return;
        }
        String settingValue = setting.getString("SettingValue");
        if (Utils.isEmpty(settingValue)) {
            log.error("Invalid settingValue.{}", setting);
            return;
        }
        MonitorAlarmConditionParameter condParam = cond.getCondParams().get(0);
        SingleValue singleValue = new SingleValue();
        condParam.setSingleValue(singleValue);
        singleValue.setOperation(expression == 0 ? ">=" : "<=");
        singleValue.setValue(settingValue);
        singleValue.setValueUnit(unit);
    }

    /**
     * SNMP profiles take the same path as HTTP ones; only the protocol passed on is changed.
     */
    private void handleSnmpSensor(MongoURIParamsV2 uri, Document profile,
                                  List<MonitorBatchAlarmSetting> monitorSettings, List<MonitorCategory> monitorCategories, List<MonitorTemplate> monitorTemplates, List<AlarmRuleDefine> rules, Multimap<String, String> monTemId2devTemIds)
            throws Exception {
        handleHttpSensor(uri, profile, monitorSettings, monitorCategories, monitorTemplates, rules, monTemId2devTemIds,
                 ProtocolEnum.SNMP);
    }

    /**
     * Like the memory handler, but the target parameter id is CurrentValue and the unit is ℃.
     */
    private void handleModemTemperature(MongoURIParamsV2 uri, Document profile,
                                        Map<String, AlarmRuleDefine> categoryId2Rule,
                                        List<MonitorBatchAlarmSetting> monitorSettings) throws Exception {
        String categoryId = MonitorCategoryEnum.TEMPERATURE.getValue();
        AlarmRuleDefine rule = categoryId2Rule.get(categoryId);
        if (null == rule) {
            return;
        }
        List<Document> settings = new ArrayList<>();
        MonitorBatchAlarmSetting model = buildMonitorSetting(uri, profile, settings, categoryId, rule,
                "Modem Temperature");
        if (null == model || Utils.isEmpty(settings)) {
            return;
        }
        MonitorAlarmItem alarmItem = model.getAlarmSetting().getAlarmItems().get(0);
        for (Document setting : settings) {
            MonitorAlarmCondition cond = buildAlarmCondition(setting, alarmItem);
            if (null == cond) {
                log.error("Invalid event setting.{},{}", categoryId, setting);
                continue;
            }
            Integer expression = setting.getInteger("Expression");
            if (null == expression || (0 != expression && 1 != expression)) {
                continue;
            }
            for (MonitorAlarmConditionParameter condParam : cond.getCondParams()) {
                if (condParam.getRuleParamId().equalsIgnoreCase("CurrentValue")) {
                    SingleValue singleValue = new SingleValue();
                    condParam.setSingleValue(singleValue);
                    singleValue.setOperation(expression == 0 ? ">=" : "<=");
                    singleValue.setValueUnit("℃");
                    singleValue.setValue(setting.getString("SettingValue"));
                    break;
                }
            }
        }
        monitorSettings.add(model);
    }

    /**
     * Maps statSIMTotalDL to the SIM total download item and statSIMTotalUL to SIM total upload.
     * Settings with a null SettingValue are skipped before the expression check.
     */
    private void handleSIMTraffic(MongoURIParamsV2 uri, Document profile, Map<String, AlarmRuleDefine> categoryId2Rule,
                                  List<MonitorBatchAlarmSetting> monitorSettings) throws Exception {
        String categoryId = MonitorCategoryEnum.M2M_SIMTRAFFIC.getValue();
        AlarmRuleDefine rule = categoryId2Rule.get(categoryId);
        if (null == rule) {
            return;
        }
        List<Document> settings = new ArrayList<>();
        MonitorBatchAlarmSetting model = buildMonitorSetting(uri, profile, settings, categoryId, rule, "SIM Traffic");
        if (null == model || Utils.isEmpty(settings)) {
            return;
        }
        Map<String, MonitorAlarmItem> id2Item = new HashMap<>();
        for (MonitorAlarmItem item : model.getAlarmSetting().getAlarmItems()) {
            id2Item.put(item.getRuleItemId(), item);
        }
        if (Utils.isEmpty(id2Item)) {
            log.error("Invalid MonitorAlarmSetting.{}.{}", categoryId, model);
            return;
        }
        for (Document setting : settings) {
            MonitorAlarmItem alarmItem = null;
            String sensorField = setting.getString("SensorField");
            if (Utils.isEmpty(sensorField)) {
                log.error("Empty sensorField.{}", setting);
                continue;
            }
            if (sensorField.equalsIgnoreCase("statSIMTotalDL")) {
                alarmItem = id2Item.get("SIM total download");
            } else if (sensorField.equalsIgnoreCase("statSIMTotalUL")) {
                alarmItem = id2Item.get("SIM total upload");
            }
            MonitorAlarmCondition cond = buildAlarmCondition(setting, alarmItem);
            if (null == cond) {
                log.error("Invalid event setting.{},{}", categoryId, setting);
                continue;
            }
            if (setting.getString("SettingValue") == null) {
                continue;
            }
            Integer expression = setting.getInteger("Expression");
            if (null == expression || (0 != expression && 1 != expression)) {
                continue;
            }
            MonitorAlarmConditionParameter condParam = cond.getCondParams().get(0);
            SingleValue singleValue = new SingleValue();
            condParam.setSingleValue(singleValue);
            singleValue.setOperation(expression == 0 ? ">=" : "<=");
            // bytes to bits
            singleValue.setValue(Long.valueOf(setting.getString("SettingValue")) * 8 + "");
            // Together with the multiplication above, SettingValue 1000 is stored as 8000 with
            // unit bps. A non-numeric value throws NumberFormatException, which drops the whole
            // profile in the page loop.
            singleValue.setValueUnit("bps");
        }
        monitorSettings.add(model);
    }


}
