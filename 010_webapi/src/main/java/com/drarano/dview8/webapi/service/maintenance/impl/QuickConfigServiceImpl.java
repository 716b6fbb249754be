/*
 * Creates and updates quick-config tasks, which are device configuration tasks built around a
 * configuration category whose items carry user-chosen values. createQuickConfigTask validates the
 * input, compares the category with the stored one and gathers devices and templates keyed by
 * sysObjectId. It then builds a ConfigTask, saves a QuickConfig record and saves the task with
 * that record's id as its content id. For a non-recurrent task that runs immediately, it submits
 * one batch per probe and sysObjectId to the core server. updateQuickConfig replaces the stored
 * category, appends a history entry, rebuilds the task's function label and copies that label onto
 * a matching schedule entry if one exists; both public methods validate the category through
 * checkConfigCategory.
 */
package com.drarano.dview8.webapi.service.maintenance.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.model.maintenance.QuickConfig;
import com.drarano.dview8.common.model.maintenance.TaskHistory;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.QuickConfigDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.template.ConfigurationCategoryDBService;
import com.drarano.dview8.webapi.dto.input.maintenance.QuickConfigInDTO;
import com.drarano.dview8.webapi.service.maintenance.QuickConfigService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ConfigTaskUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Spring service whose user id, user, role level and write authority come from the inherited
 * AbstractAuthorityService getters.
 */
@Service
public class QuickConfigServiceImpl extends AbstractAuthorityService implements QuickConfigService {
    private static final Logger log = LoggerFactory.getLogger(QuickConfigServiceImpl.class);
    @Autowired
    private WebApiUtils webApiUtils;
    /**
     * Used only to resolve each device's network so devices can be grouped by the probe that owns
     * that network.
     */
    @Autowired
    private NetworkDBService dataServerNetworkService;
    @Autowired
    private QuickConfigDBService quickConfigDBService;
    @Autowired
    private ConfigTaskDBService configTaskDBService;
    @Autowired
    private ScheduleTaskDBService scheduleTaskDBService;
    /**
     * Resolves localized error text with the locale from LocaleContextHolder for the
     * ServiceExceptions thrown here.
     */
    @Autowired
    private MessageSource messageSource;
    @Autowired
    private SystemInfoConfig systemInfoConfig;
    /**
     * Source of the stored category that checkConfigCategory compares the caller's category
     * against.
     */
    @Autowired
    private ConfigurationCategoryDBService configurationCategoryDBService;

