/*
 * Static helpers for configuration, backup, restore and firmware-upgrade tasks: they validate
 * incoming task requests, turn them into ConfigTask records, split a task into one record per
 * device, create schedule entries, keep device status and maintenance-file usage in step, and
 * reshape configuration templates for display. Spring builds the component, and its constructor
 * copies the injected services into static fields and fills static lookup tables, so any static
 * method that calls a service needs that bean to exist first. collectDeviceMap fills the device,
 * file and probe maps that transformTaskInDto, initConfigTask, saveMultipleSubtasks and the
 * device-status updaters then read.
 */
package com.drarano.dview8.webapi.utils;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.maintenance.TaskHistory;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.model.template.PanelInterface;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.template.Profile;
import com.drarano.dview8.common.model.template.TraitProfile;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.model.template.config.ItemRelationalOids;
import com.drarano.dview8.common.model.template.config.RelationalConfigItem;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.maintenance.ProfileDBService;
import com.drarano.dview8.database.service.maintenance.QuickConfigDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.webapi.dto.input.maintenance.ConfigTaskInDto;
import com.drarano.dview8.webapi.service.alarm.impl.BatchSettingMgr;
import com.drarano.dview8.webapi.service.schedule.ScheduleService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * Registered with Spring so that its constructor runs. Apart from the private init methods, every
 * method is static and works only on the static fields below, which every caller in the process
 * shares.
 */
@Component
public class ConfigTaskUtils extends AbstractAuthorityService {

    private static final Logger log = LoggerFactory.getLogger(ConfigTaskUtils.class);

    /**
     * Like the other service fields below, this is assigned only in the constructor. A static
     * method that reaches a service before the bean is built throws NullPointerException.
     */
    private static ScheduleService scheduleService;

    private static ScheduleTaskDBService scheduleTaskDBService;

    private static NetworkDBService networkDBService;

    private static DeviceDBService deviceDBService;

    private static ConfigTaskDBService configTaskDBService;

    private static ProbeDBService probeDBService;

    private static MaintenanceDBService maintenanceDBService;

    private static DeviceTemplateDBService deviceTemplateDBService;

    private static ConfigurationTemplateDBService configTemplateService;

    private static MessageSource messageSource;

    private static OrganizationDBService organizationDBService;

    private static PanelTemplateDBService panelTemplateDBService;

    /**
     * Maps English status or error text to message-source codes. transformMessage looks texts up
     * here by exact match, so a key must equal the stored status string character for character.
     */
    private static Map<String, String> msg2CodeMap = Maps.newHashMap();

    /**
     * Category ids filled once in the constructor and handed out through getIngoreCategories.
     * Nothing else in this class reads the list.
     */
    private static List<String> ingoreCategories = Lists.newArrayList();

    /**
     * Categories returned by getCustomViewCategories. Like the other lists, it is appended to on
     * each construction of the bean, never reset.
     */
    private static List<String> customViewCategories = Lists.newArrayList();

    /**
     * Preferred order of AP profile config item names, used by initApProfilesCustomConfig. A
     * name's position in this list is its output position, and names that are not listed are
     * placed after all listed ones.
     */
    private static List<String> apProfilesOrders = Lists.newArrayList();

    /**
     * Maps a category name to an inner map of item key to display label. It is filled by
     * initTrasnformItemNameMap and exposed only through getDisplayNameMap.
     */
    private static Map<String, Map<String, String>> displayNameMap = Maps.newHashMap();

    /**
     * Stores its collaborators in static fields and then fills the five lookup tables. The init
     * calls depend neither on each other nor on the services, so their order among themselves does
     * not matter.
     */
    @Autowired
    public ConfigTaskUtils(ScheduleService scheduleService,
                           ScheduleTaskDBService scheduleTaskDBService,
                           NetworkDBService networkDBService,
                           DeviceDBService deviceDBService,
                           ConfigTaskDBService configTaskDBService,
                           ProbeDBService probeDBService,
                           MaintenanceDBService maintenanceDBService,
                           DeviceTemplateDBService deviceTemplateDBService,
                           ProfileDBService profileDBService,
                           ConfigurationTemplateDBService configTemplateService,
                           QuickConfigDBService quickConfigDBService,
                           MessageSource messageSource,
                           OrganizationDBService organizationDBService,
                           PanelTemplateDBService panelTemplateDBService) {
        ConfigTaskUtils.scheduleService = scheduleService;
        ConfigTaskUtils.scheduleTaskDBService = scheduleTaskDBService;
        ConfigTaskUtils.networkDBService = networkDBService;
        ConfigTaskUtils.deviceDBService = deviceDBService;
        ConfigTaskUtils.configTaskDBService = configTaskDBService;
        ConfigTaskUtils.probeDBService = probeDBService;
        ConfigTaskUtils.maintenanceDBService = maintenanceDBService;
        ConfigTaskUtils.deviceTemplateDBService = deviceTemplateDBService;
        ConfigTaskUtils.configTemplateService = configTemplateService;
        ConfigTaskUtils.messageSource = messageSource;
        ConfigTaskUtils.organizationDBService = organizationDBService;
        ConfigTaskUtils.panelTemplateDBService = panelTemplateDBService;

        // The lists are appended to, never cleared. A second instance built in the same class
        // loader would therefore hold each list entry twice, while the maps would only be
        // overwritten with equal values.
        initMsg2CodeMap();
        initIngoreCategories();
        initCustomViewCategories();
        initApProfilesOrderList();
        initTrasnformItemNameMap();
    }

    /**
     * Fills the three caller-owned maps in place through four batch lookups: devices by id, then
     * their networks, then those networks' probes, then the maintenance files the ConfigDevices
     * name. A device not found in the database is simply absent from deviceMap. A network without
     * a probe id, or whose probe is not found, is absent from networkIdOfProbeMap. Existing
     * entries are overwritten by key but never removed.
     */
    public static void collectDeviceMap(List<ConfigDevice> devices, Map<String, Device> deviceMap,
                                        Map<String, MaintenanceFile> fileMap, Map<String, Probe> networkIdOfProbeMap) {
        // File ids go into a set, so a file shared by many devices is fetched once. Device ids
        // keep their input order and any duplicates.
        List<String> deivceIds = Lists.newArrayList();
        Set<String> fileIds = Sets.newHashSet();

        for (ConfigDevice device : devices) {
            deivceIds.add(device.getId());
            if (!Utils.isEmpty(device.getMaintenanceFileId())) {
                fileIds.add(device.getMaintenanceFileId());
            }
        }

        Set<String> networkIds = Sets.newHashSet();
        // Only the named fields are requested. Code that needs other Device properties must query
        // them separately, as initConfigTask does for the whole extInfo of firmware-upgrade
        // devices.
        List<Device> deviceDBs = deviceDBService.queryIn(deivceIds, new String[]{"networkId", "sysObjectId",
            "moduleType", "deviceTemId", "ipAddr", "macAddr", "sysName", "deviceType", "networkName", "sysObjectId",
            "siteName", "moduleType", "extInfo.fwVersion", "backupStatus", "restoreStatus", "upgradeStatus"});
        for (Device device : deviceDBs) {
            deviceMap.put(device.getId(), device);
            if (!Utils.isEmpty(device.getNetworkId())) {
                networkIds.add(device.getNetworkId());
            }
        }

        // A network with no probe id adds nothing to neworkOfProbeIdMap, so its devices get no
        // probe later.
        List<Network> networkList = networkDBService.queryNetworksByNetworkIds(Lists.newArrayList(networkIds),
            new String[] {"probeId"});
        Map<String, String> neworkOfProbeIdMap = Maps.newHashMap();
        Set<String> probeIds = Sets.newHashSet();
        for (Network network : networkList) {
            if (!Utils.isEmpty(network.getProbeId())) {
                probeIds.add(network.getProbeId());
                neworkOfProbeIdMap.put(network.getNetworkId(), network.getProbeId());
            }
        }

        List<Probe> probes = probeDBService.queryByIds(Lists.newArrayList(probeIds), new String[] {"ip"});
        Map<String, Probe> probeMap = Maps.newHashMap();
        for (Probe probe : probes) {
            probeMap.put(probe.getProbeId(), probe);
        }

        // Joins network id to probe id to Probe. A network whose probe id queryByIds did not
        // return is left out, and collectProbeIdOfDevice will then log and drop that network's
        // devices.
        for (String networkId : networkIds) {
            String probeId = neworkOfProbeIdMap.get(networkId);
            Probe probe = probeMap.get(probeId);
            if (probe != null) {
                networkIdOfProbeMap.put(networkId, probe);
            }
        }

        // The file query is skipped entirely when no ConfigDevice names a maintenance file, and
        // fileMap is left untouched.
        if (!Utils.isEmpty(fileIds)) {
            List<MaintenanceFile> files = maintenanceDBService.queryMaintenanceFileByIds(Lists.newArrayList(fileIds),
                new String[] {"fileId", "fileName", "md5Id"});
            for (MaintenanceFile file : files) {
                fileMap.put(file.getId(), file);
            }
        }
    }

    /**
     * Prepares a new task record in memory. It gets a fresh UUID, status "1", equal create and
     * update times, and a history with one "Task Create" entry naming the creator. The task itself
     * is not saved here; the caller persists it. recordScheduleTaskInfo, called at the end for
     * dated or scheduled tasks, does save its schedule record at once. deviceMap is read only for
     * batch config types.
     */
    public static void initConfigTask(ConfigTask taskInfo, String configType,
                                      String function, Map<String, Device> deviceMap) throws Exception {
        taskInfo.setConfigTaskId(Utils.getUUID());
        taskInfo.setFunction(function);
        taskInfo.setConfigType(configType);
        Date date = new Date();
        taskInfo.setCreateTime(date);
        taskInfo.setUpdateTime(date);
        taskInfo.setStatus("1");

        List<TaskHistory> taskHistories = Lists.newArrayList();
        TaskHistory history = new TaskHistory();
        history.setDate(new Date());
        history.setAction("Task Create");
        history.setDescription(taskInfo.getCreateUserName() + " created this task");
        taskHistories.add(history);
        taskInfo.setTaskHistories(taskHistories);

        // Backup, Restore and Firmware Upgrade skip the time calculation here. On the path through
        // batchSaveOrUpdateMultipleSubtasks their times are already present: saveMultipleSubtasks
        // ran calculateNextExecuteTime on the master task, and BeanUtils copied it into this one.
        if (!"Backup".equals(configType) && !"Restore".equals(configType)
            && !"Firmware Upgrade".equals(configType)) {
            calculateNextExecuteTime(taskInfo);
        }

        // Read after the calculation above. For an immediate one-off task it is the current time
        // just formatted. For a deferred Quick or Advanced Config task, calculateNextExecuteTime
        // does not set it, so it keeps whatever value the task already held.
        String excuateTime = taskInfo.getExecuteTime();
        boolean isBatchConfig = isBatchConfigTask(configType);
        // Example: a one-off Backup with a specific date gives "Waiting for backup: " plus the
        // formatted time, while a Quick Config task always gives "Delivering".
        String devilerStatus = ConfigTaskUtils.transformDevilerStatus(taskInfo, configType);
        // An initial result entry is built when the task runs once right now, or when it is a
        // waiting Backup, Restore or Upgrade. A recurrent or dated Quick or Advanced Config task
        // is "Delivering" and not immediate, so it starts with no allConfigResults and no
        // latestResult.
        if (((!taskInfo.isRecurrent() && taskInfo.isImmediatelyExecute())
            || !"Delivering".equals(devilerStatus))) {
            List<SingleExecutionConfigResult> allConfigResults = Lists.newArrayList();
            List<DeviceConfigResult> configResults = Lists.newArrayList();
            for (ConfigDevice device : taskInfo.getDevices()) {
                DeviceConfigResult deviceConfigResult = new DeviceConfigResult();
                deviceConfigResult.setDeviceId(device.getId());

                // Display details are copied only for Quick Config and Advanced Config, and only
                // when the device is in deviceMap; otherwise those result fields stay unset.
                if (isBatchConfig) {
                    Device deviceDB = deviceMap.get(device.getId());
                    if (deviceDB != null) {
                        deviceConfigResult.setDeviceIp(deviceDB.getIpAddr());
                        deviceConfigResult.setSysName(deviceDB.getSysName());
                        deviceConfigResult.setSiteName(deviceDB.getSiteName());
                        deviceConfigResult.setNetworkName(deviceDB.getNetworkName());
                        deviceConfigResult.setModelName(deviceDB.getModuleType());
                    }
                }
                deviceConfigResult.setDeliverStatus(devilerStatus);
                deviceConfigResult.setFileName(device.getFileName());

                // A Backup result keeps no file name, even if the ConfigDevice carried one.
                if ("Backup".equals(configType)) {
                    deviceConfigResult.setFileName(null);
                }
                if ("Firmware Upgrade".equals(configType)) {
                    // One database query per device records the firmware version held before the
                    // upgrade. A device that is missing or has no extInfo leaves previousFwVersion
                    // unset.
                    Device deviceDB = deviceDBService.queryBy(device.getId(), new String[] {"extInfo"});
                    if (deviceDB != null && deviceDB.getExtInfo() != null) {
                        deviceConfigResult.setPreviousFwVersion(deviceDB.getExtInfo().getFwVersion());
                    }
                }
                configResults.add(deviceConfigResult);
            }

            // All devices share one execution entry and one deliver status. A task created here
            // therefore has exactly one element in allConfigResults, the element that
            // recordFailedConfigTaskResult later addresses as index 0.
            SingleExecutionConfigResult singleExecutionConfigResult = new SingleExecutionConfigResult();
            singleExecutionConfigResult.setDeliverStatus(devilerStatus);
            singleExecutionConfigResult.setExecuteTime(excuateTime);
            singleExecutionConfigResult.setConfigResults(configResults);
            allConfigResults.add(singleExecutionConfigResult);
            taskInfo.setAllConfigResults(allConfigResults);
            taskInfo.setLatestResult(devilerStatus);
        }

        // A schedule record is written for a one-off task with a specific date, or for a recurrent
        // task with a schedule id; an immediate one-off task gets none. The record id is written
        // onto taskInfo, so the caller must persist the task after this call.
        if ((!taskInfo.isRecurrent() && taskInfo.getSpecificDate() != null)
            || (taskInfo.isRecurrent() && taskInfo.getScheduleId() != null)) {
            recordScheduleTaskInfo(taskInfo, configType);
        }
    }