    /**
     * A failed DTO check comes back as an unsuccessful Result, while a null input or a bad
     * category raises ServiceException instead; on success the same Result from the check is
     * returned at the end.
     */
    @Override
    public Result<Void> createQuickConfigTask(QuickConfigInDTO input) throws Exception {
        // Runs before validation or any database access, so a visitor without access is stopped
        // first.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Result<Void> rs = checkQuickConfigTask(input);
        if (!rs.isSuccess()) {
            return rs;
        }

        Map<String, Device> deviceMap = Maps.newHashMap();
        Map<String, MaintenanceFile> fileMap = Maps.newHashMap();
        Map<String, Probe> networkIdOfProbeMap = Maps.newHashMap();
        // The three maps are filled in place; deviceMap drives template lookup and task
        // construction, and fileMap is passed on to the DTO transform.
        ConfigTaskUtils.collectDeviceMap(input.getTaskInfo().getDevices(), deviceMap, fileMap, networkIdOfProbeMap);

        //Collect templates by sysObjectId
        ConfigurationCategory configCategory = input.getConfigCategory();
        Result<Map<String, ConfigurationTemplate>> templateResult = null;
        // The returned map is keyed by sysObjectId and is used twice: to choose the protocol for
        // the whole task and to pick the template sent with each batch.
        templateResult = ConfigTaskUtils.collectConfigTemplate(new ArrayList<>(deviceMap.values()),
                configCategory.getConfigCategoryId());

        Map<String, ConfigurationTemplate> sysObjIdeOfTemps = templateResult.getValue();

        ConfigTask taskInfo = ConfigTaskUtils.transformTaskInDto(input.getTaskInfo(), deviceMap, fileMap);
        // The same literal is used by updateQuickConfig to find the schedule entry, so both must
        // stay identical.
        String configType = "Quick Config";
        String usrName = getUser() == null ? "" : getUser().getUserName();
        // The label defaults to the category id; the name replaces it only when the id parses as a
        // UUID, so an id that is not in UUID form is kept as the label.
        String function = input.getConfigCategory().getConfigCategoryId();
        try {
            UUID.fromString(function).toString();
            function = input.getConfigCategory().getConfigCategoryName();
        } catch (Exception e) {
            //not a UUID, keep the category id as function
        }

        // Adds an ON or OFF suffix from the first Enable/Disable item value.
        function = fillConfigFunction(input.getConfigCategory(), function);

        taskInfo.setCreateUserId(getUser() == null ? null : getUser().getUserId());
        taskInfo.setCreateUserName(usrName);
        taskInfo.setUserRoleLevel(getRoleLevel());
        // The protocol is chosen before the CLI check and task initialisation, which run with that
        // protocol already set on the task.
        setProtocolMethod(taskInfo, sysObjIdeOfTemps.values());
        ConfigTaskUtils.checkDeviceCliInfo(taskInfo, sysObjIdeOfTemps);
        ConfigTaskUtils.initConfigTask(taskInfo, configType, function, deviceMap);

        //save
        QuickConfig quickConfig = new QuickConfig();
        // The QuickConfig is saved first so that its generated id exists when it is stored as the
        // task's content id.
        quickConfig.setQuickConfigId(Utils.getUUID());
        quickConfig.setConfigTaskId(taskInfo.getConfigTaskId());
        Date now = new Date();
        quickConfig.setCreateTime(now);
        quickConfig.setUpdateTime(now);
        quickConfig.setConfigCategory(configCategory);
        quickConfigDBService.saveQuickConfig(quickConfig);

        //create quick-config add-task
        taskInfo.setConfigContentId(quickConfig.getQuickConfigId());
        configTaskDBService.saveConfigTask(taskInfo);

        // Recurrent or deferred tasks are only saved here, and nothing is submitted for them by
        // this method.
        if (!taskInfo.isRecurrent() && taskInfo.isImmediatelyExecute()) {
            Map<String, List<ConfigDevice>> probeOfDevicesMap = Maps.newHashMap();
            List<ConfigDevice> allDevices = taskInfo.getDevices();
            // Devices are grouped by probe id; a device whose network is not found is logged and
            // left out of every batch, although it stays in the saved task.
            for (ConfigDevice device : allDevices) {
                Network network = dataServerNetworkService.selectSimpleNetworkById(device.getNetworkId());
                if (network == null) {
                    log.error("Network:{} not found.", device.getNetworkId());
                    continue;
                }
                // Get-or-create on the list, so each probe id ends up with one list holding its
                // devices in task order.
                List<ConfigDevice> probeDevices = probeOfDevicesMap.get(network.getProbeId());
                if (probeDevices == null) {
                    probeDevices = Lists.newArrayList();
                    probeDevices.add(device);
                    probeOfDevicesMap.put(network.getProbeId(), probeDevices);
                } else {
                    probeDevices.add(device);
                }
            }

            // A single BatchConfig is reused; its devices and templates are overwritten before
            // each submission, so each call carries exactly one probe's devices of one
            // sysObjectId.
            BatchConfig batchConfig = new BatchConfig();
            batchConfig.setTaskType("add-quick-config");
            batchConfig.setConfigTaskId(taskInfo.getConfigTaskId());
            batchConfig.setConfigType("Quick Config");
            batchConfig.setExecuteTime(taskInfo.getExecuteTime());

            Set<String> probeIds = probeOfDevicesMap.keySet();
            for (String probeId : probeIds) {
                List<ConfigDevice> devices = probeOfDevicesMap.get(probeId);
                Map<String, List<ConfigDevice>> sysObjectIdOfDevices = ConfigTemplateUtils.collectSysObjectIdOfDevices(devices);
                Set<String> sysObjectIds = sysObjectIdOfDevices.keySet();
                for (String sysObjectId : sysObjectIds) {
                    batchConfig.setDevices(sysObjectIdOfDevices.get(sysObjectId));

                    //send config template to probe
                    ConfigurationTemplate template = sysObjIdeOfTemps.get(sysObjectId);
                    ConfigTemplateUtils.fillConfigCategoryItems(configCategory, template);
                    ConfigTemplateUtils.enhanceConfigTemplate(template);
                    batchConfig.setConfigTemplates(Lists.newArrayList(template));

                    // Each submission targets exactly one probe.
                    List<String> probeIdsTemp = Lists.newArrayList();
                    probeIdsTemp.add(probeId);
                    webApiUtils.submitTask2CoreServerPro(batchConfig, null, "add-quick-config", probeIdsTemp, null, null);
                }
            }
        }

        return rs;
    }

    /**
     * The first item whose value is exactly "Enable" or "Disable" decides the suffix, and later
     * items are ignored. For example, a label "X" with items valued "3", "Disable" and "Enable"
     * becomes "X OFF". With no items, or with no such value, the label is returned unchanged.
     */
    private String fillConfigFunction(ConfigurationCategory configCategory, String function) {
        if (Utils.isEmpty(configCategory.getConfigItems())) {
            return function;
        }
        for (ConfigItem configItem : configCategory.getConfigItems()) {
            if ("Enable".equals(configItem.getValue())) {
                function += " ON";
                return function;
            } else if ("Disable".equals(configItem.getValue())) {
                function += " OFF";
                return function;
            }
        }
        return function;
    }

    /**
     * Returns "CLI" if at least one template's method is "CLI", otherwise "SNMP", which is also
     * the result for an empty collection.
     */
    private void setProtocolMethod(ConfigTask taskInfo, Collection<ConfigurationTemplate> templates) {
        String protocolMethod = "SNMP";
        for (ConfigurationTemplate template : templates) {
            if ("CLI".equals(template.getMethod())) {
                protocolMethod = "CLI";
                break;
            }
        }
        taskInfo.setProtocolMethod(protocolMethod);
    }

    /**
     * Unlike create, a null input throws instead of returning a failed Result, and success is
     * always a fresh Utils.success(null).
     */
    @Override
    public Result<Void> updateQuickConfig(QuickConfigInDTO quickConfigDTO) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        if (quickConfigDTO == null) {
            log.error("Input QuickConfig is null.");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        // The category is fully checked, including against the stored one, before the quick config
        // is looked up, so invalid input never reaches the update.
        checkConfigCategory(quickConfigDTO.getConfigCategory());

        QuickConfig quickConfig = quickConfigDBService.queryQuickConfigById(quickConfigDTO.getQuickConfigId());
        if (quickConfig == null) {
            log.error("QuickConfig is not exist in db.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }

        // Both the quick config and the task it points to must exist; either one missing raises
        // DATA_MISSING.
        ConfigTask configTask = configTaskDBService.queryConfigTaskById(quickConfig.getConfigTaskId());
        if (configTask == null) {
            log.error("configTask is not exist in db.");
            String message = messageSource.getMessage("task.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "task.not.exist", null);
        }

        // The whole category is replaced, including its items and their values.
        quickConfig.setConfigCategory(quickConfigDTO.getConfigCategory());
        quickConfig.setUpdateTime(new Date());
        quickConfigDBService.updateQuickConfig(quickConfig);

        TaskHistory history = new TaskHistory();
        history.setDate(new Date());
        history.setAction("Task Modified");
        history.setDescription("The task configuration was modified");
        // The history entry is added to the loaded task and persisted by the updateConfigTask call
        // below, together with the new label.
        configTask.getTaskHistories().add(history);
        // The label is rebuilt from the task's current label, not from the category name or id, so
        // a name change on the category does not alter it.
        configTask.setFunction(fillConfigFunction(configTask, quickConfig));
        configTaskDBService.updateConfigTask(configTask);

        // The lookup uses the task id plus the "Quick Config" type that createQuickConfigTask
        // gives the task, so the schedule entry shows the same label as the task.
        ScheduleTaskInfo scheduleTaskInfo = scheduleTaskDBService.queryByBusiness(quickConfig.getConfigTaskId(), "Quick Config");
        if (scheduleTaskInfo != null) {
            scheduleTaskInfo.setBussinessFunction(configTask.getFunction());
            scheduleTaskInfo.setUpdateTime(new Date());
            scheduleTaskDBService.updateScheculeTask(scheduleTaskInfo);
        }
        return Utils.success(null);
    }

    /**
     * Strips one existing suffix and re-applies one from the new items. The suffixes " ON", "
     * OFF", " On" and " Off" are tried in that order, and the label is cut at the first occurrence
     * of the matched suffix. For example, "X ON" with a first Enable/Disable item of "Disable"
     * becomes "X" and then "X OFF". If no item holds Enable or Disable, the stripped label is
     * returned without any suffix.
     */
    private String fillConfigFunction(ConfigTask configTask, QuickConfig quickConfig) {
        String function = configTask.getFunction();
        if (quickConfig == null || Utils.isEmpty(quickConfig.getConfigCategory().getConfigItems())) {
            return function;
        }
        if (function.contains(" ON")) {
            function = function.split(" ON")[0];
        } else if (function.contains(" OFF")) {
            function = function.split(" OFF")[0];
        } else if (function.contains(" On")) {
            function = function.split(" On")[0];
        } else if (function.contains(" Off")) {
            function = function.split(" Off")[0];
        }

        for (ConfigItem configItem : quickConfig.getConfigCategory().getConfigItems()) {
            if ("Enable".equals(configItem.getValue())) {
                function += " ON";
                return function;
            } else if ("Disable".equals(configItem.getValue())) {
                function += " OFF";
                return function;
            }
        }
        return function;
    }

    /**
     * Checks run in a fixed order: null input, then the task DTO against the user's write
     * authority, then the category, so a failing DTO check returns before the category is
     * examined.
     */
    private Result<Void> checkQuickConfigTask(QuickConfigInDTO input) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        if (input == null) {
            log.error("Input QuickConfig is null.");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        Result<Void> rs = ConfigTaskUtils.checkConfigTaskInDto(input.getTaskInfo(), true, getUserWriteAuthority());
        if (!rs.isSuccess()) {
            return rs;
        }
        checkConfigCategory(input.getConfigCategory());
        return rs;
    }

    /**
     * Throws ServiceException on the first rule broken, so callers get no Result from it. The
     * checks cover the input's own shape, existence of the stored category by id, and then
     * item-by-item agreement with the stored items. Only a null name is rejected, so an empty
     * category name passes.
     */
    private void checkConfigCategory(ConfigurationCategory configCategory) {
        if (configCategory == null) {
            String message = "ConfigCategory is empty.";
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        if (Utils.isEmpty(configCategory.getConfigCategoryId())) {
            String message = "Id of configCategory is empty.";
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        if (configCategory.getConfigCategoryName() == null) {
            String message = "Name of configCategory is empty.";
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "config.category.name.empty", null);
        }

        // Each input item needs a name and a componentType, and each enum value needs a name and a
        // value.
        if (!Utils.isEmpty(configCategory.getConfigItems())) {
            for (ConfigItem configItem : configCategory.getConfigItems()) {
                if (Utils.isEmpty(configItem.getName()) || Utils.isEmpty(configItem.getComponentType())) {
                    String message = "Name of configItem or value or componentType is empty.";
                    log.error(message);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
                }
                if (!Utils.isEmpty(configItem.getEnumValues())) {
                    for (OIDEnumValue oidEnumValue : configItem.getEnumValues()) {
                        if (Utils.isEmpty(oidEnumValue.getName()) || Utils.isEmpty(oidEnumValue.getValue())) {
                            String message = "Name of enumValues or value is empty.";
                            log.error(message);
                            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
                        }
                    }
                }
            }
        }

        ConfigurationCategory categoryDB = configurationCategoryDBService.queryConfigurationCategoryById(configCategory.getConfigCategoryId());
        if (categoryDB == null) {
            String message = "QuickConfig ConfigCategory is not found.";
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }

        //config items checker, no check value
        if ((Utils.isEmpty(categoryDB.getConfigItems())
                && !Utils.isEmpty(configCategory.getConfigItems()))
                || !Utils.isEmpty(categoryDB.getConfigItems())
                && Utils.isEmpty(configCategory.getConfigItems())) {
            // Reached when exactly one side has items; both empty and both non-empty pass on to
            // the next check.
            String message = "ConfigItems check failed.";
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }

        if (!Utils.isEmpty(categoryDB.getConfigItems()) && !Utils.isEmpty(configCategory.getConfigItems())) {
            // Stored items are indexed by name; if two stored items share a name, the later one
            // wins.
            Map<String, ConfigItem> configItemMap = Maps.newHashMap();
            for (ConfigItem configItem : categoryDB.getConfigItems()) {
                configItemMap.put(configItem.getName(), configItem);
            }

            for (ConfigItem configItem : configCategory.getConfigItems()) {
                // Each input item must match a stored item by name, but stored items absent from
                // the input are not required, so a subset of the items passes.
                ConfigItem iteDb = configItemMap.get(configItem.getName());
                if (iteDb == null) {
                    String message = "ConfigItem name check failed.";
                    log.error(message);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
                }
                // The componentType must match only when the stored item defines one; a stored
                // item without a type accepts any input type.
                if (!Utils.isEmpty(iteDb.getComponentType()) && !iteDb.getComponentType().equals(configItem.getComponentType())) {
                    String message = "ConfigItem componentType check failed.";
                    log.error(message);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
                }

                // Enum lists must be present on both sides or on neither.
                if ((Utils.isEmpty(iteDb.getEnumValues()) && !Utils.isEmpty(configItem.getEnumValues()))
                        || (!Utils.isEmpty(iteDb.getEnumValues()) && Utils.isEmpty(configItem.getEnumValues()))) {
                    String message = "ConfigItem enumValues check failed.";
                    log.error(message);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
                }
                // When both sides have enums, their counts must be equal.
                if (!Utils.isEmpty(iteDb.getEnumValues()) && !Utils.isEmpty(configItem.getEnumValues())
                        && iteDb.getEnumValues().size() != configItem.getEnumValues().size()) {
                    String message = "ConfigItem enumValues check failed.";
                    log.error(message);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
                }

                // When the stored item has enums, the input value must equal one stored enum name.
                // For example, with stored names "Enable" and "Disable", a value of "Enable"
                // passes and "enable" fails. Items without stored enums get no value check.
                Map<String, OIDEnumValue> oidEnumValueMap = Maps.newHashMap();
                if (!Utils.isEmpty(iteDb.getEnumValues())) {
                    boolean matched = false;
                    for (OIDEnumValue oidEnumValue : iteDb.getEnumValues()) {
                        oidEnumValueMap.put(oidEnumValue.getName(), oidEnumValue);
                        if (oidEnumValue.getName().equals(configItem.getValue())) {
                            matched = true;
                        }
                    }
                    if (!matched) {
                        String message = "ConfigItem value check failed.";
                        log.error(message);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
                    }
                }
                // Each input enum name must exist among the stored names. Together with the equal
                // counts this makes the name sets match when names are unique, while the enum
                // values themselves are not compared.
                if (!Utils.isEmpty(configItem.getEnumValues()) && !Utils.isEmpty(oidEnumValueMap)) {
                    for (OIDEnumValue oidEnumValue : configItem.getEnumValues()) {
                        OIDEnumValue enumValueDB = oidEnumValueMap.get(oidEnumValue.getName());
                        if (enumValueDB == null) {
                            String message = "ConfigItem enumValues check failed.";
                            log.error(message);
                            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
                        }
                    }
                }
            }
        }
    }

}