    /**
     * Checks CLI credentials before delivery, but only when the task's protocol method is exactly
     * "CLI". sysObjIdeOfTemps is keyed by sysObjectId, as the list form of collectConfigTemplate
     * builds it. Devices whose template is missing or not CLI-based are skipped silently. The
     * first device lacking a protocol type or port stops the check with a ServiceException coded
     * cli.credentials.check.failed. A null password is replaced in place by an empty string.
     */
    public static void checkDeviceCliInfo(ConfigTask taskInfo, Map<String, ConfigurationTemplate> sysObjIdeOfTemps) {
        if (Utils.isEmpty(taskInfo.getDevices()) || !"CLI".equals(taskInfo.getProtocolMethod())) {
            return;
        }

        for (ConfigDevice device : taskInfo.getDevices()) {
            ConfigurationTemplate template = sysObjIdeOfTemps.get(device.getSysObjectId());
            if (template == null || !"CLI".equals(template.getMethod())) {
                continue;
            }

            if (Utils.isEmpty(device.getProtocolType()) || device.getPort() == null) {
                String message = "The CLI credentials are not configured.";
                log.error(message);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
                    "cli.credentials.check.failed", null);
            } else if (device.getPassword() == null) {
                device.setPassword("");
            }
        }
    }

    /**
     * The final order is the insertion order here. wsAPProfileRadioEntry1 and
     * wsAPProfileRadioEntry are distinct names, and both are listed.
     */
    private static void initApProfilesOrderList() {
        apProfilesOrders.add("wsAPProfileEntry");
        apProfilesOrders.add("wsAPProfileRadioEntry1");
        apProfilesOrders.add("wsAPProfileRadioEntry");
        apProfilesOrders.add("wsAPProfileRadioSupportedRatesEntry");
        apProfilesOrders.add("wsAPProfileRadioBasicRatesEntry");
        apProfilesOrders.add("wsAPProfileVAPEntry");
        apProfilesOrders.add("wsAPProfileQOSEntry");
        apProfilesOrders.add("wsNetworkEntry");
        apProfilesOrders.add("wsNetworkClientQosEntry");
        apProfilesOrders.add("wsAPProfileRadioSupportedChannelsEntry");
        apProfilesOrders.add("wsAPProfileRadioEligibleChannelsEntry");
        apProfilesOrders.add("wsAPProfileRadioMCSIndexEntry");
        apProfilesOrders.add("wsAPProfileRadioTspecEntry");
    }

    /**
     * Merges the matching Networks template into the first APProfile template in the list, then
     * sorts the merged items by apProfilesOrders. The Networks template id is formed by replacing
     * every "APProfile" in the APProfile config id with "Networks", and that template is loaded
     * from the database. If it does not exist, only the reordering happens. Other templates in the
     * list are untouched, and a list with no APProfile template is returned as it was.
     */
    public static void initApProfilesCustomConfig(List<ConfigurationTemplate> list) {
        if (Utils.isEmpty(list)) {
            return;
        }

        ConfigurationTemplate apProfiles = null;
        Iterator<ConfigurationTemplate> iterator = list.iterator();
        while (iterator.hasNext()) {
            ConfigurationTemplate template = iterator.next();
            if ("APProfile".equals(template.getConfigCategoryId())) {
                apProfiles = template;
                break;
            }
        }

        if (apProfiles == null) {
            return;
        }

        List<ConfigItem> configItems = apProfiles.getConfigItems();
        String configId = apProfiles.getConfigId().replace("APProfile", "Networks");
        ConfigurationTemplate networksTemplate = configTemplateService.queryConfigurationTemplateById(configId);
        if (networksTemplate != null) {
            // addAll writes into the list the APProfile template already holds, so its items grow
            // in place before being replaced below.
            configItems.addAll(networksTemplate.getConfigItems());
        }

        List<ConfigItem> resultConfigItems = Lists.newArrayList();
        // Keyed by item name. When two items share a name, the later one replaces the earlier, so
        // for a clash between the two templates only the Networks item survives.
        Map<String, ConfigItem> configItemMap = Maps.newHashMap();
        for (ConfigItem configItem : configItems) {
            configItemMap.put(configItem.getName(), configItem);
        }

        // Example: items named X, wsNetworkEntry and wsAPProfileEntry come out as
        // wsAPProfileEntry, wsNetworkEntry, X. Listed names take their listed positions and the
        // rest follow.
        for (String name : apProfilesOrders) {
            ConfigItem configItem = configItemMap.get(name);
            if (configItem != null) {
                resultConfigItems.add(configItem);
                configItemMap.remove(name);
            }
        }

        // Unlisted items are appended in HashMap iteration order, which is unspecified, so their
        // relative order can differ from the template's original order.
        if (!Utils.isEmpty(configItemMap)) {
            resultConfigItems.addAll(configItemMap.values());
        }

        apProfiles.setConfigItems(resultConfigItems);
    }

    /*
     * Moves Disable/Disabled enum values to the end, and appends a totalPorts item,
     * built from the device template's panel interfaces, to the port-based templates.
     */
    public static void initSflowTotalPort(List<ConfigurationTemplate> list, String deviceTemId) {
        // Nothing is changed when either argument is empty, including the enum clean-up below.
        if (Utils.isEmpty(list) || Utils.isEmpty(deviceTemId)) {
            return;
        }

        // Used only to turn the GreenConfigPort string into a list of ifIndex numbers.
        BatchSettingMgr mgr = new BatchSettingMgr();
        List<ConfigurationTemplate> findTemplates = Lists.newArrayList();
        Iterator<ConfigurationTemplate> iterator = list.iterator();
        while (iterator.hasNext()) {
            ConfigurationTemplate template = iterator.next();
            // Selects the port-based templates that will receive a totalPorts item. sFlow is
            // matched on the category name, while all the others are matched on the category id.
            if ("v2_sflow".equals(template.getConfigCategoryId())
                || "sFlow".equals(template.getConfigCategory())
                || "802.1QVLAN".equals(template.getConfigCategoryId())
                || "LACP".equals(template.getConfigCategoryId())
                || "LoopBackDetection".equals(template.getConfigCategoryId())
                || "MACNotification".equals(template.getConfigCategoryId())
                || "STPSettings".equals(template.getConfigCategoryId())
                || "DHCPServerScreening".equals(template.getConfigCategoryId())
                || "PortSecurity".equals(template.getConfigCategoryId())
                || "802.1VProtocolVLAN".equals(template.getConfigCategoryId())
                || "VoiceVLAN".equals(template.getConfigCategoryId())
                || "Green".equals(template.getConfigCategoryId())
                || "VLANInterface".equals(template.getConfigCategoryId())) {
                findTemplates.add(template);
            }

            // The enum clean-up runs on every template in the list, not only the port-based ones.
            // It treats plain items and relational items alike.
            for (ConfigItem configItem : template.getConfigItems()) {
                ItemRelationalOids relationalOids = configItem.getRelationalOids();
                if (relationalOids == null) {
                    List<OIDEnumValue> enumValues = configItem.getEnumValues();
                    if (Utils.isEmpty(enumValues)) {
                        continue;
                    }

                    OIDEnumValue disable = null;
                    List<OIDEnumValue> resultValues = Lists.newArrayList();
                    for (OIDEnumValue enumValue : enumValues) {

                        // Trap templates have their SNMP version enum names rewritten,
                        // case-insensitively, to SNMPv1, SNMPv2 or SNMPv3 before the filtering
                        // below.
                        if ("Trap".equals(template.getConfigCategoryId())) {
                            if ("snmpAgentVersionDependent".equalsIgnoreCase(enumValue.getName())) {
                                enumValue.setName("SNMPv3");
                            } else if ("v1Trap".equalsIgnoreCase(enumValue.getName())) {
                                enumValue.setName("SNMPv1");
                            } else if ("v2Trap".equalsIgnoreCase(enumValue.getName())) {
                                enumValue.setName("SNMPv2");
                            }
                        }

                        // An "Other" value is removed. A "Disable" or "Disabled" value is held
                        // back and appended last, and if several appear only the last one is kept.
                        // Example: Disabled, Enabled, Other becomes Enabled, Disabled.
                        if ("Other".equalsIgnoreCase(enumValue.getName())) {
                            continue;
                        }
                        if ("Disable".equalsIgnoreCase(enumValue.getName())
                            || "Disabled".equalsIgnoreCase(enumValue.getName())) {
                            disable = enumValue;
                        } else {
                            resultValues.add(enumValue);
                        }
                    }
                    if (disable != null) {
                        resultValues.add(disable);
                    }
                    configItem.setEnumValues(resultValues);

                } else {
                    // Relational items follow the same rules as the plain enum list above, one
                    // item at a time.
                    List<RelationalConfigItem> realItems = relationalOids.getConfigItems();
                    for (RelationalConfigItem relationalItem : realItems) {
                        List<OIDEnumValue> enumValues = relationalItem.getEnumValues();
                        if (Utils.isEmpty(enumValues)) {
                            continue;
                        }

                        OIDEnumValue disable = null;
                        List<OIDEnumValue> resultValues = Lists.newArrayList();
                        for (OIDEnumValue enumValue : enumValues) {
                            if ("Trap".equals(template.getConfigCategoryId())) {
                                if ("snmpAgentVersionDependent".equalsIgnoreCase(enumValue.getName())) {
                                    enumValue.setName("SNMPv3");
                                } else if ("v1Trap".equalsIgnoreCase(enumValue.getName())) {
                                    enumValue.setName("SNMPv1");
                                } else if ("v2Trap".equalsIgnoreCase(enumValue.getName())) {
                                    enumValue.setName("SNMPv2");
                                }
                            }

                            if ("Other".equalsIgnoreCase(enumValue.getName())) {
                                continue;
                            }
                            if ("Disable".equalsIgnoreCase(enumValue.getName())
                                || "Disabled".equalsIgnoreCase(enumValue.getName())) {
                                disable = enumValue;
                            } else {
                                resultValues.add(enumValue);
                            }
                        }
                        if (disable != null) {
                            resultValues.add(disable);
                        }
                        relationalItem.setEnumValues(resultValues);
                    }
                }

            }
        }

        // Returns after the enum clean-up when the list holds no port-based template, skipping
        // both database lookups.
        if (Utils.isEmpty(findTemplates)) {
            return;
        }

        // Only the panel template id and the extended infos are needed; the port list itself comes
        // from the panel template's interfaces.
        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(deviceTemId,
            new String[] {"panelTemplateId", "extendedInfos"});
        PanelTemplate panelTemplate = null;
        if (deviceTemplate != null && !Utils.isEmpty(deviceTemplate.getPanelTemplateId())) {
            panelTemplate = panelTemplateDBService.queryPanelTemplateById(deviceTemplate.getPanelTemplateId(),
                new String[] {"panel.panelInterfaces.ifIndex", "panel.panelInterfaces.type"});
        }

        // Without a device template that points to a panel template with a panel object, no
        // totalPorts item is added at all.
        if (panelTemplate == null || panelTemplate.getPanel() == null) {
            return;
        }

        // The set removes repeated ifIndexes, and blank or non-numeric ones are skipped. Example:
        // ifIndexes 3, 1, x and 1 yield sorted ports 1 and 3, stored as "1,3".
        Set<Integer> totalPorts = Sets.newHashSet();
        List<PanelInterface> panelInterfaces = panelTemplate.getPanel().getPanelInterfaces();
        for (PanelInterface panelInterface : panelInterfaces) {
            if (Utils.isEmpty(panelInterface.getIfIndex()) || !Utils.isNumeric(panelInterface.getIfIndex())) {
                continue;
            }
            totalPorts.add(Integer.valueOf(panelInterface.getIfIndex()));
        }

        // If the extended infos hold several GreenConfigPort entries, the last one wins.
        String greenPort = "";
        if (deviceTemplate != null && !Utils.isEmpty(deviceTemplate.getExtendedInfos())) {
            for (OIDEnumValue oidEnumValue : deviceTemplate.getExtendedInfos()) {
                if ("GreenConfigPort".equals(oidEnumValue.getName())) {
                    greenPort = oidEnumValue.getValue();
                }
            }
        }

        List<Integer> sortedPorts = Lists.newArrayList(totalPorts);
        Collections.sort(sortedPorts);
        List<Integer> greenPorts = mgr.getIfIndexes(greenPort);

        // One ConfigItem instance is added to every matched template except Green ones. Changing
        // it through one template therefore changes it in all of them.
        ConfigItem configItem = new ConfigItem();
        configItem.setName("totalPorts");
        configItem.setValue(StringUtils.join(sortedPorts, ","));
        ConfigItem configItem2 = null;
        if (!Utils.isEmpty(greenPorts)) {
            configItem2 = new ConfigItem();
            configItem2.setName("totalPorts");
            configItem2.setValue(StringUtils.join(greenPorts, ","));
        }

        for (ConfigurationTemplate template : findTemplates) {
            List<ConfigItem> configItems = template.getConfigItems();
            // A Green template takes the green-port list when it is non-empty and otherwise the
            // full port list. Each call appends a new totalPorts item, so calling twice on the
            // same templates adds the item twice.
            if ("Green".equals(template.getConfigCategoryId()) && configItem2 != null) {
                configItems.add(configItem2);
            } else {
                configItems.add(configItem);
            }
            template.setConfigItems(configItems);
            // initLacpTemplate returns at once for any category other than LACP, so only that
            // template is extended.
            initLacpTemplate(template);
        }
    }

    /**
     * Supplies hash-algorithm choices for the first item named swL2TrunkAlgorithm, but only when
     * that item has no enum values of its own; existing values are kept. The item's OID picks one
     * of two tables whose labels and numbers differ: "Source MAC" is 6 in the first table, while
     * "MAC Source" is 2 in the second. The loop stops after the first item with that name, whether
     * or not anything was filled.
     */
    private static void initLacpTemplate(ConfigurationTemplate template) {
        if (!"LACP".equals(template.getConfigCategoryId())) {
            return;
        }

        for (ConfigItem configItem : template.getConfigItems()) {
            if (!"swL2TrunkAlgorithm".equals(configItem.getName())) {
                continue;
            }
            if (Utils.isEmpty(configItem.getEnumValues())) {
                List<OIDEnumValue> enumValues = Lists.newArrayList();

                // Both prefixes are substring matches, so any OID that contains either one, at any
                // position, selects this table.
                if (configItem.getOid().contains("1.3.6.1.4.1.171.14.4.1.1")
                    || configItem.getOid().contains("1.3.6.1.4.1.171.17.4.1.1")) {
                    OIDEnumValue oidEnumValue = new OIDEnumValue();
                    oidEnumValue.setName("Source MAC");
                    oidEnumValue.setValue("6");

                    enumValues.add(oidEnumValue);
                    OIDEnumValue oidEnumValue2 = new OIDEnumValue();
                    oidEnumValue2.setName("Destination MAC");
                    oidEnumValue2.setValue("2");

                    enumValues.add(oidEnumValue2);
                    OIDEnumValue oidEnumValue3 = new OIDEnumValue();
                    oidEnumValue3.setName("Source Destination MAC");
                    oidEnumValue3.setValue("4");

                    enumValues.add(oidEnumValue3);
                    OIDEnumValue oidEnumValue4 = new OIDEnumValue();
                    oidEnumValue4.setName("Source IP");
                    oidEnumValue4.setValue("5");

                    enumValues.add(oidEnumValue4);
                    OIDEnumValue oidEnumValue5 = new OIDEnumValue();
                    oidEnumValue5.setName("Destination IP");
                    oidEnumValue5.setValue("1");

                    enumValues.add(oidEnumValue5);
                    OIDEnumValue oidEnumValue6 = new OIDEnumValue();
                    oidEnumValue6.setName("Source Destination IP");
                    oidEnumValue6.setValue("3");

                    enumValues.add(oidEnumValue6);
                    OIDEnumValue oidEnumValue7 = new OIDEnumValue();
                    oidEnumValue7.setName("Source L4 Port");
                    oidEnumValue7.setValue("7");

                    enumValues.add(oidEnumValue7);
                    OIDEnumValue oidEnumValue8 = new OIDEnumValue();
                    oidEnumValue8.setName("Destination L4 Port");
                    oidEnumValue8.setValue("8");

                    enumValues.add(oidEnumValue8);
                    OIDEnumValue oidEnumValue9 = new OIDEnumValue();
                    oidEnumValue9.setName("Source Destination L4 Port");
                    oidEnumValue9.setValue("9");

                    enumValues.add(oidEnumValue9);

                } else {
                    // Fallback table, numbered 2 to 10, used for every OID that contains neither
                    // prefix.
                    OIDEnumValue oidEnumValue = new OIDEnumValue();
                    oidEnumValue.setName("MAC Source");
                    oidEnumValue.setValue("2");

                    enumValues.add(oidEnumValue);
                    OIDEnumValue oidEnumValue2 = new OIDEnumValue();
                    oidEnumValue2.setName("MAC Destination");
                    oidEnumValue2.setValue("3");

                    enumValues.add(oidEnumValue2);
                    OIDEnumValue oidEnumValue3 = new OIDEnumValue();
                    oidEnumValue3.setName("MAC Source Destination");
                    oidEnumValue3.setValue("4");

                    enumValues.add(oidEnumValue3);
                    OIDEnumValue oidEnumValue4 = new OIDEnumValue();
                    oidEnumValue4.setName("IP Source");
                    oidEnumValue4.setValue("5");

                    enumValues.add(oidEnumValue4);
                    OIDEnumValue oidEnumValue5 = new OIDEnumValue();
                    oidEnumValue5.setName("IP Destination");
                    oidEnumValue5.setValue("6");

                    enumValues.add(oidEnumValue5);
                    OIDEnumValue oidEnumValue6 = new OIDEnumValue();
                    oidEnumValue6.setName("IP Source Destination");
                    oidEnumValue6.setValue("7");

                    enumValues.add(oidEnumValue6);
                    OIDEnumValue oidEnumValue7 = new OIDEnumValue();
                    oidEnumValue7.setName("L4 Port Source");
                    oidEnumValue7.setValue("8");

                    enumValues.add(oidEnumValue7);
                    OIDEnumValue oidEnumValue8 = new OIDEnumValue();
                    oidEnumValue8.setName("L4 Port Destination");
                    oidEnumValue8.setValue("9");

                    enumValues.add(oidEnumValue8);
                    OIDEnumValue oidEnumValue9 = new OIDEnumValue();
                    oidEnumValue9.setName("L4 Port Source Dest");
                    oidEnumValue9.setValue("10");

                    enumValues.add(oidEnumValue9);
                }

                configItem.setEnumValues(enumValues);
            }
            break;
        }
    }

    /**
     * Localizes a task status or failure text for the current request locale. For the backup,
     * restore and upgrade waiting phrases, the text after the phrase is split off, the phrase
     * alone is translated, and the tail is appended again. Any other text with no code in
     * msg2CodeMap is returned as given. Example: "Waiting for backup: T" looks up
     * maintenance.waiting.backup and returns the localized phrase followed by ": T".
     */
    public static String transformMessage(String message) {
        Locale locale = LocaleContextHolder.getLocale();

        // Empty or null messages skip the lookup and are returned as given.
        if (!"en-US".equals(locale.getLanguage()) && !Utils.isEmpty(message)) {
            String other = "";
            // String.split reads the phrase as a regular expression, but these phrases hold no
            // special characters and so match literally. Index 1 is the text after the first
            // occurrence, up to any second one.
            if (message.contains("Waiting for backup")) {
                other = message.split("Waiting for backup")[1];
                message = "Waiting for backup";
            } else if (message.contains("Waiting for restore")) {
                other = message.split("Waiting for restore")[1];
                message = "Waiting for restore";
            } else if (message.contains("Waiting for upgrade")) {
                other = message.split("Waiting for upgrade")[1];
                message = "Waiting for upgrade";
            }

            String code = msg2CodeMap.get(message);
            if (Utils.isEmpty(code)) {
                return message + other;
            } else {
                // Spring's getMessage throws NoSuchMessageException when a code has no entry for
                // the locale and no fallback applies. Every code in msg2CodeMap therefore needs a
                // bundle entry.
                message = messageSource.getMessage(code, null, locale);

                // One trailing full stop, ASCII or ideographic, is cut so the appended tail reads
                // on from the phrase.
                if (message.endsWith(".") || message.endsWith("\u3002")) {
                    message = message.substring(0, message.length() - 1);
                }

                return message + other;
            }
        }
        return message;
    }

    /**
     * Validates a task request in a fixed order and throws ServiceException at the first failure;
     * otherwise it returns a successful empty Result. Cheap field checks come first: name,
     * devices, the recurrence flags and dates. Database lookups follow: the schedule exists and
     * has a future run, every device exists and has a network, no device is running the same kind
     * of job, and, once per network, the probe is usable and the user may write to it.
     */
    public static Result<Void> checkConfigTaskInDto(ConfigTaskInDto taskInfo, boolean isAdd,
                                                    List<String> userWriteAuthority) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        String message = null;
        if (taskInfo == null) {
            log.error("Input taskInfo is null.");
            message = messageSource.getMessage("task.info.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "task.info.empty", null);
        }

        if (Utils.isEmpty(taskInfo.getTaskName())) {
            log.error("Input task name is null.");
            message = messageSource.getMessage("common.name.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
        }
        if (Utils.isEmpty(taskInfo.getDevices())) {
            log.error("Input task Devices is empty.");
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                "Input task Devices is empty.", "common.param.check.failed", null);

        }
        // Recurrent is a Boolean. A null is rejected here, before it is unboxed in the checks
        // below.
        if (taskInfo.getRecurrent() == null) {
            log.error("Input task recurrent is null.");
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                "Input task recurrent is null.", "common.param.check.failed", null);
        }

        // A one-off task needs an explicit immediate flag, and a deferred one also needs a
        // datestamp. Recurrent tasks skip both checks.
        if (!taskInfo.getRecurrent()) {
            if (taskInfo.getImmediatelyExecute() == null) {
                log.error("Input immediatelyExecute is invalid.");
                message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    "Input immediatelyExecute is invalid.", "common.param.check.failed", null);
            }

            if (!taskInfo.getImmediatelyExecute() && taskInfo.getSpecificDatestamp() == null) {
                log.error("Input specificDates is invalid.");
                message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    "Input specificDates is invalid.", "common.param.check.failed", null);
            }
        }

        if (taskInfo.getRecurrent()) {
            if (Utils.isEmpty(taskInfo.getScheduleId())) {
                log.error("Input schedule is null.");
                message = messageSource.getMessage("schedule.id.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "schedule.id.empty", null);
            }

            Schedule schedule = scheduleService.queryById(taskInfo.getScheduleId());
            if (schedule == null) {
                log.error("Schedule is not found.");
                message = messageSource.getMessage("schedule.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "schedule.not.exist", null);
            }

            // A schedule that exists but has no upcoming run, as ScheduleUtils judges from now, is
            // rejected as a tip rather than as an invalid value.
            Result<Date> result = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
            if (!result.isSuccess()) {
                message = messageSource.getMessage("schedule.not.execute", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "schedule.not.execute", null);
            }
        }
        // The recurrent test short-circuits first, so getImmediatelyExecute is unboxed only for
        // one-off tasks, where it was checked for null above. A datestamp of 0 skips the time
        // check.
        if (!taskInfo.getRecurrent() && !taskInfo.getImmediatelyExecute()
            && taskInfo.getSpecificDatestamp().longValue() != 0) {
            Date specificDate = new Date(taskInfo.getSpecificDatestamp().longValue());
            // Round-trips the date through the Utils string format, so it is compared only at the
            // precision that format keeps.
            specificDate = Utils.convertString2Date(Utils.convertDate2String(specificDate));

            // The threshold is now plus one minute, with seconds and milliseconds cut. Example: at
            // 10:15:40 this gives 10:16:40, cut to 10:16:00, so 10:15:59 is rejected and 10:16:00
            // is accepted.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.MINUTE, 1);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            if (specificDate.compareTo(calendar.getTime()) < 0) {
                message = messageSource.getMessage("maintenance.specific.date.not.beyond.current.time", null, locale);
                log.error(message);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
                    "maintenance.specific.date.not.beyond.current.time", null);
            }
        }

        // Ids keep their input order. The count comparison below needs the query to return one
        // device per id, so any id the database does not return fails the request.
        List<String> deviceIds = taskInfo.getDevices().stream().map(e -> e.getId()).collect(Collectors.toList());

        List<Device> devices = deviceDBService.queryIn(deviceIds, new String[] {"networkId",
            "backupStatus", "restoreStatus", "upgradeStatus"});
        if (Utils.isEmpty(devices)) {
            message = "Devices of task are empty or not found.";
            log.error(message, Utils.getLineInfo());
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
                "common.param.check.failed", null);
        }

        if (deviceIds.size() != devices.size()) {
            message = "Devices of task are empty or not found.";
            log.error(message, Utils.getLineInfo());
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
                "common.param.check.failed", null);
        }

        Set<String> networkIdSet = Sets.newHashSet();
        String taskName = taskInfo.getTaskName();

        // A device whose status for the job type equals "Doing" blocks the request.
        String resultStatus = "Doing";
        for (Device deviceDB : devices) {
            if (Utils.isEmpty(deviceDB.getNetworkId())) {
                log.error("Network Id is null.-{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
                    "common.param.check.failed", null);
            }

            // The job type is taken from the task name here, so this check fires only when the
            // name is exactly "Backup", "Restore" or "Firmware Upgrade".
            if ("Backup".equals(taskName) && resultStatus.equals(deviceDB.getBackupStatus())) {
                log.error("The device is backuping.-{}", Utils.getLineInfo());
                message = messageSource.getMessage("device.runnig.backup.task", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    message, "device.runnig.backup.task", null);
            } else if ("Restore".equals(taskName) && resultStatus.equals(deviceDB.getRestoreStatus())) {
                log.error("The device is restoring.-{}", Utils.getLineInfo());
                message = messageSource.getMessage("device.runnig.restore.task", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    message, "device.runnig.restore.task", null);
            } else if ("Firmware Upgrade".equals(taskName) && resultStatus.equals(deviceDB.getUpgradeStatus())) {
                log.error("The device is upgrading.-{}", Utils.getLineInfo());
                message = messageSource.getMessage("device.runnig.upgrade.task", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    message, "device.runnig.upgrade.task", null);
            }

            // Each network is checked once, and later devices on an accepted network skip the
            // lookups. A network id joins the set only after all its checks pass.
            if (networkIdSet.contains(deviceDB.getNetworkId())) {
                continue;
            }

            Network network = networkDBService.selectSimpleNetworkById(deviceDB.getNetworkId());
            if (network == null || Utils.isEmpty(network.getProbeId())) {
                log.error("Network:{} is not found .-{}", deviceDB.getNetworkId(), Utils.getLineInfo());
                message = messageSource.getMessage("network.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "network.not.exist", null);
            }

            // check probe
            if (!probeDBService.checkIsUseable(network.getProbeId())) {
                // The probe is looked up only to put a readable name in the error. The raw probe
                // id is used when that lookup returns nothing.
                Probe probe = probeDBService.queryIsOnlineById(network.getProbeId());
                String prbeName = network.getProbeId();
                if (probe != null) {
                    prbeName = probe.getProbeName();
                }
                String[] paramS = {prbeName};
                message = messageSource.getMessage("maintenance.probe.not.available", paramS, locale);
                log.error(message);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
                    message, "maintenance.probe.not.available", Lists.newArrayList(paramS));
            }

            // check network authority
            if (Utils.isEmpty(userWriteAuthority) || !userWriteAuthority.contains(deviceDB.getNetworkId())) {
                // An empty authority list rejects every network, so callers must pass the ids of
                // the networks the user may write to.
                message = messageSource.getMessage("common.device.not.authority", null, locale);
                log.error("Current user do not have permission to write to the network["
                    + network.getNetworkName() + "]");
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
                    message, "common.device.not.authority", null);
            }
            networkIdSet.add(deviceDB.getNetworkId());
        }
        return Utils.success(null);
    }

    /**
     * Builds a ConfigTask from the request and completes each ConfigDevice from the maps that
     * collectDeviceMap filled. The ConfigDevice objects are updated in place, and the request's
     * own list becomes the task's device list, so request and task share them. Every device id
     * must be in deviceMap, or a NullPointerException follows. Null recurrence flags leave
     * ConfigTask's defaults in place.
     */
    public static ConfigTask transformTaskInDto(ConfigTaskInDto inDto, Map<String, Device> deviceMap,
                                                Map<String, MaintenanceFile> fileMap) {
        ConfigTask configTask = new ConfigTask();
        configTask.setConfigTaskId(inDto.getConfigTaskId());
        configTask.setTaskName(inDto.getTaskName());
        configTask.setDescription(inDto.getDescription());
        if (inDto.getRecurrent() != null) {
            configTask.setRecurrent(inDto.getRecurrent());
        }
        if (inDto.getImmediatelyExecute() != null) {
            configTask.setImmediatelyExecute(inDto.getImmediatelyExecute());
        }
        configTask.setRebootType(inDto.getRebootType());
        configTask.setGeneratedAlarm(inDto.isGeneratedAlarm());
        configTask.setAlarmLevel(inDto.getAlarmLevel());
        configTask.setCheckRestore(inDto.isCheckRestore());
        configTask.setCheckRestoreTime(inDto.getCheckRestoreTime());

        // A schedule id sent with a one-off task is dropped, so a non-null scheduleId on the task
        // marks recurrent scheduling.
        if (!configTask.isRecurrent()) {
            configTask.setScheduleId(null);
        } else {
            configTask.setScheduleId(inDto.getScheduleId());
        }
        // The datestamp is unboxed without a null check. For a deferred one-off task,
        // checkConfigTaskInDto has already rejected a null, so it must run before this method.
        if (!configTask.isRecurrent() && !configTask.isImmediatelyExecute()
            && inDto.getSpecificDatestamp().longValue() != 0) {
            configTask.setSpecificDate(new Date(inDto.getSpecificDatestamp().longValue()));
        }

        for (ConfigDevice device : inDto.getDevices()) {
            Device deviceDB = deviceMap.get(device.getId());
            device.setDeviceIp(deviceDB.getIpAddr());
            device.setNetworkId(deviceDB.getNetworkId());
            device.setSysName(deviceDB.getSysName());
            device.setModuleType(deviceDB.getModuleType());
            device.setSysObjectId(deviceDB.getSysObjectId());

            String maintenanceFileId = device.getMaintenanceFileId();
            if (Utils.isEmpty(maintenanceFileId)) {
                continue;
            }

            // A file id not found in fileMap leaves md5, file id and file name unset instead of
            // failing.
            MaintenanceFile file = fileMap.get(maintenanceFileId);
            if (file != null) {
                device.setFileMd5(file.getMd5Id());
                device.setFileId(file.getFileId());
                device.setFileName(file.getFileName());
            }
        }
        configTask.setDevices(inDto.getDevices());
        return configTask;
    }

    /**
     * True exactly for Quick Config and Advanced Config. These types get per-device display fields
     * in the results built by initConfigTask.
     */
    private static boolean isBatchConfigTask(String configType) {
        if (!"Quick Config".equals(configType) && !"Advanced Config".equals(configType)) {
            return false;
        }

        return true;
    }

    /**
     * Creates and saves, at once, the schedule record for the task, and links the two by writing
     * the new id into scheduleTaskInfoId. The business name is the task name; for Backup, Restore
     * and Firmware Upgrade it becomes "Type(sysName deviceIp)" from the first device, which is why
     * updateDBConfigTasks fills sysName first. A specific date takes precedence over a schedule
     * id. With neither, the record is saved without timing.
     */
    public static void recordScheduleTaskInfo(ConfigTask taskInfo, String configType) {
        ScheduleTaskInfo scheduleTaskInfo = new ScheduleTaskInfo();
        scheduleTaskInfo.setId(Utils.getUUID());
        scheduleTaskInfo.setBusinessName(taskInfo.getTaskName());
        if ("Backup".equals(configType) || "Restore".equals(configType)
            || "Firmware Upgrade".equals(configType)) {
            // These three types need at least one device in the task.
            ConfigDevice device = taskInfo.getDevices().get(0);
            String deviceName = device.getSysName();
            String deviceIp = device.getDeviceIp();
            scheduleTaskInfo.setBusinessName(configType + "(" + deviceName + " " + deviceIp + ")");
        }
        scheduleTaskInfo.setBusinessType(configType);
        scheduleTaskInfo.setStatus("1");
        scheduleTaskInfo.setBussinessFunction(taskInfo.getFunction());
        scheduleTaskInfo.setBusinessId(taskInfo.getConfigTaskId());
        Date date = new Date();
        scheduleTaskInfo.setCreateTime(date);
        scheduleTaskInfo.setUpdateTime(date);
        taskInfo.setScheduleTaskInfoId(scheduleTaskInfo.getId());

        Date specificDate = taskInfo.getSpecificDate();
        if (specificDate != null) {
            scheduleTaskInfo.setSpecificDate(specificDate);
            // Next execute time and start time both become the specific date, overriding anything
            // calculateNextExecuteTime set.
            taskInfo.setNextExecuteTime(specificDate);
            taskInfo.setStartTime(specificDate);
        }
        if (specificDate == null && !Utils.isEmpty(taskInfo.getScheduleId())) {
            // nextExecuteTime keeps its own value here and startTime is aligned to it, so
            // calculateNextExecuteTime must have run before this for a scheduled task.
            taskInfo.setNextExecuteTime(taskInfo.getNextExecuteTime());
            taskInfo.setStartTime(taskInfo.getNextExecuteTime());
            scheduleTaskInfo.setScheduleId(taskInfo.getScheduleId());
        }

        scheduleTaskDBService.create(scheduleTaskInfo);
    }

    /**
     * Groups devices by the probe serving their network, using the map from collectDeviceMap, so
     * each probe can receive one batch. Device order within a group follows the input. Devices
     * whose network has no known probe are logged and left out of every group.
     */
    public static Map<String, List<ConfigDevice>> collectProbeIdOfDevice(List<ConfigDevice> devices,
                                                                         Map<String, Probe> networkIdOfProbeMap) {
        Map<String, List<ConfigDevice>> probeOfDevicesMap = Maps.newHashMap();
        for (ConfigDevice device : devices) {
            Probe probe = networkIdOfProbeMap.get(device.getNetworkId());

            if (probe == null) {
                log.error("Network:{} not found.", device.getNetworkId());
                continue;
            }

            List<ConfigDevice> probeDevices = probeOfDevicesMap.get(probe.getProbeId());
            if (probeDevices == null) {
                probeDevices = Lists.newArrayList();
                probeDevices.add(device);
                probeOfDevicesMap.put(probe.getProbeId(), probeDevices);
            } else {
                probeDevices.add(device);
            }
        }

        return probeOfDevicesMap;
    }

    /**
     * Resolves the probe for one device through its network, with one query each. It logs and
     * returns null when the network is missing, has no probe id, or queryIsOnlineById finds
     * nothing, so callers must handle null.
     */
    public static Probe findConfigProbe(ConfigDevice device) {
        Probe probe = null;
        Network network = networkDBService.selectSimpleNetworkById(device.getNetworkId());
        if (network != null && !Utils.isEmpty(network.getProbeId())) {
            probe = probeDBService.queryIsOnlineById(network.getProbeId());
            if (probe == null) {
                log.error("Probe:{} not found", network.getProbeId());
            }
        } else {
            log.error("Network\uff1a{} not found", device.getNetworkId());
        }

        return probe;
    }

    /**
     * Finds the configuration template of one category for a model and hardware version. All three
     * arguments must be non-empty, and the category id must match exactly, including case; the
     * first matching template in the device template's list wins. It never returns null: any miss
     * throws a DATA_MISSING ServiceException whose parameters are model, category and hardware
     * version, in that order.
     */
    public static ConfigurationTemplate collectConfigTemplate(String modelName, String hwVersion, String categoryId) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = null;
        ConfigurationTemplate template = null;
        if (!Utils.isEmpty(modelName) && !Utils.isEmpty(hwVersion) && !Utils.isEmpty(categoryId)) {
            DeviceTemplate deviceTemplate = deviceTemplateDBService.queryByModuleTypeAndHwVersion(modelName, hwVersion);
            if (deviceTemplate != null) {
                List<String> templateIds = deviceTemplate.getConfigTemplateIds();
                List<ConfigurationTemplate> configTempaltes = configTemplateService
                    .queryConfigurationTemplateIn(templateIds);

                if (!Utils.isEmpty(configTempaltes)) {
                    template = configTempaltes.stream().filter(t -> categoryId.equals(t.getConfigCategoryId()))
                        .findFirst().orElse(null);
                }
            }
        }
        if (template == null) {
            String[] param = {modelName, categoryId, hwVersion};
            message = messageSource.getMessage("maintenance.template.not.exist", param, locale);

            log.error(message + " .-{}", Utils.getLineInfo());
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,
                message, "maintenance.template.not.exist", Lists.newArrayList(param));
        }
        return template;
    }

    /**
     * Maps each device's sysObjectId to the template for categoryId, after passing it through
     * traitProfileToTemplate. Category ids are compared case-insensitively, and several names also
     * accept a v2_ counterpart; for example, FirmwareUpgrade matches v2_firmware_upgrade and
     * Backup matches v2_backup. The result keys are the device templates' deviceOid values, so the
     * completeness check below assumes these equal the devices' sysObjectIds.
     */
    public static Result<Map<String, ConfigurationTemplate>> collectConfigTemplate(List<Device> devices,
                                                                                   String categoryId) {
        boolean isFw = "FirmwareUpgrade".equals(categoryId);
        boolean isNextboot = "FwNextBootImg".equals(categoryId);
        boolean isReboot = "Reboot".equals(categoryId);
        boolean isBackup = "Backup".equals(categoryId);
        boolean isRestore = "Restore".equals(categoryId);
        boolean isSave = "Save".equals(categoryId);
        // This fixed category id also accepts v2_sflow templates.
        boolean issFlow = "38eb14d2-a571-480b-a0e0-48fafb155868".equals(categoryId);

        Locale locale = LocaleContextHolder.getLocale();
        String message = null;
        Set<String> deviceTemIds = Sets.newHashSet();
        Map<String, Device> sysObjectOfDevicedMap = Maps.newHashMap();

        // Devices that share a sysObjectId collapse to the last one. Device template ids are
        // deduplicated, so each template is queried once.
        for (Device deviceDB : devices) {
            String sysObjId = deviceDB.getSysObjectId();
            sysObjectOfDevicedMap.put(sysObjId, deviceDB);
            deviceTemIds.add(deviceDB.getDeviceTemId());
        }

        List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryDeviceTemplateIn(
            Lists.newArrayList(deviceTemIds), new String[] {"configTemplateIds", "deviceOid"});

        Map<String, ConfigurationTemplate> sysObjIdeOfTemps = Maps.newHashMap();
        for (DeviceTemplate template : deviceTemplates) {

            String soid = template.getDeviceOid();

            List<String> templateIds = template.getConfigTemplateIds();
            List<ConfigurationTemplate> configTempaltes = configTemplateService.queryConfigurationTemplateIn(
                templateIds);
            if (Utils.isEmpty(configTempaltes)) {
                continue;
            }

            // The first config template in the device template's list that matches wins; later
            // matches are ignored.
            for (ConfigurationTemplate configTemplate : configTempaltes) {
                String configCategoryId = configTemplate.getConfigCategoryId();
                if (configCategoryId.equalsIgnoreCase(categoryId) || (isNextboot
                    && configCategoryId.equalsIgnoreCase("v2_fw_next_boot_img"))
                    || (isFw && configCategoryId.equalsIgnoreCase("v2_firmware_upgrade"))
                    || (isReboot && configCategoryId.equalsIgnoreCase("v2_reboot"))
                    || (isBackup && configCategoryId.equalsIgnoreCase("v2_backup"))
                    || (isRestore && configCategoryId.equalsIgnoreCase("v2_restore"))
                    || (isSave && configCategoryId.equalsIgnoreCase("v2_save"))
                    || (issFlow && configCategoryId.equalsIgnoreCase("v2_sflow"))) {
                    sysObjIdeOfTemps.put(soid, traitProfileToTemplate(configTemplate, categoryId));
                    break;
                }
            }
        }

        // Example: three devices with two distinct sysObjectIds need two entries; if only one is
        // found, the other's module type is named in the error. Equal sizes are taken as complete
        // without comparing the keys.
        if (sysObjIdeOfTemps.size() != sysObjectOfDevicedMap.size()) {
            Set<String> hasSoid = sysObjIdeOfTemps.keySet();
            for (String soid : sysObjectOfDevicedMap.keySet()) {
                if (!hasSoid.contains(soid)) {
                    String moduleType = sysObjectOfDevicedMap.get(soid).getModuleType();
                    String[] param = {moduleType, categoryId};
                    message = messageSource.getMessage("maintenance.template.not.exist", param, locale);
                    log.error(message + " .-{}", Utils.getLineInfo());
                    throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,
                        message, "maintenance.template.not.exist", Lists.newArrayList(param));
                }
            }
        }

        // Reached when nothing matched and the sizes still agree. The error then names the first
        // device's module type.
        if (Utils.isEmpty(sysObjIdeOfTemps)) {
            String moduleType = new ArrayList<>(sysObjectOfDevicedMap.values()).get(0).getModuleType();
            String[] param = {moduleType, categoryId};
            message = messageSource.getMessage("maintenance.template.not.exist", param, locale);
            log.error(message + " .-{}", Utils.getLineInfo());
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,
                message, "maintenance.template.not.exist", Lists.newArrayList(param));
        }

        return Utils.success(sysObjIdeOfTemps);
    }

    /*
     * V2, method and config items are in trait profile
     */
    public static ConfigurationTemplate traitProfileToTemplate(ConfigurationTemplate template,
                                                               String categoryName) {
        // Only version-2 templates with a trait profile are converted; others are returned
        // untouched. Each profile with items overwrites method and configItems in turn, so with
        // several such profiles the last one wins. Profiles are cleared once any profile had
        // items. The passed template is changed in place and also returned.
        TraitProfile trait = template.getTraitProfile();
        if (template.getVersion() == 2 && trait != null) {
            String method = trait.getMethod();
            List<Profile> profiles = trait.getProfiles();
            if (!Utils.isEmpty(profiles)) {
                profiles.forEach(p -> {
                    List<ConfigItem> configItems = p.getConfigItems();
                    if (!Utils.isEmpty(configItems)) {
                        template.setMethod(method);
                        template.setConfigItems(configItems);
                        template.setProfiles(null);

                        // Logs the whole template as JSON at info level for each profile
                        // converted.
                        log.info("[traitProfileToTemplate] \ncategory:{}\ntemplate:{}",
                            categoryName, Utils.obj2JsonStr(template));
                    }
                });
            }
        }
        return template;
    }

    /**
     * Marks the first execution entry, and every device result in it, as "Failed To Deliver" with
     * one fixed failure message. The task must already hold at least one entry, such as the one
     * initConfigTask creates. Only the in-memory task changes; the caller saves it.
     */
    public static void recordFailedConfigTaskResult(ConfigTask configTask) {
        SingleExecutionConfigResult executionConfigResult = configTask.getAllConfigResults().get(0);
        for (DeviceConfigResult deviceConfigResult : executionConfigResult.getConfigResults()) {
            deviceConfigResult.setDeliverStatus("Failed To Deliver");
            deviceConfigResult.setConfigSuccess(false);

            List<String> failedMsgs = Lists.newArrayList("CoreServer is not avalibale");
            deviceConfigResult.setFailedMessages(failedMsgs);
        }
        executionConfigResult.setDeliverStatus("Failed To Deliver");
    }

    /**
     * Returns the offset in minutes of the first organization's time zone string. It returns 0
     * when there is no organization, no sign character, or a string of 8 characters or fewer.
     * Characters 4 to 6 are read as signed hours and 8 to 9 as minutes, which take the hour's
     * sign. Example: "-05" and "30" give -5.5 hours, which is -330; "+08" and "00" give 480.
     */
    public static int getSystemTimeZoneInterval() {
        int timeZoneInterval = 0;

        List<Organization> list = organizationDBService.queryAll();
        if (Utils.isEmpty(list)) {
            return timeZoneInterval;
        }

        String timeZone = list.get(0).getTimeZone();
        if (timeZone.contains("-") || timeZone.contains("+")) {
            double hour = 0;
            double minute = 0;
            if (timeZone.length() > 8) {
                hour = Double.parseDouble(timeZone.substring(4, 7));
                minute = Double.parseDouble(timeZone.substring(8, 10)) / 60;
            }

            if (hour > 0) {
                hour += minute;
            } else {
                hour -= minute;
            }
            // The cast truncates toward zero, so any fraction of a minute is dropped.
            timeZoneInterval = (int) (hour * 60);
        }

        return timeZoneInterval;
    }

    /**
     * Sets the status fields of every device in the task from one status pair. With isEnd, the
     * result is "Failed" and the status "End". Otherwise the result is transformDevilerStatus's
     * text, and the status is "Doing" when delivering now or "Waiting" when scheduled. Devices are
     * reloaded from the database, so no caller map is needed. For config types other than the
     * three, devices are written back with the values just read.
     */
    public static void updateDeviceLatestResult(ConfigTask configTask, boolean isEnd) {
        String devilerStatus = "Failed";
        String configtatus = "End";
        if (!isEnd) {
            devilerStatus = ConfigTaskUtils.transformDevilerStatus(configTask, configTask.getConfigType());
            configtatus = "Waiting";
            // Example: an immediate Backup that is not ending gives Delivering and Doing, while a
            // dated Restore gives "Waiting for restore: T" and Waiting.
            if ("Delivering".equals(devilerStatus)) {
                configtatus = "Doing";
            }
        }

        List<String> deviceIds = configTask.getDevices().stream().map(e -> e.getId()).collect(Collectors.toList());
        List<Device> devices = deviceDBService.queryIn(deviceIds,
            new String[] {"backupStatus", "latestBackupResult", "restoreStatus",
                "latestRestoreResult", "upgradeStatus", "latestUpgradeResult"});

        String configType = configTask.getConfigType();
        for (Device device : devices) {
            if ("Backup".equals(configType)) {
                device.setLatestBackupResult(devilerStatus);
                device.setBackupStatus(configtatus);
            }
            if ("Restore".equals(configType)) {
                device.setLatestRestoreResult(devilerStatus);
                device.setRestoreStatus(configtatus);
            }
            if ("Firmware Upgrade".equals(configType)) {
                device.setLatestUpgradeResult(devilerStatus);
                device.setUpgradeStatus(configtatus);
            }
            device.setUpdateTime(new Date());
        }

        deviceDBService.updateDevices(devices,
            new String[] {"backupStatus", "latestBackupResult", "restoreStatus",
                "latestRestoreResult", "upgradeStatus", "latestUpgradeResult"});
    }

    /**
     * Batch form used for per-device subtasks. The first task alone decides the status pair for
     * all, so the list must not be empty and all its tasks must share config type and timing. Each
     * task's first device is looked up in deviceMap, whose Device objects are changed in place; a
     * task whose device is missing is skipped. Only the one type's fields and updateTime are
     * saved, and nothing is written for other config types.
     */
    public static void updateDeviceLatestResults(List<ConfigTask> configTasks, Map<String, Device> deviceMap,
                                                 boolean isEnd) {
        String devilerStatus = "Failed";
        String configtatus = "End";
        ConfigTask configTask = configTasks.get(0);
        if (!isEnd) {
            devilerStatus = ConfigTaskUtils.transformDevilerStatus(configTask, configTask.getConfigType());
            configtatus = "Waiting";
            if ("Delivering".equals(devilerStatus)) {
                configtatus = "Doing";
            }
        }

        String configType = configTask.getConfigType();
        Date date = new Date();
        List<Device> deviceList = Lists.newArrayList();
        for (ConfigTask configTask1 : configTasks) {
            String deviceId = (configTask1.getDevices().get(0)).getId();
            Device device = deviceMap.get(deviceId);
            if (device == null) {
                continue;
            }

            if ("Backup".equals(configType)) {
                device.setLatestBackupResult(devilerStatus);
                device.setBackupStatus(configtatus);
            }
            if ("Restore".equals(configType)) {
                device.setLatestRestoreResult(devilerStatus);
                device.setRestoreStatus(configtatus);
            }
            if ("Firmware Upgrade".equals(configType)) {
                device.setLatestUpgradeResult(devilerStatus);
                device.setUpgradeStatus(configtatus);
            }
            device.setUpdateTime(date);
            deviceList.add(device);
        }

        if ("Backup".equals(configType)) {
            deviceDBService.updateDevices(deviceList,
                new String[] {"backupStatus", "latestBackupResult", "updateTime"});
        }
        if ("Restore".equals(configType)) {
            deviceDBService.updateDevices(deviceList,
                new String[] {"restoreStatus", "latestRestoreResult", "updateTime"});
        }
        if ("Firmware Upgrade".equals(configType)) {
            deviceDBService.updateDevices(deviceList,
                new String[] {"upgradeStatus", "latestUpgradeResult", "updateTime"});
        }

    }

    /**
     * Splits a multi-device task into one ConfigTask per device. A device's existing task of the
     * same config type is reused; otherwise a new task is created. Times are calculated once on
     * this master task and copied into every subtask. Devices are handled in chunks of 500 keyed
     * by device id, so a repeated id keeps only its last ConfigDevice. Example: 1,200 devices are
     * saved in chunks of 500, 500 and 200.
     */
    public static void saveMultipleSubtasks(ConfigTask configTask, String configType,
                                            String function, Map<String, Device> deviceMap) throws Exception {
        configTask.setConfigType(configType);
        calculateNextExecuteTime(configTask);
        Map<String, Object> inputMap = Maps.newHashMap();
        inputMap.put("configTypes", Lists.newArrayList(configType));

        configTask.setConfigType(configType);
        configTask.setFunction(function);

        // The page size is the whole device count, so one page holds every existing task of a
        // chunk. inputMap is reused across chunks, and relationDeviceIds is replaced each time.
        inputMap.put("pageNo", 1);
        inputMap.put("pageSize", configTask.getDevices().size());
        Map<String, ConfigDevice> configDeviceMap = Maps.newHashMap();
        for (ConfigDevice configDevice : configTask.getDevices()) {
            configDeviceMap.put(configDevice.getId(), configDevice);
            if (configDeviceMap.size() >= 500) {
                batchSaveOrUpdateMultipleSubtasks(inputMap, configDeviceMap, configTask, deviceMap);
                configDeviceMap.clear();
            }
        }

        // Flushes the last partial chunk. With exactly 1,000 devices the map is already empty
        // here, and the call returns at once.
        batchSaveOrUpdateMultipleSubtasks(inputMap, configDeviceMap, configTask, deviceMap);
    }

    /**
     * Handles one chunk: existing tasks found for these devices are updated, and the remaining
     * devices get new tasks. Each existing task is assumed to hold one device, which is replaced
     * by the request's ConfigDevice; that device is then removed from the chunk, so no new task is
     * created for it. Existing records are updated before device statuses and file links. For new
     * tasks, device statuses are set before the save.
     */
    private static void batchSaveOrUpdateMultipleSubtasks(Map<String, Object> inputMap,
                                                          Map<String, ConfigDevice> configDeviceMap,
                                                          ConfigTask configTask, Map<String, Device> deviceMap)
            throws Exception {
        if (Utils.isEmpty(configDeviceMap)) {
            return;
        }

        String configType = configTask.getConfigType();
        String function = configTask.getFunction();

        inputMap.put("relationDeviceIds", configDeviceMap.keySet());
        List<ConfigTask> list = configTaskDBService.pageConfigTasks(inputMap, new String[] {"devices",
            "recurrent", "immediatelyExecute", "specificDate", "scheduleId", "scheduleTaskInfoId",
            "generatedAlarm", "status"});
        List<ConfigTask> dbTasks = Lists.newArrayList();
        List<String> deviceIds = Lists.newArrayList();
        if (!Utils.isEmpty(list)) {
            Set<String> fileIds = Sets.newHashSet();
            for (ConfigTask dbTask : list) {
                String deviceId = (dbTask.getDevices().get(0)).getId();
                ConfigDevice device = configDeviceMap.get(deviceId);
                // Replaces the stored device with the request's ConfigDevice, so the update
                // carries the request's device settings.
                dbTask.setDevices(Lists.newArrayList(device));

                if (!fileIds.contains(device.getMaintenanceFileId())) {
                    fileIds.add(device.getMaintenanceFileId());
                }

                device.setConfigTaskId(dbTask.getConfigTaskId());
                configDeviceMap.remove(deviceId);
                dbTasks.add(dbTask);
                deviceIds.add(deviceId);
            }
        }

        if (!Utils.isEmpty(dbTasks)) {
            updateDBConfigTasks(configTask, deviceMap, dbTasks);
            updateDeviceLatestResults(dbTasks, deviceMap, false);
            updateMaintenanceFileStatus(dbTasks);
            dbTasks.clear();
            deviceIds.clear();
        }

        for (ConfigDevice device : configDeviceMap.values()) {
            ConfigTask newTask = new ConfigTask();
            // Spring's BeanUtils copies property references, so the master's list fields are
            // shared until initConfigTask or setDevices replaces them.
            BeanUtils.copyProperties(configTask, newTask);
            newTask.setDevices(Lists.newArrayList(device));
            // initConfigTask assigns the new task id, which is then written into the device, so
            // the device and its task point at each other.
            initConfigTask(newTask, configType, function, deviceMap);
            (newTask.getDevices().get(0)).setConfigTaskId(newTask.getConfigTaskId());
            device.setConfigTaskId(newTask.getConfigTaskId());
            dbTasks.add(newTask);
            deviceIds.add(device.getId());
        }

        if (!Utils.isEmpty(dbTasks)) {
            updateDeviceLatestResults(dbTasks, deviceMap, false);
            configTaskDBService.saveConfigTasks(dbTasks);
            updateMaintenanceFileStatus(dbTasks);
        }
    }

    /**
     * Applies the master task's settings to existing per-device tasks and saves them with field
     * lists that depend on whether their timing changed. A task counts as unchanged when its
     * status is "1" and its recurrence, immediate flag, schedule id, specific date and schedule
     * record id all equal the master's. Unchanged tasks go to the type-specific lists; all others
     * go to configTaskIdList2. Backup tasks with both alarm flags off go to backupTaskIds, and the
     * rest go to backupTaskIds2.
     */
    private static void updateDBConfigTasks(ConfigTask masterConfigTask,
                                            Map<String, Device> deviceMap,
                                            List<ConfigTask> dbConfigTasks) throws Exception {
        List<String> ids = Lists.newArrayList();

        // Backup
        List<String> backupTaskIds = Lists.newArrayList();
        List<String> backupTaskIds2 = Lists.newArrayList();

        List<String> configTaskIdList = Lists.newArrayList();
        List<String> configTaskIdList2 = Lists.newArrayList();
        for (ConfigTask dbConfigTask : dbConfigTasks) {
            if ("1".equals(dbConfigTask.getStatus())
                && dbConfigTask.isRecurrent() == masterConfigTask.isRecurrent()
                && dbConfigTask.isImmediatelyExecute() == masterConfigTask.isImmediatelyExecute()
                && ((dbConfigTask.getScheduleId() == null && masterConfigTask.getScheduleId() == null)
                || dbConfigTask.getScheduleId().equals(masterConfigTask.getScheduleId()))
                && ((dbConfigTask.getSpecificDate() == null && masterConfigTask.getSpecificDate() == null)
                || dbConfigTask.getSpecificDate().equals(masterConfigTask.getSpecificDate()))
                && ((dbConfigTask.getScheduleTaskInfoId() == null
                && masterConfigTask.getScheduleTaskInfoId() == null)
                || dbConfigTask.getScheduleTaskInfoId().equals(masterConfigTask.getScheduleTaskInfoId()))) {
                if (!"Backup".equals(masterConfigTask.getConfigType())) {
                    configTaskIdList.add(dbConfigTask.getConfigTaskId());
                } else if (!masterConfigTask.isGeneratedAlarm() && !dbConfigTask.isGeneratedAlarm()) {
                    backupTaskIds.add(dbConfigTask.getConfigTaskId());
                } else {
                    backupTaskIds2.add(dbConfigTask.getConfigTaskId());
                }
            } else {
                configTaskIdList2.add(dbConfigTask.getConfigTaskId());
            }
            // The master's settings are copied onto every task, whichever list it went to; the
            // lists only decide which fields are saved.
            dbConfigTask.setCreateUserId(masterConfigTask.getCreateUserId());
            dbConfigTask.setCreateUserName(masterConfigTask.getCreateUserName());
            dbConfigTask.setConfigType(masterConfigTask.getConfigType());
            dbConfigTask.setUserRoleLevel(masterConfigTask.getUserRoleLevel());
            dbConfigTask.setRecurrent(masterConfigTask.isRecurrent());
            dbConfigTask.setImmediatelyExecute(masterConfigTask.isImmediatelyExecute());
            dbConfigTask.setSpecificDate(masterConfigTask.getSpecificDate());
            dbConfigTask.setScheduleId(masterConfigTask.getScheduleId());
            dbConfigTask.setUpdateTime(new Date());
            dbConfigTask.setFunction(masterConfigTask.getFunction());
            dbConfigTask.setRebootType(masterConfigTask.getRebootType());
            dbConfigTask.setGeneratedAlarm(masterConfigTask.isGeneratedAlarm());
            dbConfigTask.setAlarmLevel(masterConfigTask.getAlarmLevel());
            // Histories restart empty. Quick and Advanced Config tasks then get a single "Task
            // Modified" entry credited to the master's creator.
            dbConfigTask.setTaskHistories(Lists.newArrayList());

            if ("Quick Config".equals(dbConfigTask.getConfigType())
                || "Advanced Config".equals(dbConfigTask.getConfigType())) {
                TaskHistory modifyHistory = new TaskHistory();
                modifyHistory.setDate(new Date());
                modifyHistory.setAction("Task Modified");
                modifyHistory.setDescription(
                    masterConfigTask.getCreateUserName() + " modified the task settings");

                List<TaskHistory> taskHistories = dbConfigTask.getTaskHistories();
                taskHistories.add(modifyHistory);
                dbConfigTask.setTaskHistories(taskHistories);
            }

            dbConfigTask.setExecuteTime(masterConfigTask.getExecuteTime());
            dbConfigTask.setExecuteDate(Utils.convertString2Date(masterConfigTask.getExecuteTime()));
            dbConfigTask.setStartTime(masterConfigTask.getStartTime());
            dbConfigTask.setNextExecuteTime(masterConfigTask.getNextExecuteTime());
            dbConfigTask.setCheckRestore(masterConfigTask.isCheckRestore());
            dbConfigTask.setCheckRestoreTime(masterConfigTask.getCheckRestoreTime());

            // The old schedule record is deleted first. The task's record id is cleared only for
            // an immediate one-off task; dated or scheduled tasks get a new record and id just
            // below.
            if (!Utils.isEmpty(dbConfigTask.getScheduleTaskInfoId())) {
                scheduleTaskDBService.deleteScheduleTask(dbConfigTask.getScheduleTaskInfoId());
            }
            if (!dbConfigTask.isRecurrent() && dbConfigTask.isImmediatelyExecute()) {
                dbConfigTask.setScheduleTaskInfoId(null);
            }
            if ((!dbConfigTask.isRecurrent() && dbConfigTask.getSpecificDate() != null)
                || (dbConfigTask.isRecurrent() && dbConfigTask.getScheduleId() != null)) {
                // sysName is filled from deviceMap only so that recordScheduleTaskInfo can build
                // its business name, then reset to null before the device is saved. deviceMap must
                // contain the device.
                String deviceId = dbConfigTask.getDevices().get(0).getId();
                dbConfigTask.getDevices().get(0).setSysName(deviceMap.get(deviceId).getSysName());
                recordScheduleTaskInfo(dbConfigTask, dbConfigTask.getConfigType());
                dbConfigTask.getDevices().get(0).setSysName(null);
            }

            ids.add(dbConfigTask.getConfigTaskId());
        }

        // The first task's timing decides the status for all of them, since every task now holds
        // the master's settings.
        String devilerStatus = ConfigTaskUtils.transformDevilerStatus(dbConfigTasks.get(0),
            masterConfigTask.getConfigType());
        List<String> popResultTasks = Lists.newArrayList();
        if ((!masterConfigTask.isRecurrent() && masterConfigTask.isImmediatelyExecute())
            || !"Delivering".equals(devilerStatus)) {
            popResultTasks = updateDeviceConfigResults(dbConfigTasks, deviceMap, devilerStatus);
        }

        List<ConfigTask> list = null;
        // For config types other than Backup, Restore and Firmware Upgrade, tasks in
        // configTaskIdList get no field update here; only the result calls at the end touch them.
        if ("Backup".equals(masterConfigTask.getConfigType())) {
            list = getConfigTaskList(backupTaskIds, dbConfigTasks);
            configTaskDBService.updateConfigTasks(list,
                new String[] {"startTime", "status", "executeTime", "executeDate", "nextExecuteTime",
                    "latestResult", "updateTime", "createUserId"});

            list = getConfigTaskList(backupTaskIds2, dbConfigTasks);
            configTaskDBService.updateConfigTasks(list,
                new String[] {"devices", "startTime", "status", "executeTime", "executeDate",
                    "nextExecuteTime", "latestResult", "updateTime", "generatedAlarm",
                    "alarmLevel", "checkRestore", "createUserId"});
        } else if ("Restore".equals(masterConfigTask.getConfigType())) {
            list = getConfigTaskList(configTaskIdList, dbConfigTasks);
            configTaskDBService.updateConfigTasks(list,
                new String[] {"devices", "startTime", "status", "executeTime", "executeDate",
                    "nextExecuteTime", "latestResult", "updateTime", "createUserId"});
        } else if ("Firmware Upgrade".equals(masterConfigTask.getConfigType())) {
            list = getConfigTaskList(configTaskIdList, dbConfigTasks);
            configTaskDBService.updateConfigTasks(list,
                new String[] {"devices", "startTime", "status", "executeTime", "executeDate",
                    "nextExecuteTime", "latestResult", "updateTime", "rebootType", "createUserId"});
        }

        // Tasks whose timing changed are saved with the full field list, whatever their config
        // type.
        list = getConfigTaskList(configTaskIdList2, dbConfigTasks);
        configTaskDBService.updateConfigTasks(list, new String[] {
            "devices", "startTime", "status", "executeTime", "executeDate", "nextExecuteTime",
            "latestResult", "updateTime", "recurrent", "immediatelyExecute",
            "specificDate", "scheduleId", "scheduleTaskInfoId", "rebootType", "generatedAlarm",
            "alarmLevel", "checkRestore", "createUserId"});

        // Tasks whose last result updateDeviceConfigResults rewrote in memory go to
        // popLastResultTasks. This happens before addToSetConfigTasks runs for every task with its
        // current allConfigResults.
        configTaskDBService.popLastResultTasks(getConfigTaskList(popResultTasks, dbConfigTasks));
        configTaskDBService.addToSetConfigTasks(dbConfigTasks, new String[] {"allConfigResults"});
    }

    /**
     * Returns the tasks for the given ids, in id order. An empty id list gives a new empty list.
     * When the id count equals the task count, the input list itself is returned, which fits here
     * because the ids come from dbConfigTasks without repeats. An id missing from the list adds a
     * null.
     */
    private static List<ConfigTask> getConfigTaskList(List<String> backupTaskIds,
                                                      List<ConfigTask> dbConfigTasks) {
        if (Utils.isEmpty(backupTaskIds)) {
            return Lists.newArrayList();
        }

        if (backupTaskIds.size() == dbConfigTasks.size()) {
            return dbConfigTasks;
        }

        Map<String, ConfigTask> taskMap = Maps.newHashMap();
        for (ConfigTask task : dbConfigTasks) {
            taskMap.put(task.getConfigTaskId(), task);
        }

        List<ConfigTask> results = Lists.newArrayList();
        for (String id : backupTaskIds) {
            results.add(taskMap.get(id));
        }
        return results;
    }

    /**
     * Builds one new single-device execution result per task and decides whether it is added or
     * replaces the last stored entry. Every task gets the execute time taken from the first task's
     * nextExecuteTime. If the device's status for the job type is "Waiting" or "Waiting Reboot",
     * the last entry is overwritten (or a first one is created) and the task id is returned.
     * Otherwise the task's results become a list holding only the new entry. Each task's status is
     * reset to "1".
     */
    private static List<String> updateDeviceConfigResults(List<ConfigTask> dbConfigTasks,
                                                          Map<String, Device> deviceMap,
                                                          String devilerStatus) {
        List<String> list = Lists.newArrayList();
        String excuateTime = null;
        for (ConfigTask dbConfigTask : dbConfigTasks) {
            String configType = dbConfigTask.getConfigType();
            String deviceId = dbConfigTask.getDevices().get(0).getId();
            Device deviceDB = deviceMap.get(deviceId);

            if (excuateTime == null) {
                excuateTime = Utils.convertDate2String(dbConfigTask.getNextExecuteTime());
            }
            ConfigDevice device = dbConfigTask.getDevices().get(0);
            DeviceConfigResult deviceConfigResult = new DeviceConfigResult();
            deviceConfigResult.setDeviceId(device.getId());
            deviceConfigResult.setExecuteTime(excuateTime);
            deviceConfigResult.setDeliverStatus(devilerStatus);
            deviceConfigResult.setFileName(device.getFileName());

            if ("Backup".equals(configType)) {
                deviceConfigResult.setFileName(null);
            }
            if ("Firmware Upgrade".equals(configType)
                && deviceDB != null && deviceDB.getExtInfo() != null) {
                deviceConfigResult.setPreviousFwVersion(deviceDB.getExtInfo().getFwVersion());
            }

            List<DeviceConfigResult> configResults = Lists.newArrayList();
            configResults.add(deviceConfigResult);

            SingleExecutionConfigResult singleExecutionConfigResult = new SingleExecutionConfigResult();
            singleExecutionConfigResult.setExecuteTime(excuateTime);
            singleExecutionConfigResult.setDeliverStatus(devilerStatus);
            singleExecutionConfigResult.setConfigResults(configResults);

            // Starts from a fresh list every time; the stored results are not copied into it.
            List<SingleExecutionConfigResult> allConfigResults = null;
            if (Utils.isEmpty(allConfigResults)) {
                allConfigResults = Lists.newArrayList();
            }

            dbConfigTask.setStatus("1");
            dbConfigTask.setLatestResult(devilerStatus);

            // For Backup, Restore and Firmware Upgrade the device must be in deviceMap. Other
            // types leave the status empty, so their result is always added.
            String resultStatus = "";
            if ("Backup".equals(configType)) {
                resultStatus = deviceDB.getBackupStatus();
            } else if ("Restore".equals(configType)) {
                resultStatus = deviceDB.getRestoreStatus();
            } else if ("Firmware Upgrade".equals(configType)) {
                resultStatus = deviceDB.getUpgradeStatus();
            }
            boolean isAddResult = true;
            if ("Waiting".equals(resultStatus)
                || "Waiting Reboot".equals(resultStatus)) {
                isAddResult = false;
            }

            if (isAddResult) {
                allConfigResults.add(singleExecutionConfigResult);
                dbConfigTask.setAllConfigResults(allConfigResults);
            } else if (Utils.isEmpty(dbConfigTask.getAllConfigResults())) {
                allConfigResults.add(singleExecutionConfigResult);
                dbConfigTask.setAllConfigResults(allConfigResults);
                list.add(dbConfigTask.getConfigTaskId());
            } else {
                // The loop body runs once, for the last index. Example: with three stored entries,
                // entry 2 takes the new status, time and device result.
                int size = dbConfigTask.getAllConfigResults().size();
                for (int i = size - 1; i < size; i++) {
                    SingleExecutionConfigResult dbConfigResults = dbConfigTask.getAllConfigResults().get(i);
                    dbConfigResults.setDeliverStatus(singleExecutionConfigResult.getDeliverStatus());
                    dbConfigResults.setExecuteTime(singleExecutionConfigResult.getExecuteTime());
                    dbConfigResults.setConfigResults(configResults);
                }
                list.add(dbConfigTask.getConfigTaskId());
            }
        }
        return list;
    }

    /**
     * Returns "Delivering" unless the task is recurrent or deferred and its type is Firmware
     * Upgrade, Backup or Restore. In that case it returns "Waiting for upgrade", "Waiting for
     * backup" or "Waiting for restore", then ": " and the formatted nextExecuteTime. Example: a
     * recurrent Restore with no next time yields "Waiting for restore: " with nothing after the
     * colon. transformMessage and msg2CodeMap match these exact phrases, so the wording must stay
     * aligned in all three places.
     */
    public static String transformDevilerStatus(ConfigTask dbConfigTask, String configType) {
        String devilerStatus = "Delivering";

        if ((dbConfigTask.isRecurrent()
            || !dbConfigTask.isImmediatelyExecute())
            && ("Firmware Upgrade".equals(configType)
            || "Backup".equals(configType)
            || "Restore".equals(configType))) {
            String time = "";
            if (dbConfigTask.getNextExecuteTime() != null) {
                Date executeTime = dbConfigTask.getNextExecuteTime();
                time = Utils.convertDate2String(executeTime);
            }
            if ("Firmware Upgrade".equals(configType)) {
                devilerStatus = "Waiting for upgrade: " + time;
            } else if ("Backup".equals(configType)) {
                devilerStatus = "Waiting for backup: " + time;
            } else if ("Restore".equals(configType)) {
                devilerStatus = "Waiting for restore: " + time;
            }
        }

        return devilerStatus;
    }

    /**
     * Fills start and next times, and for some types the execute time, according to the task's
     * timing mode. An immediate one-off task gets the current time in all four fields. A dated
     * one-off task uses the specific date, and a recurrent task uses the next run from now that
     * ScheduleUtils computes. In both of these, executeTime and executeDate are set only for
     * Backup, Restore and Firmware Upgrade. In every other case the fields keep their values.
     */
    public static void calculateNextExecuteTime(ConfigTask newConfigTask) throws Exception {
        if (!newConfigTask.isRecurrent() && newConfigTask.isImmediatelyExecute()) {
            Date date = new Date();
            String executeTime = Utils.convertDate2String(date);
            newConfigTask.setExecuteTime(executeTime);
            newConfigTask.setExecuteDate(date);
            newConfigTask.setStartTime(date);
            newConfigTask.setNextExecuteTime(date);
            return;
        }

        List<String> specialConfigTypes = Lists.newArrayList();
        specialConfigTypes.add("Backup");
        specialConfigTypes.add("Restore");
        specialConfigTypes.add("Firmware Upgrade");

        String configType = newConfigTask.getConfigType();
        if (!newConfigTask.isRecurrent() && newConfigTask.getSpecificDate() != null) {
            newConfigTask.setStartTime(newConfigTask.getSpecificDate());
            if (specialConfigTypes.contains(configType)) {
                newConfigTask.setExecuteTime(Utils.convertDate2String(newConfigTask.getSpecificDate()));
                newConfigTask.setExecuteDate(newConfigTask.getSpecificDate());
            }
            newConfigTask.setNextExecuteTime(newConfigTask.getSpecificDate());
        } else if (newConfigTask.isRecurrent() && !Utils.isEmpty(newConfigTask.getScheduleId())) {
            // get next execute time
            Schedule schedule = scheduleService.queryById(newConfigTask.getScheduleId());
            if (schedule != null) {
                Result<Date> result = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
                if (result.isSuccess()) {
                    newConfigTask.setNextExecuteTime(result.getValue());
                    newConfigTask.setStartTime(result.getValue());
                    if (specialConfigTypes.contains(configType)) {
                        newConfigTask.setExecuteTime(Utils.convertDate2String(result.getValue()));
                        newConfigTask.setExecuteDate(result.getValue());
                    }
                } else {
                    log.warn("schedule:{} has not next exeuteTime,errorMsg:{}", newConfigTask.getScheduleId(),
                        result.getMsg());
                }
            }
        }
    }

    /**
     * Lists the current Advanced Config tasks that use the given profile and have status "1" or
     * "2", loading only their histories. It counts first and returns an empty list for zero, then
     * fetches every match in one page whose size is the count cast to int. A blank profile id
     * returns an empty list without any query.
     */
    public static List<ConfigTask> queryProfileRelationalCurrentTasks(String profileId) {
        if (Utils.isEmpty(profileId)) {
            return Lists.newArrayList();
        }

        Map<String, Object> inputMap = Maps.newHashMap();
        inputMap.put("configTypes", Lists.newArrayList("Advanced Config"));
        inputMap.put("configContentId", profileId);
        List<String> statuses = Lists.newArrayList();
        statuses.add("1");
        statuses.add("2");
        inputMap.put("status", statuses);

        long total = configTaskDBService.countConfigTasks(inputMap);
        if (total == 0) {
            return Lists.newArrayList();
        }

        inputMap.put("pageNo", 1);
        inputMap.put("pageSize", (int) total);
        return configTaskDBService.pageConfigTasks(inputMap, new String[] {"taskHistories"});
    }

    /**
     * Builds a map from file id to task ids for current Backup, Restore and Firmware Upgrade
     * tasks, reading only each task's first device. Tasks with no devices or no file id are
     * skipped, and a file used by several tasks collects all their ids. The result is a new map,
     * empty when no task qualifies.
     */
    public static Map<String, Set<String>> collectFileRelationTask() {
        Map<String, Set<String>> fileOfTaskIdMap = Maps.newHashMap();
        List<String> configTypes = Lists.newArrayList();
        configTypes.add("Backup");
        configTypes.add("Restore");
        configTypes.add("Firmware Upgrade");

        List<ConfigTask> tasks = configTaskDBService.queryCurrentTaskByConfigTypes(configTypes, new String[] {
            "configType", "devices.maintenanceFileId"
        });

        if (Utils.isEmpty(tasks)) {
            return fileOfTaskIdMap;
        }

        for (ConfigTask task : tasks) {
            if (Utils.isEmpty(task.getDevices())) {
                continue;
            }
            String fileId = task.getDevices().get(0).getMaintenanceFileId();
            if (Utils.isEmpty(fileId)) {
                continue;
            }

            Set<String> taskIds = fileOfTaskIdMap.get(fileId);
            if (Utils.isEmpty(taskIds)) {
                taskIds = Sets.newHashSet();
            }
            taskIds.add(task.getConfigTaskId());
            fileOfTaskIdMap.put(fileId, taskIds);
        }

        return fileOfTaskIdMap;
    }

    /**
     * Links tasks to the maintenance files they use and marks those files "Using". Restore and
     * Firmware Upgrade tasks count, and Backup tasks count only when checkRestore is set; every
     * device with a file id contributes. Task ids are added to each file's relationalTaskIds set,
     * so repeated calls do not duplicate them. Example: tasks A and B both using file F leave F
     * related to {A, B} and marked Using.
     */
    public static void updateMaintenanceFileStatus(List<ConfigTask> taskList) {
        Set<String> fileIds = Sets.newHashSet();
        Map<String, List<String>> fileOfTaskMap = Maps.newHashMap();

        for (ConfigTask configTask : taskList) {
            String configType = configTask.getConfigType();
            if (!"Restore".equals(configType)
                && !("Backup".equals(configType) && configTask.isCheckRestore())
                && !"Firmware Upgrade".equals(configType)) {
                continue;
            }

            for (ConfigDevice device : configTask.getDevices()) {
                if (Utils.isEmpty(device.getMaintenanceFileId())) {
                    continue;
                }
                fileIds.add(device.getMaintenanceFileId());

                List<String> taskIds = fileOfTaskMap.get(device.getMaintenanceFileId());
                if (Utils.isEmpty(taskIds)) {
                    taskIds = Lists.newArrayList();
                }
                taskIds.add(configTask.getConfigTaskId());
                fileOfTaskMap.put(device.getMaintenanceFileId(), taskIds);
            }
        }

        if (Utils.isEmpty(fileIds)) {
            return;
        }

        List<MaintenanceFile> files = maintenanceDBService.queryMaintenanceFileByIds(Lists.newArrayList(fileIds),
            new String[] {"relationalTaskIds", "usedStatus", "updateTime"});

        Date date = new Date();
        for (MaintenanceFile file : files) {
            if (fileOfTaskMap.containsKey(file.getId())) {
                if (Utils.isEmpty(file.getRelationalTaskIds())) {
                    file.setRelationalTaskIds(Sets.newHashSet());
                }
                file.getRelationalTaskIds().addAll(fileOfTaskMap.get(file.getId()));
            }
            file.setUsedStatus("Using");
            file.setUpdateTime(date);
        }

        maintenanceDBService.updateMaintenanceFiles(files,
            new String[] {"relationalTaskIds", "usedStatus", "updateTime"});
    }

    /**
     * Counterpart for finished tasks: only tasks with status "3" and type Backup, Restore or
     * Firmware Upgrade release their files, and Backup does so here regardless of checkRestore.
     * Their ids are removed from each file's relationalTaskIds, and a file becomes "Not used" only
     * when none remain. Example: with F related to {A, B}, releasing A leaves {B} and F keeps its
     * status. Releasing B later empties the set and sets Not used.
     */
    public static void releaseMaintanceFileStatus(List<ConfigTask> configTasks) {
        Set<String> fileIds = Sets.newHashSet();
        Map<String, List<String>> fileOfTaskMap = Maps.newHashMap();
        for (ConfigTask configTask : configTasks) {
            if (!"3".equals(configTask.getStatus())) {
                continue;
            }
            String configType = configTask.getConfigType();
            if (!"Restore".equals(configType)
                && !"Backup".equals(configType)
                && !"Firmware Upgrade".equals(configType)) {
                continue;
            }

            for (ConfigDevice device : configTask.getDevices()) {
                if (Utils.isEmpty(device.getMaintenanceFileId())) {
                    continue;
                }
                fileIds.add(device.getMaintenanceFileId());

                List<String> taskIds = fileOfTaskMap.get(device.getMaintenanceFileId());
                if (Utils.isEmpty(taskIds)) {
                    taskIds = Lists.newArrayList();
                }
                taskIds.add(configTask.getConfigTaskId());
                fileOfTaskMap.put(device.getMaintenanceFileId(), taskIds);
            }
        }

        if (Utils.isEmpty(fileIds)) {
            return;
        }

        Date date = new Date();
        List<MaintenanceFile> files = maintenanceDBService.queryMaintenanceFileByIds(Lists.newArrayList(fileIds),
            new String[] {"relationalTaskIds", "usedStatus", "updateTime"});
        for (MaintenanceFile file : files) {
            if (!CollectionUtils.isEmpty(file.getRelationalTaskIds())) {
                if (fileOfTaskMap.containsKey(file.getId())) {
                    for (String taskId : fileOfTaskMap.get(file.getId())) {
                        file.getRelationalTaskIds().remove(taskId);
                    }
                }
            }
            // A file that had no related tasks to begin with is also marked Not used.
            if (CollectionUtils.isEmpty(file.getRelationalTaskIds())) {
                file.setUsedStatus("Not used");
            }
            file.setUpdateTime(date);
        }

        maintenanceDBService.updateMaintenanceFiles(files,
            new String[] {"relationalTaskIds", "usedStatus", "updateTime"});
    }

    /**
     * Display labels per category for item keys. "port" appears under both Telnet and HTTP with
     * the same label, each in its own inner map.
     */
    private void initTrasnformItemNameMap() {
        Map<String, String> keyValueMaps = Maps.newHashMap();
        keyValueMaps.put("rmon", "RMON");
        displayNameMap.put("RMON", keyValueMaps);

        Map<String, String> keyValueMaps2 = Maps.newHashMap();
        keyValueMaps2.put("spanningTree", "Spanning Tree");
        displayNameMap.put("STP", keyValueMaps2);

        Map<String, String> keyValueMaps3 = Maps.newHashMap();
        keyValueMaps3.put("telnetStatus", "Telnet Status");
        keyValueMaps3.put("port", "Port");
        displayNameMap.put("Telnet", keyValueMaps3);

        Map<String, String> keyValueMaps4 = Maps.newHashMap();
        keyValueMaps4.put("safeguardEngine", "Safeguard Engine Status");
        displayNameMap.put("Safeguard", keyValueMaps4);

        Map<String, String> keyValueMaps5 = Maps.newHashMap();
        keyValueMaps5.put("sshStatus", "SSH State");
        displayNameMap.put("SSH", keyValueMaps5);

        Map<String, String> keyValueMaps6 = Maps.newHashMap();
        keyValueMaps6.put("webStatus", "Web Status");
        keyValueMaps6.put("port", "Port");
        displayNameMap.put("HTTP", keyValueMaps6);

        Map<String, String> keyValueMaps8 = Maps.newHashMap();
        keyValueMaps8.put("lldpStatus", "LLDP Status");
        displayNameMap.put("LLDP", keyValueMaps8);

        Map<String, String> keyValueMaps9 = Maps.newHashMap();
        keyValueMaps9.put("httpsWebStatus", "HTTPS Web Status");
        displayNameMap.put("HTTPS", keyValueMaps9);
    }

    /**
     * Category ids returned by getCustomViewCategories, in insertion order.
     */
    private void initCustomViewCategories() {
        customViewCategories.add("DistributedTunneling");
        customViewCategories.add("APProfile");
        customViewCategories.add("RFManagement");
        customViewCategories.add("SNMPTrap");
        customViewCategories.add("WirelessGlobal");
        customViewCategories.add("Global");
        customViewCategories.add("WirelessSNMPTrap");
        customViewCategories.add("Networks");
        customViewCategories.add("sFlow");
        customViewCategories.add("v2_sflow");
        customViewCategories.add("Syslog");
        customViewCategories.add("Trap");
        customViewCategories.add("ModifyRadioSettings");
        customViewCategories.add("ManagedAccessPoint");
        customViewCategories.add("DhcpDynamicPoolConfiguration");
        customViewCategories.add("Multi-SSID");
        customViewCategories.add("SecurityConfiguration");
        customViewCategories.add("SystemConfiguration");
        customViewCategories.add("WirelessConfiguration");
        customViewCategories.add("WirelessMacAclSettings");
        customViewCategories.add("Wireless Schedule");
        customViewCategories.add("802.1QVLAN");
        customViewCategories.add("LACP");
        customViewCategories.add("LoopBackDetection");
        customViewCategories.add("MACNotification");
        customViewCategories.add("TimeAndSNTP");
        customViewCategories.add("PortSecurity");
        customViewCategories.add("DHCPServerScreening");
        customViewCategories.add("STPSettings");
        customViewCategories.add("SystemLogSettings");
        customViewCategories.add("802.1VProtocolVLAN");
        customViewCategories.add("MACVLAN");
        customViewCategories.add("SubnetVLAN");
        customViewCategories.add("VoiceVLAN");
        customViewCategories.add("Green");
        customViewCategories.add("UDPHelper");
        customViewCategories.add("VLANInterface");
        customViewCategories.add("RADIUS");
        customViewCategories.add("TACACS+");
        customViewCategories.add("TrustedHost");
    }

    /**
     * Category ids returned by getIngoreCategories, in insertion order and without deduplication.
     */
    private void initIngoreCategories() {
        ingoreCategories.add("Backup");
        ingoreCategories.add("Restore");
        ingoreCategories.add("v2_backup");
        ingoreCategories.add("v2_restore");
        ingoreCategories.add("FirmwareUpgrade");
        ingoreCategories.add("FwNextBootImg");
        ingoreCategories.add("v2_firmware_upgrade");
        ingoreCategories.add("v2_fw_next_boot_img");
        ingoreCategories.add("Save");
        ingoreCategories.add("v2_save");
        ingoreCategories.add("Reboot");
        ingoreCategories.add("v2_reboot");
        ingoreCategories.add("ApDiscoverIP");
        ingoreCategories.add("ApDiscoveryVlan");
        ingoreCategories.add("VaildAP");
        ingoreCategories.add("3184083c-4937-42b1-8294-7659802abcde");
        ingoreCategories.add("PortPoEInfo");
        ingoreCategories.add("ApProfileApply");
        ingoreCategories.add("Networks");
        ingoreCategories.add("3184083c-4937-42b1-8294-7659802abcde");
        ingoreCategories.add("v2_sflow");
    }

    /**
     * Keys are the exact English status strings the task flow stores, including the three waiting
     * phrases that transformMessage separates from their time suffix. Several texts share one
     * code; for example, both timeout texts map to common.timeout.error.
     */
    private void initMsg2CodeMap() {
        msg2CodeMap.put("Failed", "maintenance.task.failed");
        msg2CodeMap.put("Failed To Deliver", "maintenance.task.failed.deliver");
        msg2CodeMap.put("Delivering", "maintenance.task.delivering");
        msg2CodeMap.put("Done", "maintenance.task.done");
        msg2CodeMap.put("Delivered", "maintenance.task.delivered");
        msg2CodeMap.put("Partially Delivered", "maintenance.partially.delivered");
        msg2CodeMap.put("Partially Done", "maintenance.partially.done");

        msg2CodeMap.put("TFTP send file failed", "maintenance.tftp.send.failed");
        msg2CodeMap.put("TFTP receive file failed", "maintenance.tftp.receive.failed");
        msg2CodeMap.put("Device is not mananged", "device.not.managed");
        msg2CodeMap.put("Timeout to config device", "common.timeout.error");
        msg2CodeMap.put("Probe is not available", "maintenance.probe.not.available2");
        msg2CodeMap.put("Request timed out", "common.timeout.error");
        msg2CodeMap.put("Commit Failed", "maintenance.task.failed.deliver");
        msg2CodeMap.put("Upgrading: Sending firmware-file", "maintenance.upgrade.sending.file");
        msg2CodeMap.put("Restoring: Sending restore-file", "maintenance.restore.sending.file");
        msg2CodeMap.put("Upgrading: Waiting to reboot manually",
            "maintenance.upgrade.waiting.restart");
        msg2CodeMap.put("Backuping: Receiving backup-file",
            "maintenance.backup.receive.file");

        msg2CodeMap.put("Waiting for backup", "maintenance.waiting.backup");
        msg2CodeMap.put("Waiting for restore", "maintenance.waiting.restore");
        msg2CodeMap.put("Waiting for upgrade", "maintenance.waiting.upgrade");
        msg2CodeMap.put("Backup is canceled", "maintenance.backup.canceled");
        msg2CodeMap.put("Restore is canceled", "maintenance.restore.canceled");
        msg2CodeMap.put("Upgrade is canceled", "maintenance.upgrade.canceled");
    }

    /**
     * Puts a status entry stamped with the current time at the front, so the list is kept newest
     * first. A null list is replaced by a new one. Otherwise the caller's list is changed in place
     * and returned, so it must be modifiable.
     */
    public static List<JSONObject> addMessages(List<JSONObject> resultMessages,
                                               String currentStatus) {
        if (resultMessages == null) {
            resultMessages = new ArrayList<>();
        }

        JSONObject json = new JSONObject();
        json.put("dateTime", Utils.getCurrentTime());
        json.put("status", currentStatus);

        resultMessages.add(0, json);
        return resultMessages;
    }

    /**
     * Returns the shared static map itself, not a copy. Changes made through it affect every later
     * transformMessage call.
     */
    public static Map<String, String> getMsg2CodeMap() {
        return msg2CodeMap;
    }

    /**
     * Returns the shared static list itself; changes made by one caller are seen by all callers.
     */
    public static List<String> getIngoreCategories() {
        return ingoreCategories;
    }

    /**
     * Returns the shared static list itself; changes made by one caller are seen by all callers.
     */
    public static List<String> getCustomViewCategories() {
        return customViewCategories;
    }

    /**
     * Returns the shared nested map itself, including its inner maps; changes made by one caller
     * are seen by all callers.
     */
    public static Map<String, Map<String, String>> getDisplayNameMap() {
        return displayNameMap;
    }
}
