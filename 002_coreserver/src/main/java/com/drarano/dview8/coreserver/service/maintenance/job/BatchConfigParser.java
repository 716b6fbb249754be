/*
 * Keeps stored maintenance config tasks in step with their delivery and execution. It seeds
 * per-execution result rows, folds batch or probe outcomes into them by execute time and device
 * id, rolls device outcomes up into an execution status and the task's latest result, and then
 * ends the task or moves it to its next scheduled run. Several methods also mirror a task's latest
 * result onto device backup, restore and upgrade fields, write device config logs, queue probe
 * cache clean-up tasks and free maintenance files that no task still links. All methods are static
 * and use database services that the constructor stores.
 */
package com.drarano.dview8.coreserver.service.maintenance.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.enums.CacheTypeEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.basic.CacheType;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.log.DeviceConfigLog;
import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.model.maintenance.Profile;
import com.drarano.dview8.common.model.maintenance.QuickConfig;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.maintenance.TaskHistory;
import com.drarano.dview8.common.model.monitor.PortPoEInfo;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.model.template.TraitProfile;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.model.template.config.ItemRelationalOids;
import com.drarano.dview8.common.model.template.config.RelationalConfigItem;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.log.DeviceConfigLogDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.maintenance.ProfileDBService;
import com.drarano.dview8.database.service.maintenance.QuickConfigDBService;
import com.drarano.dview8.database.service.monitor.PortPoEInfoDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component whose constructor only hands the injected services to static fields; all work
 * is done by the static methods.
 */
@Component
public class BatchConfigParser {

    private static final Logger logger = LoggerFactory.getLogger(BatchConfigParser.class);

    /**
     * Held statically so the static methods can reach them; they stay null until Spring has
     * constructed this bean, so a static call that reaches a service before then fails with a
     * NullPointerException.
     */
    private static ConfigTaskDBService configTaskDBService;
    private static CoreServerCacheService coreServerCacheService;
    private static ScheduleTaskDBService scheduleTaskDBService;
    private static MaintenanceDBService maintenanceDBService;
    private static ProfileDBService profileDBService;
    private static DeviceDBService deviceDBService;
    private static NetworkDBService networkDBService;
    private static ProbeDBService probeDBService;
    private static QuickConfigDBService quickConfigDBService;
    private static ConfigurationTemplateDBService configurationTemplateDBService;
    private static DeviceTemplateDBService deviceTemplateDBService;
    private static DeviceConfigLogDBService deviceConfigLogDBService;
    private static OrganizationDBService organizationDBService;
    private static PortPoEInfoDBService portPoEInfoDBService;
    private static TaskDBService taskDBService;

    /**
     * Copies every injected service into its static field; the instance itself keeps no state of
     * its own.
     */
    @Autowired
    public BatchConfigParser(ConfigTaskDBService configTaskDBService, CoreServerCacheService coreServerCacheService,
                             ScheduleTaskDBService scheduleTaskDBService, MaintenanceDBService maintenanceDBService,
                             ProfileDBService profileDBService, DeviceDBService deviceDBService,
                             NetworkDBService networkDBService, ProbeDBService probeDBService, QuickConfigDBService quickConfigDBService,
                             ConfigurationTemplateDBService configurationTemplateDBService, DeviceTemplateDBService deviceTemplateDBService,
                             DeviceConfigLogDBService deviceConfigLogDBService, OrganizationDBService organizationDBService,
                             PortPoEInfoDBService portPoEInfoDBService, TaskDBService taskDBService) {
        BatchConfigParser.configTaskDBService = configTaskDBService;
        BatchConfigParser.coreServerCacheService = coreServerCacheService;
        BatchConfigParser.scheduleTaskDBService = scheduleTaskDBService;
        BatchConfigParser.maintenanceDBService = maintenanceDBService;
        BatchConfigParser.profileDBService = profileDBService;
        BatchConfigParser.deviceDBService = deviceDBService;
        BatchConfigParser.networkDBService = networkDBService;
        BatchConfigParser.probeDBService = probeDBService;
        BatchConfigParser.quickConfigDBService = quickConfigDBService;
        BatchConfigParser.configurationTemplateDBService = configurationTemplateDBService;
        BatchConfigParser.deviceTemplateDBService = deviceTemplateDBService;
        BatchConfigParser.deviceConfigLogDBService = deviceConfigLogDBService;
        BatchConfigParser.organizationDBService = organizationDBService;
        BatchConfigParser.portPoEInfoDBService = portPoEInfoDBService;
        BatchConfigParser.taskDBService = taskDBService;
    }

    /**
     * Applies the outcome of delivering one batch to the execution whose time equals the batch
     * execute time, then saves the task. A non-empty message marks every batch device as failed
     * and collects it for the device log; an empty message marks them delivered. Entries outside
     * the batch keep their status but are still counted in the roll-up.
     */
    public static void recordConfigResult(ConfigTask task, BatchConfig batchConfig, String message) {
        String executeTime = batchConfig.getExecuteTime();
        // Indexed by ConfigDevice id, which is compared with the device id of each result entry
        // below; a repeated id keeps the last device.
        Map<String, ConfigDevice> devices = Maps.newHashMap();
        for (ConfigDevice cd : batchConfig.getDevices()) {
            devices.put(cd.getId(), cd);
        }
        List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
        List<DeviceConfigResult> logs = Lists.newArrayList();
        // Only the first execution with a matching time is handled; the break at the end of the
        // loop body stops the search there.
        for (SingleExecutionConfigResult sec : allConfigResults) {
            if (!executeTime.equals(sec.getExecuteTime())) {
                continue;
            }
            List<DeviceConfigResult> configResults = sec.getConfigResults();
            int delivered = 0;
            int failed = 0;
            int completed = 0;
            for (DeviceConfigResult dcr : configResults) {
                String deviceId = dcr.getDeviceId();
                // An empty list stands in when the entry has none; it is stored back only on the
                // failure path, so an entry that passes keeps its own value.
                List<String> failedMessages = dcr.getFailedMessages();
                if (Utils.isEmpty(failedMessages)) {
                    failedMessages = Lists.newArrayList();
                }
                if (devices.containsKey(deviceId)) {
                    dcr.setDeliverStatus("Delivered");
                    // Example: the message "Probe offline" turns a batch entry into "Failed To
                    // Deliver" with configSuccess false, appends that message to its failures and
                    // queues the entry for the device log.
                    if (!Utils.isEmpty(message)) {
                        failedMessages.add(message);
                        dcr.setDeliverStatus("Failed To Deliver");
                        dcr.setConfigSuccess(false);
                        dcr.setFailedMessages(failedMessages);
                        logs.add(dcr);
                    }
                }
                // Entries still "Delivering" are not counted as completed; any other entry counts
                // as delivered when it has no failure message and as failed otherwise, and a
                // failed one is relabelled "Failed To Deliver".
                if (!"Delivering".equals(dcr.getDeliverStatus())) {
                    if (Utils.isEmpty(failedMessages)) {
                        delivered++;
                    } else {
                        dcr.setDeliverStatus("Failed To Deliver");
                        failed++;
                    }
                    completed++;
                }
                // The roll-up only takes effect once every entry is completed. Example: three
                // entries, two clean and one with failures, give delivered 2, failed 1, completed
                // 3 and "Partially Delivered"; if any entry is still "Delivering" the execution
                // keeps its old status.
                if (completed == configResults.size()) {
                    if (delivered == completed) {
                        sec.setDeliverStatus("Delivered");
                    } else if (failed == completed) {
                        sec.setDeliverStatus("Failed To Deliver");
                    } else {
                        sec.setDeliverStatus("Partially Delivered");
                    }
                }
            }
            break;
        }
        task.setAllConfigResults(allConfigResults);
        // The latest result comes from the last execution in the list, which need not be the one
        // just updated; the list must be non-empty here.
        String taskStatus = allConfigResults.get(allConfigResults.size() - 1).getDeliverStatus();
        task.setUpdateTime(new Date());
        task.setLatestResult(taskStatus);
        configTaskDBService.updateConfigTask(task);
        // Only a failed last execution ends the task or moves it to its next run, and writes
        // device logs for the failed batch entries.
        if (taskStatus.equals("Failed To Deliver")) {
            endConfigTask(task, executeTime);
            recordDeviceConfigLog(task, logs);
        }
    }

    /**
     * Writes a status message onto every config task touched by the batch. With force the status
     * becomes "Failed" and the matching entries lose configSuccess; without it the message itself
     * becomes the deliver status. An empty message changes nothing.
     */
    public static void updateTaskAndDeviceResult(BatchConfig batchConfig, String message, boolean force) {
        if (Utils.isEmpty(message)) {
            return;
        }
        String taskStatus = message;
        if (force) {
            taskStatus = "Failed";
        }
        String executeTime = batchConfig.getExecuteTime();
        Map<String, ConfigDevice> devices = Maps.newHashMap();
        for (ConfigDevice cd : batchConfig.getDevices()) {
            devices.put(cd.getId(), cd);
        }
        // Each task referenced by the batch devices is read, updated and saved once.
        Set<String> handledTaskIds = Sets.newHashSet();
        for (ConfigDevice cd : batchConfig.getDevices()) {
            if (!handledTaskIds.add(cd.getConfigTaskId())) {
                continue;
            }
            List<DeviceConfigResult> logs = Lists.newArrayList();
            ConfigTask task = configTaskDBService.queryConfigTaskById(cd.getConfigTaskId());
            if (task == null) {
                logger.error("Config task[{}] not found.", cd.getConfigTaskId());
                continue;
            }
            List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
            // Unlike recordConfigResult, every execution with the batch time is updated, and its
            // status is overwritten directly instead of being counted from its entries.
            for (SingleExecutionConfigResult sec : allConfigResults) {
                if (!executeTime.equals(sec.getExecuteTime())) {
                    continue;
                }
                for (DeviceConfigResult dcr : sec.getConfigResults()) {
                    if (devices.containsKey(dcr.getDeviceId())) {
                        List<String> failedMessages = dcr.getFailedMessages();
                        if (Utils.isEmpty(failedMessages)) {
                            failedMessages = Lists.newArrayList();
                        }
                        // The status text is appended to the failure messages in both modes, even
                        // when it is a plain progress message.
                        failedMessages.add(taskStatus);
                        dcr.setDeliverStatus(taskStatus);
                        if (force) {
                            dcr.setConfigSuccess(false);
                        }
                        dcr.setFailedMessages(failedMessages);
                        logs.add(dcr);
                    }
                }
                sec.setDeliverStatus(taskStatus);
            }
            task.setAllConfigResults(allConfigResults);
            task.setUpdateTime(new Date());
            task.setLatestResult(taskStatus);
            configTaskDBService.updateConfigTask(task);
            // A non-forced message that is literally "Failed" also takes this path, ending the
            // task and logging the batch entries.
            if (taskStatus.equals("Failed")) {
                endConfigTask(task, executeTime);
                recordDeviceConfigLog(task, logs);
            }
            // force doubles as the end-state flag, so device status fields are only rewritten on a
            // forced failure, for "Delivering" or for the manual-reboot wait state.
            updateDeviceLastResult(task, taskStatus, force);
        }
    }

    /**
     * Marks firmware upgrade or reboot batches as running: each linked "Firmware Upgrade" config
     * task gets "Running" on the matching executions and entries, and taskStatus is pushed as a
     * timestamped entry onto each batch device's result messages. Batches of any other task type
     * are only logged.
     */
    public static void setFwTaskStatus(BatchConfig batchConfig, String taskStatus) {
        if (batchConfig == null || Utils.isEmpty(taskStatus)) {
            return;
        }
        if (!"add-firmware-upgrade".equals(batchConfig.getTaskType()) &&
                !"add-firmware-reboot".equals(batchConfig.getTaskType())) {
            logger.info("!!![setFwTaskStatus] currentStatus:{},batchConfig:{}", taskStatus, Utils.obj2JsonStr(batchConfig));
            return;
        }
        String status = "Running";
        String executeTime = batchConfig.getExecuteTime();
        Map<String, ConfigDevice> devices = Maps.newHashMap();
        for (ConfigDevice cd : batchConfig.getDevices()) {
            devices.put(cd.getId(), cd);
        }
        // Each task referenced by the batch devices is read, updated and saved once.
        Set<String> handledTaskIds = Sets.newHashSet();
        for (ConfigDevice cd : batchConfig.getDevices()) {
            if (!handledTaskIds.add(cd.getConfigTaskId())) {
                continue;
            }
            List<DeviceConfigResult> logs = Lists.newArrayList();
            ConfigTask task = configTaskDBService.queryConfigTaskById(cd.getConfigTaskId());
            if (task == null) {
                logger.info("[FirmwareUpgarde] Device({}) config task[{}] not found.", cd.getDeviceIp(), cd.getConfigTaskId());
                continue;
            }
            // Config tasks of other types referenced by a firmware batch are left untouched.
            if (!"Firmware Upgrade".equals(task.getConfigType())) {
                continue;
            }
            List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
            for (SingleExecutionConfigResult sec : allConfigResults) {
                if (!executeTime.equals(sec.getExecuteTime())) {
                    continue;
                }
                for (DeviceConfigResult dcr : sec.getConfigResults()) {
                    if (devices.containsKey(dcr.getDeviceId())) {
                        List<String> failedMessages = dcr.getFailedMessages();
                        if (Utils.isEmpty(failedMessages)) {
                            failedMessages = Lists.newArrayList();
                        }
                        // Failure messages are kept, only normalised from empty to an empty list;
                        // progress is tracked through the deliver status and the result message
                        // history instead.
                        dcr.setDeliverStatus(status);
                        dcr.setFailedMessages(failedMessages);
                        logs.add(dcr);
                        dcr.setResultMessages(addMessages(dcr.getResultMessages(), taskStatus));
                    }
                }
                sec.setDeliverStatus(status);
            }
            task.setAllConfigResults(allConfigResults);
            task.setUpdateTime(new Date());
            task.setLatestResult(status);
            configTaskDBService.updateConfigTask(task);
            if (LogPrint.LogFirmware) {
                logger.info("[FirmwareUpgrade @ UpdateConfigTask] \ndevId:{},taskStatus:{},currentStatus:{},executeTime:{}\n" +
                        "batchConfig:{}\nconfigTask:{}", Utils.obj2JsonStr(devices.keySet()), status, taskStatus, executeTime,
                        Utils.obj2JsonStr(batchConfig), Utils.obj2JsonStr(task));
            }
            // Passing false leaves device status fields as they are; only the latest upgrade
            // result is rewritten with "Running".
            updateDeviceLastResult(task, status, false);
        }
    }

    /**
     * Pushes a {dateTime, status} entry to the front, so index 0 holds the newest; a null list is
     * replaced by a new one, otherwise the given list is changed in place and returned.
     */
    public static List<JSONObject> addMessages(List<JSONObject> messages, String taskStatus) {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        JSONObject jo = new JSONObject();
        jo.put("dateTime", Utils.getCurrentTime());
        jo.put("status", taskStatus);
        messages.add(0, jo);
        return messages;
    }

    /**
     * Applies one device's firmware progress report to the task. The search starts from the newest
     * execution; the first one whose time equals the report's time is the only one examined, and
     * within it only the reporting device's entry changes. The task is saved and device fields
     * refreshed even when no entry matched.
     */
    public static void setFwTaskStatus(ConfigTask task, DeviceConfigResult configResult, String taskStatus, String statusAlarm) {
        List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
        for (int i = allConfigResults.size() - 1; i >= 0; i--) {
            SingleExecutionConfigResult sec = allConfigResults.get(i);
            String executeTime = sec.getExecuteTime();
            if (Utils.isEmpty(executeTime) || !executeTime.equals(configResult.getExecuteTime())) {
                continue;
            }
            for (DeviceConfigResult dcr : sec.getConfigResults()) {
                // Since the execution time already equals the report's time, the two keys differ
                // only when the device ids differ.
                String key1 = executeTime + "#" + dcr.getDeviceId();
                String key2 = configResult.getExecuteTime() + "#" + configResult.getDeviceId();
                if (!key1.equals(key2)) {
                    continue;
                }
                dcr.setConfigSuccess(configResult.getConfigSuccess());
                dcr.setDeliverStatus(taskStatus);
                dcr.setResultMessages(addMessages(dcr.getResultMessages(), statusAlarm));
                sec.setDeliverStatus(taskStatus);
                // A failure replaces all earlier failure messages with the single alarm text,
                // while the alarm is also prepended to the result message history above.
                if ("Failed".equals(taskStatus)) {
                    dcr.setFailedMessages(Lists.newArrayList(statusAlarm));
                }
                break;
            }
            break;
        }
        task.setUpdateTime(new Date());
        task.setLatestResult(taskStatus);
        configTaskDBService.updateConfigTask(task);
        if (LogPrint.LogFirmware) {
            logger.info("[FirmwareUpgrade @ UpdateConfigTask] \ndevId:{},taskStatus:{},currentStatus:{},executeTime:{}\n" +
                            "updateCfgResult:{}\nconfigTask:{}", configResult.getDeviceId(), taskStatus, statusAlarm, configResult.getExecuteTime(),
                    Utils.obj2JsonStr(configResult), Utils.obj2JsonStr(task));
        }
        updateDeviceLastResult(task, taskStatus, false);
    }

    /**
     * Mirrors a task's latest result onto the backup, restore or upgrade fields of every task
     * device; other config types and empty results are ignored. The latest result field is written
     * each time, except that an upgrade result is not written over a device in "Immediate
     * Rebooting". The status field is written only for end states or "Delivering".
     */
    public static void updateDeviceLastResult(ConfigTask task, String lastResult, boolean isEndState) {
        String configType = task.getConfigType();
        if (Utils.isEmpty(lastResult)) {
            return;
        }
        if (!"Backup".equals(configType) &&
                !"Restore".equals(configType) &&
                !"Firmware Upgrade".equals(configType)) {
            return;
        }
        // Mapping: "Upgrading: Waiting to reboot manually" gives "Waiting Reboot" and counts as an
        // end state; "Delivering" or "Running" give "Doing"; other text starting with "Waiting"
        // gives "Waiting"; anything else gives "End". Example: "Running" with isEndState false
        // writes only the latest result, since "Doing" is applied just for "Delivering".
        String status = "End";
        if ("Upgrading: Waiting to reboot manually".equals(lastResult)) {
            status = "Waiting Reboot";
            isEndState = true;
        } else if (lastResult.equals("Delivering") || lastResult.equals("Running")) {
            status = "Doing";
        } else if (lastResult.startsWith("Waiting")) {
            status = "Waiting";
        }
        List<String> deviceIds = task.getDevices().stream().map(ConfigDevice::getId).collect(Collectors.toList());
        // The same six field names are passed to the update at the end, so only these fields are
        // read and written back.
        List<Device> devices = deviceDBService.queryIn(deviceIds, new String[]{"backupStatus", "latestBackupResult", "restoreStatus",
                "latestRestoreResult", "upgradeStatus", "latestUpgradeResult"});
        for (Device device : devices) {
            if ("Backup".equals(configType)) {
                device.setLatestBackupResult(lastResult);
                if (isEndState || "Delivering".equals(lastResult)) {
                    device.setBackupStatus(status);
                }
            }
            if ("Restore".equals(configType)) {
                device.setLatestRestoreResult(lastResult);
                if (isEndState || "Delivering".equals(lastResult)) {
                    device.setRestoreStatus(status);
                }
            }
            if ("Firmware Upgrade".equals(configType)) {
                if (!"Immediate Rebooting".equals(device.getUpgradeStatus())) {
                    device.setLatestUpgradeResult(lastResult);
                }
                if (isEndState || "Delivering".equals(lastResult)) {
                    device.setUpgradeStatus(status);
                }
                if (LogPrint.LogFirmware) {
                    logger.info("[FirmwareUpgrade @ UpdateDevice] IP:{},devId:{},lastResult:{},LatestUpgradeResult:{},UpgradeStatus:{}",
                            device.getIpAddr(), device.getId(), lastResult, device.getLatestUpgradeResult(), device.getUpgradeStatus());
                }
            }
            device.setUpdateTime(new Date());
        }
        deviceDBService.updateDevices(devices, new String[]{"backupStatus", "latestBackupResult", "restoreStatus",
                "latestRestoreResult", "upgradeStatus", "latestUpgradeResult"});
    }

    /**
     * Prepares one execution at executeTime: builds a result entry per task device, checks that
     * each device exists with run type "1" and that its network has a usable probe, and returns
     * the devices that passed, in task order. Failing devices are recorded as "Failed To Deliver"
     * with one failure message and left out of the returned list. The new execution's status and
     * the task's latest result summarise the outcome.
     */
    public static List<ConfigDevice> initConfigResult(String executeTime, ConfigTask task) {

        List<ConfigDevice> configDevices = Lists.newArrayList();
        boolean haveEerrorResult = false;

        SingleExecutionConfigResult sec = new SingleExecutionConfigResult();
        sec.setExecuteTime(executeTime);
        List<DeviceConfigResult> configResults = Lists.newArrayList();

        // Caches probe id by network id for this call so devices on one network query once; a
        // network whose probe is unusable is cached with a null id and fails its other devices
        // without another lookup, while a network not found is not cached and is queried again.
        Map<String, String> networkProbes = Maps.newHashMap();
        // Only quick and advanced config entries copy address, names, site, network and model from
        // the device record.
        boolean need2UpdateDeviceInfO = isQuickOrAdvancedConfig(task.getConfigType());
        for (ConfigDevice cd : task.getDevices()) {

            DeviceConfigResult dcr = new DeviceConfigResult();
            dcr.setDeviceId(cd.getId());
            // Starts as "Delivered" and is switched to failed below when a check does not pass.
            dcr.setDeliverStatus("Delivered");

            String errorMessage = null;
            Device device = deviceDBService.queryDeviceById(cd.getId(), new String[]{"deviceRunType", "ipAddr", "sysName",
                    "siteName", "networkName", "moduleType"});
            if (device == null || !"1".equals(device.getDeviceRunType())) {
                logger.error("Device:{} not found or not mananged", cd.getId());
                errorMessage = "Device is not mananged";
            }
            if (need2UpdateDeviceInfO && device != null) {
                dcr.setDeviceIp(device.getIpAddr());
                dcr.setSysName(device.getSysName());
                dcr.setSiteName(device.getSiteName());
                dcr.setNetworkName(device.getNetworkName());
                dcr.setModelName(device.getModuleType());
            }

            // The probe check runs only for devices that passed the management check, so an entry
            // records at most one failure message.
            if (Utils.isEmpty(errorMessage)) {
                String probeId = null;
                if (networkProbes.containsKey(cd.getNetworkId())) {
                    probeId = networkProbes.get(cd.getNetworkId());
                } else {
                    Network network = networkDBService.selectSimpleNetworkById(cd.getNetworkId());
                    if (network != null && !Utils.isEmpty(network.getProbeId())) {
                        if (probeDBService.checkIsUseable(network.getProbeId())) {
                            probeId = network.getProbeId();
                        }
                        networkProbes.put(cd.getNetworkId(), probeId);
                    }
                }
                if (probeId == null) {
                    logger.error("Probe is not found or not available", cd.getId());
                    errorMessage = "Probe is not available";
                }
            }

            if (!Utils.isEmpty(errorMessage)) {
                haveEerrorResult = true;
                List<String> failedMessages = Lists.newArrayList();
                dcr.setDeliverStatus("Failed To Deliver");
                dcr.setConfigSuccess(false);
                failedMessages.add(errorMessage);
                dcr.setFailedMessages(failedMessages);
            } else {
                configDevices.add(cd);
            }

            configResults.add(dcr);
        }

        sec.setConfigResults(configResults);
        List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
        if (allConfigResults == null) {
            allConfigResults = Lists.newArrayList();
        }
        String configType = task.getConfigType();
        // For Backup, Restore and Firmware Upgrade, when executeTime equals the task's next
        // execute time the new execution is not appended; the existing entry with that time is
        // overwritten below only when no device passed. In every other case the new execution is
        // appended.
        boolean updateResult = true;
        if (("Backup".equals(configType) || "Restore".equals(configType) ||
                "Firmware Upgrade".equals(configType)) && executeTime.equals(task.getNextExecuteTime())) {
            updateResult = true;
        } else {
            allConfigResults.add(sec);
            updateResult = false;
        }
        task.setAllConfigResults(allConfigResults);

        // Outcome: no errors gives "Delivered"; errors with at least one passing device give
        // "Partially Delivered"; errors with none passing give "Failed To Deliver". Example: four
        // devices with one unmanaged return three devices and "Partially Delivered". A task
        // without devices gets "Failed To Deliver" as its latest result.
        sec.setDeliverStatus("Delivered");
        task.setLatestResult("Delivered");
        if (Utils.isEmpty(task.getDevices())) {
            task.setLatestResult("Failed To Deliver");
        }
        if (haveEerrorResult && !Utils.isEmpty(configDevices)) {
            sec.setDeliverStatus("Partially Delivered");
            task.setLatestResult("Partially Delivered");
        } else if (haveEerrorResult && Utils.isEmpty(configDevices)) {
            sec.setDeliverStatus("Failed To Deliver");
            task.setLatestResult("Failed To Deliver");
        }
        if (Utils.isEmpty(configDevices) && updateResult) {
            // Walks back from the newest execution and overwrites the first one with this time
            // with the failed entries and status.
            for (int i = allConfigResults.size() - 1; i >= 0; i--) {
                SingleExecutionConfigResult result = allConfigResults.get(i);
                if (result.getExecuteTime().equals(executeTime)) {
                    result.setConfigResults(sec.getConfigResults());
                    result.setDeliverStatus(sec.getDeliverStatus());
                    break;
                }
            }
        }

        return configDevices;
    }

    /**
     * True for "Quick Config" and "Advanced Config" only.
     */
    private static boolean isQuickOrAdvancedConfig(String configType) {
        if ("Quick Config".equals(configType)) {
            return true;
        } else if ("Advanced Config".equals(configType)) {
            return true;
        }
        return false;
    }

    /**
     * Groups devices by the probe of their network, loading all networks in one query. Devices
     * with no network id, or whose network is not found or has no probe id, are absent from the
     * result, and each list keeps input order. Example: devices A and B on network N1 and C on N2,
     * both served by probe P, give {P: [A, B, C]}.
     */
    public static Map<String, List<ConfigDevice>> collectProbe2Devices(List<ConfigDevice> configDevices) {
        Map<String, List<ConfigDevice>> probe2Devices = Maps.newHashMap();

        List<String> networkIds = Lists.newArrayList();
        for (ConfigDevice cd : configDevices) {
            if (Utils.isEmpty(cd.getNetworkId())) {
                continue;
            }
            networkIds.add(cd.getNetworkId());
        }

        List<Network> networks = networkDBService.queryNetworksByNetworkIds(Lists.newArrayList(networkIds), new String[]{"probeId"});
        Map<String, String> networkProbes = Maps.newHashMap();

        Set<String> probeIds = Sets.newHashSet();
        for (Network network : networks) {
            if (Utils.isEmpty(network.getProbeId())) {
                continue;
            }
            probeIds.add(network.getProbeId());
            networkProbes.put(network.getNetworkId(), network.getProbeId());
        }

        for (ConfigDevice cd : configDevices) {
            if (Utils.isEmpty(cd.getNetworkId())) {
                continue;
            }
            String probeId = networkProbes.get(cd.getNetworkId());
            if (Utils.isEmpty(probeId)) {
                continue;
            }
            List<ConfigDevice> devices = probe2Devices.get(probeId);
            if (devices == null) {
                devices = Lists.newArrayList();
            }
            devices.add(cd);
            probe2Devices.put(probeId, devices);
        }
        return probe2Devices;
    }

    /**
     * Closes a task after a failed execution, or keeps it alive for its next scheduled run. A task
     * that is not recurrent and has no schedule id ends at once; otherwise a schedule that is not
     * a single plan and yields a next time after executeTime moves the task on. A "Task Error"
     * history entry is added in every case, and the task is saved and its maintenance files
     * released.
     */
    public static void endConfigTask(ConfigTask task, String executeTime) {
        Date now = new Date();
        boolean planContinue = false;
        // A one-off task gets its end values here; planContinue stays false, so they are set again
        // below together with the end history.
        if (!task.isRecurrent() && task.getScheduleId() == null) {
            task.setEndTime(now);
            task.setStatus("3");
        } else {
            Schedule schedule = null;
            // A failure reading the schedule is logged and treated like no schedule, which ends
            // the task.
            try {
                List<Schedule> schedules = coreServerCacheService.getSchedules(Lists.newArrayList(task.getScheduleId()));
                if (!Utils.isEmpty(schedules)) {
                    schedule = schedules.get(0);
                }
            } catch (final Exception e) {
                logger.error("Exception to query schedule:{}, errorMsg:{}", task.getScheduleId(), e);
            }
            if (schedule != null && !schedule.getIsSinglePlan()) {
                Result<Date> result = ScheduleUtils.calculateNextExecuteTime(schedule, Utils.convertString2Date(executeTime));
                if (result.isSuccess()) {
                    planContinue = true;
                    task.setNextExecuteTime(result.getValue());
                    // Seeds the next run's waiting rows for Backup and Restore; other types only
                    // get the new next execute time.
                    initNewDeviceConfigResult(task);
                }
            }
        }
        task.setUpdateTime(now);
        TaskHistory th = new TaskHistory();
        th.setDate(new Date());
        th.setAction("Task Error");
        th.setDescription("The task failed to execute");
        task.getTaskHistories().add(th);
        // Ending also marks the linked schedule task info with status "3" when one exists.
        // releaseMaintanceFileStatus only acts on tasks with status "3", so a task that continues
        // keeps its maintenance files.
        if (!planContinue) {
            task.setEndTime(now);
            task.setStatus("3");
            th = new TaskHistory();
            th.setDate(now);
            th.setAction("Task End");
            th.setDescription("The task has been completed");
            task.getTaskHistories().add(th);
            if (!Utils.isEmpty(task.getScheduleTaskInfoId())) {
                ScheduleTaskInfo sti = scheduleTaskDBService.queryById(task.getScheduleTaskInfoId());
                if (sti != null) {
                    sti.setStatus("3");
                    sti.setUpdateTime(now);
                    scheduleTaskDBService.updateScheculeTask(sti);
                }
            }
        }
        configTaskDBService.updateConfigTask(task);
        releaseMaintanceFileStatus(Lists.newArrayList(task));
    }

    /**
     * Appends a waiting execution for the task's next execute time, for Backup and Restore tasks
     * only, and returns its status text; other types return null and change nothing. The result
     * list must already exist, since the new row is added to it directly.
     */
    public static String initNewDeviceConfigResult(ConfigTask task) {
        String configType = task.getConfigType();
        if (!"Backup".equals(configType) && !"Restore".equals(configType)) {
            return null;
        }
        String status = null;
        String time = "";
        if (task.getNextExecuteTime() != null) {
            time = Utils.convertDate2String(task.getNextExecuteTime());
        }
        // Example: a backup next due at time T gets "Waiting for backup: " followed by T as
        // formatted by Utils; with no next time the text ends after the colon and space.
        if ("Backup".equals(configType)) {
            status = "Waiting for backup: " + time;
        } else if ("Restore".equals(configType)) {
            status = "Waiting for restore: " + time;
        }

        String nextExecuteTime = Utils.convertDate2String(task.getNextExecuteTime());
        List<SingleExecutionConfigResult> allResults = task.getAllConfigResults();
        List<DeviceConfigResult> configResults = Lists.newArrayList();
        for (ConfigDevice cd : task.getDevices()) {
            DeviceConfigResult dcr = new DeviceConfigResult();
            dcr.setDeviceId(cd.getId());
            dcr.setDeviceIp(cd.getDeviceIp());
            dcr.setSysName(cd.getSysName());
            dcr.setSiteName(cd.getSiteName());
            dcr.setNetworkName(cd.getNetworkName());
            dcr.setModelName(cd.getModuleType());
            dcr.setExecuteTime(nextExecuteTime);
            // configScheduleId carries the task id, which collectSingleExecuteResult later uses to
            // group incoming results by task.
            dcr.setConfigScheduleId(task.getConfigTaskId());
            dcr.setDeliverStatus(status);
            dcr.setFileName(cd.getFileName());
            // Backup rows start without a file name; it is filled from the device result once a
            // backup succeeds, as copyBackupResult does.
            if ("Backup".equals(configType)) {
                dcr.setFileName(null);
            }
            configResults.add(dcr);
        }

        SingleExecutionConfigResult result = new SingleExecutionConfigResult();
        result.setDeliverStatus(status);
        result.setExecuteTime(nextExecuteTime);
        result.setConfigResults(configResults);
        allResults.add(result);
        task.setAllConfigResults(allResults);
        task.setLatestResult(status);

        return status;
    }

    /**
     * Returns the first organization's time zone offset in minutes, or 0 when there is no
     * organization or its text has neither '+' nor '-'. Text longer than eight characters is read
     * as sign and hours at indexes 4 to 6 and minutes at 8 and 9. Example: "(UTC+05:30) ..." gives
     * hour 5 and coefficient 0.5, so 5.5 hours and 330 minutes; "(UTC-03:30) ..." gives -3 minus
     * 0.5, so -210.
     */
    public static int getSystemTimeZoneInterval() {
        int minutes = 0;
        List<Organization> organizations = organizationDBService.queryAll();
        if (Utils.isEmpty(organizations)) {
            return minutes;
        }
        String timeZone = organizations.get(0).getTimeZone();
        if (!timeZone.contains("-") && !timeZone.contains("+")) {
            return minutes;
        }
        double hour = 0;
        double coefficient = 0;
        if (timeZone.length() > 8) {
            hour = Double.parseDouble(timeZone.substring(4, 7));
            coefficient = Double.parseDouble(timeZone.substring(8, 10)) / 60;
        }
        // The minute fraction takes the sign of the hour part so it widens the offset in the same
        // direction.
        if (hour > 0) {
            hour = hour + coefficient;
        } else {
            hour = hour - coefficient;
        }
        // The cast truncates toward zero, so fractional minutes are dropped.
        minutes = (int) (hour * 60);
        return minutes;
    }

    /**
     * Loads only the object id and device template id of each device, then resolves templates as
     * collectConfigTemplate2 does.
     */
    public static Result<Map<String, ConfigurationTemplate>> collectConfigTemplate(List<ConfigDevice> deviceInfos, String templateType) {
        List<String> deviceIds = deviceInfos.stream().map(ConfigDevice::getId).collect(Collectors.toList());
        List<Device> devices = deviceDBService.queryIn(deviceIds, new String[]{"sysObjectId", "deviceTemId"});
        return collectConfigTemplate2(devices, templateType);
    }

    /**
     * Appends the first configuration template with category "Save" that the device template
     * lists; nothing is added when the device template, its template ids or a "Save" template is
     * missing.
     */
    public static void addSaveConfigtemplate(List<ConfigurationTemplate> templates, String deviceTemId) {
        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(deviceTemId, new String[]{"configTemplateIds"});
        if (deviceTemplate == null || Utils.isEmpty(deviceTemplate.getConfigTemplateIds())) {
            return;
        }
        List<ConfigurationTemplate> temps = configurationTemplateDBService.queryConfigurationTemplateIn(deviceTemplate.getConfigTemplateIds());
        if (Utils.isEmpty(temps)) {
            return;
        }
        ConfigurationTemplate saveTemplate = null;
        for (ConfigurationTemplate temp : temps) {
            if (temp.getConfigCategoryId().equals("Save")) {
                saveTemplate = temp;
                break;
            }
        }
        if (saveTemplate == null) {
            return;
        }
        templates.add(saveTemplate);
    }

    /**
     * Writes one device config log per given result, plus an extra "Restore" log when a backup
     * task with restore checking received a file whose MD5 differs from the first device's
     * expected MD5. The templates attached to each log depend on the task type. After saving, an
     * ended device alarm task or recurrent PoE status task is deleted with its quick config, and
     * maintenance files are released.
     */
    public static void recordDeviceConfigLog(ConfigTask task, List<DeviceConfigResult> dcrs) {
        if (Utils.isEmpty(dcrs)) {
            return;
        }
        List<String> deviceIds = dcrs.stream().map(DeviceConfigResult::getDeviceId).collect(Collectors.toList());
        List<Device> devices = deviceDBService.queryIn(deviceIds, new String[]{"networkId", "sysObjectId",
                "deviceTemId", "upgradeStatus"});
        String configType = task.getConfigType();

        List<ConfigurationTemplate> templates = Lists.newArrayList();
        if ("Advanced Config".equals(configType)) {
            Profile profile = profileDBService.queryProfileById(task.getConfigContentId());
            if (profile != null) {
                templates = profile.getConfigTemplates();
            }
        }

        // For quick config and device alarm tasks the quick config category decides the template
        // type and templates are keyed by device object id; a failed lookup leaves the map empty,
        // so those logs carry no templates.
        Map<String, ConfigurationTemplate> sysObjectId2Templates = Maps.newHashMap();
        ConfigurationCategory configurationCategory = null;
        if ("Quick Config".equals(configType) || "Device Alarm".equals(configType)) {
            QuickConfig quickConfig = quickConfigDBService.queryQuickConfigById(task.getConfigContentId());
            if (quickConfig != null && quickConfig.getConfigCategory() != null) {
                String templateType = quickConfig.getConfigCategory().getConfigCategoryId();
                configurationCategory = quickConfig.getConfigCategory();
                Result<Map<String, ConfigurationTemplate>> result = null;
                result = collectConfigTemplate2(devices, templateType);
                if (result.isSuccess()) {
                    sysObjectId2Templates = result.getValue();
                }
            }
        }

        List<ConfigurationTemplate> configTemplates = Lists.newArrayList();
        if ("Device Status".equals(configType)) {
            QuickConfig quickConfig = quickConfigDBService.queryQuickConfigById(task.getConfigContentId());
            if (quickConfig != null) {
                configTemplates = quickConfig.getConfigTemplates();
            }
        }

        Map<String, Device> deviceIds2Devices = Maps.newHashMap();
        Set<String> networkIds = Sets.newHashSet();
        if (!Utils.isEmpty(devices)) {
            for (Device device : devices) {
                deviceIds2Devices.put(device.getId(), device);
                networkIds.add(device.getNetworkId());
            }
        }

        List<Network> networks = networkDBService.queryNetworksByNetworkIds(Lists.newArrayList(networkIds), new String[]{"siteId"});
        Map<String, String> networkIds2SiteId = Maps.newHashMap();
        if (!Utils.isEmpty(networks)) {
            // Maps network id to site id so each log can carry the site of its device's network.
            networkIds2SiteId = networks.stream().collect(Collectors.toMap(DiscoveryInput::getNetworkId, DiscoveryInput::getSiteId));
        }

        List<DeviceConfigLog> logs = Lists.newArrayList();
        for (DeviceConfigResult dcr : dcrs) {

            DeviceConfigLog log = new DeviceConfigLog();
            log.setId(Utils.getUUID());
            log.setTaskId(task.getConfigTaskId());
            log.setLogTime(Utils.convertString2Date(dcr.getExecuteTime()));
            log.setConfigFunction(task.getFunction());

            if (Utils.isEmpty(task.getCreateUserId())) {
                log.setUserId("DV8System");
            } else {
                log.setUserId(task.getCreateUserId());
            }
            log.setConfigType(task.getConfigType());
            log.setDeviceId(dcr.getDeviceId());
            // Log text is the deliver status, followed by the first failure in parentheses when
            // the device failed. Example: "Failed To Deliver" with failures ["Timeout"] gives
            // "Failed To Deliver(Timeout)"; an empty first failure gives "(Response null)".
            // configSuccess is unboxed here, so it must be set whenever failures exist.
            String msg = dcr.getDeliverStatus();
            List<String> failedMessages = dcr.getFailedMessages();
            // SNMP failures are shortened by simplifyFailedMessages before the first one is used;
            // the templates below still receive the full list.
            if ("SNMP".equals(task.getProtocolMethod())) {
                failedMessages = simplifyFailedMessages(dcr.getFailedMessages());
            }
            if (!Utils.isEmpty(failedMessages) && !dcr.getConfigSuccess()) {
                if (!Utils.isEmpty(failedMessages.get(0))) {
                    msg = msg + "(" + failedMessages.get(0) + ")";
                } else {
                    msg = msg + "(Response null)";
                }
            }
            log.setConfigResult(msg);
            Device device = deviceIds2Devices.get(dcr.getDeviceId());
            if (device == null) {
                logger.error("Device[{}] not exist in db!", dcr.getDeviceId());
            } else {
                log.setNetworkId(device.getNetworkId());
                log.setSiteId(networkIds2SiteId.get(device.getNetworkId()));
            }
            log.setTask(task.getTaskName());
            if ("Advanced Config".equals(configType)) {
                log.setConfigTemplates(templates);
            } else if ("Quick Config".equals(configType)) {
                // The template is matched by the device's object id; a device not found in the
                // database gets no template.
                ConfigurationTemplate ct = sysObjectId2Templates.get(device == null ? null : device.getSysObjectId());
                if (ct != null && configurationCategory != null) {
                    // Fills the matched template with the category's items and enhances it before
                    // attaching it as the log's only template.
                    ConfigTemplateUtils.fillConfigCategoryItems(configurationCategory, ct);
                    ConfigTemplateUtils.enhanceConfigTemplate(ct);
                    log.setConfigTemplates(Lists.newArrayList(ct));
                }
            } else if ("Device Status".equals(configType)) {
                log.setConfigTemplates(configTemplates);
            } else if ("Reboot".equals(dcr.getConfigType())) {
                log.setConfigFunction("Reboot");
                log.setConfigType("Reboot");
            }
            // enableConfigLogTemplates receives the unshortened failure messages.
            if (!Utils.isEmpty(log.getConfigTemplates())) {
                log.setConfigTemplates(ConfigTemplateUtils.enableConfigLogTemplates(log.getConfigTemplates(), dcr.getFailedMessages()));
            }
            logs.add(log);
            // The extra restore log is a copy made through a JSON round trip, with a new id and
            // the Restore type and function; it keeps the backup's message and templates.
            if ("Backup".equals(configType) && task.isCheckRestore()) {
                if (!task.getDevices().get(0).getFileMd5().equals(dcr.getReceiveMd5())) {
                    DeviceConfigLog restoreLog = Utils.jsonStr2Obj(Utils.obj2JsonStr(log), DeviceConfigLog.class);
                    restoreLog.setId(Utils.getUUID());
                    restoreLog.setConfigType("Restore");
                    restoreLog.setConfigFunction("Restore");
                    logs.add(restoreLog);
                }
            }
        }
        // A save failure is only logged, so the cleanup below still runs.
        try {
            deviceConfigLogDBService.createSystemLogs(logs);
        } catch (final Exception e) {
            logger.error("Record device config log error: ", e);
        }

        // Cleanup runs only for tasks already ended with status "3".
        if (!"3".equals(task.getStatus())) {
            return;
        }
        // The recurrent PoE status task is recognised by its generated name; such tasks and device
        // alarm tasks are deleted together with their quick config once ended.
        String taskName = "Recurrent_" + MonitorCategoryEnum.PORT_POE_INFO.getValue() + "_Task";
        if ("Device Alarm".equals(configType) ||
                ("Device Status".equals(configType) && taskName.equals(task.getTaskName()))) {
            quickConfigDBService.deleteQuickConfig(task.getConfigContentId());
            configTaskDBService.deleteConfigTasks(Lists.newArrayList(task.getConfigTaskId()));
        }
        releaseMaintanceFileStatus(Lists.newArrayList(task));
    }

    /**
     * Reduces the failures to one message: the text before the first colon of the last message
     * that has at least two colon-separated parts. Example: ["x: a", "set item: timeout"] gives
     * ["set item"]. A message ending in a colon yields one part because split drops trailing empty
     * strings, so it is skipped; when nothing qualifies the original list is returned.
     */
    private static List<String> simplifyFailedMessages(List<String> failedMessages) {

        String message = "";
        if (!Utils.isEmpty(failedMessages)) {
            for (String out1 : failedMessages) {
                String[] words = out1.split("\\:");
                if (words.length < 2) {
                    continue;
                }
                message = words[0];
            }
        }
        if (Utils.isEmpty(message)) {
            return failedMessages;
        }
        return Lists.newArrayList(message);
    }

    /**
     * Builds, without saving, an immediate one-off task for one device with status "1", a "Task
     * Create" history entry and a single execution stamped with the current time whose only entry
     * is "Delivering". Create, update, start and next execute times all equal that moment.
     */
    public static ConfigTask initConfigTask(String taskName, String configType, String function, ConfigDevice device) {
        ConfigTask task = new ConfigTask();
        task.setConfigTaskId(Utils.getUUID());
        task.setTaskName(taskName);
        task.setFunction(function);
        task.setConfigType(configType);
        task.setRecurrent(false);
        task.setImmediatelyExecute(true);
        List<ConfigDevice> devices = Lists.newArrayList(device);
        task.setDevices(devices);
        Date now = new Date();
        task.setCreateTime(now);
        task.setUpdateTime(now);
        task.setStatus("1");

        List<TaskHistory> taskHistories = Lists.newArrayList();
        TaskHistory th = new TaskHistory();
        th.setDate(new Date());
        th.setAction("Task Create");
        th.setDescription(task.getCreateUserName() + " created this task");
        taskHistories.add(th);
        task.setTaskHistories(taskHistories);

        String execuTime = Utils.convertDate2String(now);
        task.setExecuteTime(execuTime);
        List<SingleExecutionConfigResult> allConfigResults = Lists.newArrayList();
        List<DeviceConfigResult> configResults = Lists.newArrayList();
        for (ConfigDevice cd : task.getDevices()) {
            DeviceConfigResult dcr = new DeviceConfigResult();
            dcr.setDeviceId(cd.getId());
            dcr.setDeviceIp(cd.getDeviceIp());
            dcr.setSysName(cd.getSysName());
            dcr.setSiteName(cd.getSiteName());
            dcr.setNetworkName(cd.getNetworkName());
            dcr.setModelName(cd.getModuleType());
            dcr.setExecuteTime(execuTime);
            dcr.setConfigScheduleId(task.getConfigTaskId());
            dcr.setDeliverStatus("Delivering");
            configResults.add(dcr);
        }

        SingleExecutionConfigResult result = new SingleExecutionConfigResult();
        result.setDeliverStatus("Delivering");
        result.setExecuteTime(execuTime);
        result.setConfigResults(configResults);
        allConfigResults.add(result);
        task.setAllConfigResults(allConfigResults);
        task.setLatestResult("Delivering");
        task.setStartTime(now);
        task.setNextExecuteTime(now);
        return task;
    }


    /**
     * Marks every entry of the newest execution as "Failed To Deliver" with the single given
     * message and configSuccess false, and sets the same latest result; the task object is changed
     * but not saved here. A task without executions is left as is.
     */
    public static void recordFailedConfigResult(ConfigTask task, String message) {
        List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
        if (Utils.isEmpty(allConfigResults)) {
            return;
        }
        int index = allConfigResults.size() - 1;
        SingleExecutionConfigResult result = allConfigResults.get(index);
        for (DeviceConfigResult dcr : result.getConfigResults()) {
            dcr.setFailedMessages(Lists.newArrayList(message));
            dcr.setDeliverStatus("Failed To Deliver");
            dcr.setConfigSuccess(false);
        }
        allConfigResults.get(index).setDeliverStatus("Failed To Deliver");
        task.setLatestResult("Failed To Deliver");
    }

    /**
     * After a "Device Status" task, copies the PoE admin mode it set onto the stored PoE record of
     * the task's first device. The PoE template is the first whose category id equals the
     * PORT_POE_INFO value; port index and admin mode come from the relational items of the
     * "PortCtrlEntry" item, names compared ignoring case.
     */
    public static void updatePortPoeStatus(ConfigTask task) {
        if (!"Device Status".equals(task.getConfigType())) {
            return;
        }
        QuickConfig quickConfig = quickConfigDBService.queryQuickConfigById(task.getConfigContentId());
        if (quickConfig == null || Utils.isEmpty(quickConfig.getConfigTemplates())) {
            return;
        }
        List<ConfigurationTemplate> templates = quickConfig.getConfigTemplates();
        ConfigurationTemplate template = null;
        for (ConfigurationTemplate ct : templates) {
            if (MonitorCategoryEnum.PORT_POE_INFO.getValue().equals(ct.getConfigCategoryId())) {
                template = ct;
                break;
            }
        }
        if (template == null || Utils.isEmpty(task.getDevices())) {
            return;
        }
        String portIndex = "";
        String adminMode = "";
        // If several items are named PortCtrlEntry, the last one's values are kept.
        for (ConfigItem configItem : template.getConfigItems()) {
            if (!"PortCtrlEntry".equalsIgnoreCase(configItem.getName())) {
                continue;
            }
            ItemRelationalOids relationalOids = configItem.getRelationalOids();
            if (relationalOids == null || Utils.isEmpty(relationalOids.getConfigItems())) {
                continue;
            }
            for (RelationalConfigItem rci : relationalOids.getConfigItems()) {
                if ("PortIndex".equalsIgnoreCase(rci.getName())) {
                    portIndex = rci.getValue();
                    continue;
                }
                if ("AdminMode".equalsIgnoreCase(rci.getName())) {
                    // The configured value is an enum value; mapping value to name gives the admin
                    // mode name stored on the PoE record. A value missing from the enum list gives
                    // null.
                    adminMode = buildEnumValueMap(rci.getEnumValues(), false).get(rci.getValue());
                }
            }
        }
        // portIndex must hold integer text by now, since Integer.valueOf throws
        // NumberFormatException otherwise.
        PortPoEInfo poeInfo = portPoEInfoDBService.queryPoeInfoByDeviceIdAndPort(task.getDevices().get(0).getId(), Integer.valueOf(portIndex));
        if (poeInfo != null) {
            poeInfo.setAdminMode(adminMode);
            poeInfo.setUpdateTime(new Date());
            portPoEInfoDBService.updatePortPoeInfos(Lists.newArrayList(poeInfo));
        }
    }

    /**
     * Builds a lookup over the enum values: name to value when isKeyName is true, value to name
     * otherwise, with values turned into strings. A repeated key keeps the last entry; a null or
     * empty list gives an empty map.
     */
    private static Map<String, String> buildEnumValueMap(List<OIDEnumValue> enumValues, boolean isKeyName) {
        Map<String, String> map = Maps.newHashMap();
        if (Utils.isEmpty(enumValues)) {
            return map;
        }
        for (OIDEnumValue enumValue : enumValues) {
            if (isKeyName) {
                map.put(enumValue.getName(), enumValue.getValue() + "");
            } else {
                map.put(enumValue.getValue() + "", enumValue.getName());
            }
        }
        return map;
    }

    /**
     * Resolves the probe serving the device's network through queryIsOnlineById; returns null and
     * logs an error when the network, its probe id or the probe is not found.
     */
    public static Probe findConfigProbe(ConfigDevice cd) {
        Probe probe = null;
        Network network = networkDBService.selectSimpleNetworkById(cd.getNetworkId());
        if (network == null || Utils.isEmpty(network.getProbeId())) {
            logger.error("Network：{} not found", cd.getNetworkId());
        } else {
            probe = probeDBService.queryIsOnlineById(network.getProbeId());
            if (probe == null) {
                logger.error("Probe:{} not found", network.getProbeId());
            }
        }
        return probe;
    }

    /**
     * Folds incoming device results into the task's executions whose time is in executeTimes,
     * newest first, and returns the deliver status of the last applied result. mapResults is keyed
     * "executeTime#deviceId"; results handled here are removed from it and applied ones are added
     * to logs. A completed execution becomes Done, Partially Done or Failed, and once the newest
     * execution has left delivery the task ends or moves to its next run. The ConfigTask itself is
     * not saved here.
     */
    public static String updateConfigResult(ConfigTask task, Map<String, DeviceConfigResult> mapResults,
                                            Set<String> executeTimes, List<DeviceConfigResult> logs) {
        String dispatchResult = null;
        List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
        String configType = task.getConfigType();
        boolean haveUpdate = false;
        boolean needEndTask = false;
        for (int i = allConfigResults.size() - 1; i >= 0; i--) {
            SingleExecutionConfigResult sec = allConfigResults.get(i);
            String executeTime = sec.getExecuteTime();
            if (!executeTimes.contains(executeTime)) {
                continue;
            }
            List<DeviceConfigResult> configResults = sec.getConfigResults();
            int delivered = 0;
            int failed = 0;
            int completed = 0;
            for (DeviceConfigResult dcr : configResults) {
                String deviceResultKey = executeTime + "#" + dcr.getDeviceId();
                DeviceConfigResult result = mapResults.get(deviceResultKey);
                if (result != null) {
                    // An incoming result is dropped from the map and skipped when the stored entry
                    // already succeeded or already has the same flag; a stored false with a
                    // different incoming flag still applies the result but leaves haveUpdate and
                    // the map as they are; a stored null marks the task for update. Incoming
                    // results must carry a non-null configSuccess, since equals is called on it.
                    if (Boolean.TRUE.equals(dcr.getConfigSuccess()) || result.getConfigSuccess().equals(dcr.getConfigSuccess())) {
                        mapResults.remove(deviceResultKey);
                        continue;
                    } else if (Boolean.FALSE.equals(dcr.getConfigSuccess())) {
                        haveUpdate |= Boolean.FALSE; // configSuccess is false, this device needs no database update
                    } else {
                        haveUpdate = Boolean.TRUE;
                        mapResults.remove(deviceResultKey);
                    }
                    // Failure text is condensed before storing, as summarizeFailedMessages
                    // describes.
                    List<String> failedMessages = summarizeFailedMessages(result);
                    dispatchResult = result.getDeliverStatus();
                    // A check-restore result whose MD5 differs only copies backup data when
                    // successful, goes to the logs, and the entry is not counted below in this
                    // pass.
                    boolean isRestore = isRestoreMismatch(task, result);
                    if (isRestore) {
                        copyBackupResult(result.getConfigType(), dcr, result, isRestore);
                        logs.add(result);
                        continue;
                    }
                    dcr.setConfigSuccess(result.getConfigSuccess());
                    // Failure messages are replaced unless this is a backup task receiving a
                    // successful "Restore" result, which keeps the backup's own messages.
                    if (!"Backup".equals(task.getConfigType()) ||
                            !"Restore".equals(result.getConfigType())
                            || !dcr.getConfigSuccess()) {
                        dcr.setFailedMessages(failedMessages);
                    }
                    dcr.setDeliverStatus(result.getDeliverStatus());
                    copyBackupResult(result.getConfigType(), dcr, result, isRestore);
                    markBackupRestoreFailure(dcr, result, configType);
                    logs.add(result);
                }
                // Entries in "Delivered" or "Delivering" are treated as still in progress; any
                // other status counts as completed, split by configSuccess.
                if (!dcr.getDeliverStatus().equals("Delivered") &&
                        !dcr.getDeliverStatus().equals("Delivering")) {
                    completed++;
                    if (Boolean.TRUE.equals(dcr.getConfigSuccess())) {
                        delivered++;
                    } else {
                        failed++;
                    }
                }
            }
            // Example: three completed entries, two succeeded and one failed, give delivered 2 and
            // failed 1, both below 3, so "Partially Done". History is recorded only for quick and
            // advanced config tasks, but any completed execution asks for the task to end.
            if (completed == configResults.size()) {
                TaskHistory th = new TaskHistory();
                th.setDate(new Date());
                if (delivered == configResults.size()) {
                    sec.setDeliverStatus("Done");
                    th.setAction("Task Execute");
                    th.setDescription("The task was executed successfully");
                }
                if (delivered < configResults.size() && failed < configResults.size()) {
                    sec.setDeliverStatus("Partially Done");
                    th.setAction("Task Execute");
                    th.setDescription("The task was partially executed successfully");
                }
                if (failed == configResults.size()) {
                    sec.setDeliverStatus("Failed");
                    th.setAction("Task Error");
                    th.setDescription("The task failed to execute");
                }
                if ("Quick Config".equals(configType) || "Advanced Config".equals(configType)) {
                    task.getTaskHistories().add(th);
                }
                needEndTask = true;
            }
        }
        if (!haveUpdate) { // configSuccess is false, no need to update database
            return dispatchResult;
        }
        task.setUpdateTime(new Date());
        // The latest result follows the newest execution, even when the update touched an older
        // one.
        SingleExecutionConfigResult lastResult = allConfigResults.get(allConfigResults.size() - 1);
        task.setLatestResult(lastResult.getDeliverStatus());
        // A newest execution still "Delivered" or "Delivering" leaves the task running as it is.
        if ("Delivered".equals(lastResult.getDeliverStatus()) ||
                "Delivering".equals(lastResult.getDeliverStatus())) {
            return dispatchResult;
        }

        boolean planContinue = false;
        // Same end-or-continue logic as endConfigTask, with the next run computed from the newest
        // execution's time.
        if (!task.isRecurrent() && task.getScheduleId() == null) {
            task.setEndTime(new Date());
            task.setStatus("3");
        } else {
            Schedule schedule = null;
            try {
                List<Schedule> schedules = coreServerCacheService.getSchedules(Lists.newArrayList(task.getScheduleId()));
                if (!Utils.isEmpty(schedules)) {
                    schedule = schedules.get(0);
                }
            } catch (final Exception e) {
                logger.error("Exception to query schedule:{}, errorMsg:{}", task.getScheduleId(), e);
            }
            if (schedule != null && !schedule.getIsSinglePlan()) {
                Result<Date> result = ScheduleUtils.calculateNextExecuteTime(schedule, Utils.convertString2Date(lastResult.getExecuteTime()));
                if (result.isSuccess()) {
                    task.setNextExecuteTime(result.getValue());
                    planContinue = true;
                    String status = initNewDeviceConfigResult(task);
                    // The waiting status replaces the return value only when an incoming result
                    // had already set a non-empty one.
                    dispatchResult = Utils.isEmpty(dispatchResult) ? dispatchResult : status;
                }
            }
        }
        // The task ends only if an execution completed in this call and no next run was planned; a
        // task without a schedule already got its end time and status above.
        if (!planContinue && needEndTask) {
            Date now = new Date();
            task.setEndTime(now);
            task.setStatus("3");
            if ("Quick Config".equals(configType) || "Advanced Config".equals(configType)) {
                TaskHistory th = new TaskHistory();
                th.setDate(now);
                th.setAction("Task End");
                th.setDescription("The task has been completed");
                task.getTaskHistories().add(th);
            }
            if (!Utils.isEmpty(task.getScheduleTaskInfoId())) {
                ScheduleTaskInfo sti = scheduleTaskDBService.queryById(task.getScheduleTaskInfoId());
                if (sti != null) {
                    sti.setStatus("3");
                    sti.setUpdateTime(now);
                    scheduleTaskDBService.updateScheculeTask(sti);
                }
            }
        }
        return dispatchResult;
    }

    /**
     * For a backup task receiving a failed "Restore" result, rewrites the entry's failures into
     * one message built from the first. Example: first failure "timeout" gives "Backed up, failed
     * to restore(timeout)". The entry must hold at least one failure message by then.
     */
    private static void markBackupRestoreFailure(DeviceConfigResult result, DeviceConfigResult deviceResult, String configType) {
        if ("Backup".equals(configType) && "Restore".equals(deviceResult.getConfigType())) {
            if (!result.getConfigSuccess()) {
                String message = "Backed up, failed to restore(" + result.getFailedMessages().get(0) + ")";
                result.setFailedMessages(Lists.newArrayList(message));
            }
        }
    }

    /**
     * Condenses failure messages to their text before the first colon. Device Status results and
     * empty lists are returned as is, as is a single message with fewer than three dot-separated
     * parts or containing "Exception". Example: "Set item(a.b.c: no response" has three dot parts,
     * so it becomes "Set item(a.b.c" and, as the parenthesis is open, "Set item(a.b.c)". Messages
     * without a colon are dropped; if none remain the original list is returned.
     */
    private static List<String> summarizeFailedMessages(DeviceConfigResult deviceConfigResult) {
        if ("Device Status".equals(deviceConfigResult.getConfigType())) {
            return deviceConfigResult.getFailedMessages();
        }
        if (Utils.isEmpty(deviceConfigResult.getFailedMessages())) {
            return deviceConfigResult.getFailedMessages();
        }
        List<String> messages = Lists.newArrayList();
        List<String> failedMessages = deviceConfigResult.getFailedMessages();
        if (failedMessages.size() == 1 &&
                (failedMessages.get(0).split("\\.").length < 3 || failedMessages.get(0).contains("Exception"))) {
            return failedMessages;
        }
        for (String message : deviceConfigResult.getFailedMessages()) {
            String[] messageWords = message.split("\\:");
            if (messageWords.length < 2) {
                continue;
            }
            String errorMessage = messageWords[0];
            if (errorMessage.contains("(") && !errorMessage.contains(")")) {
                errorMessage = errorMessage + ")";
            }
            messages.add(errorMessage);
        }
        if (!Utils.isEmpty(messages)) {
            return messages;
        }
        return failedMessages;
    }

    /**
     * True only for a "Check Restore" result not marked failed, on a task with restore checking,
     * whose received MD5 differs from the first task device's file MD5. The first device and its
     * MD5 must exist whenever the first condition holds.
     */
    private static boolean isRestoreMismatch(ConfigTask task, DeviceConfigResult deviceResult) {
        if ("Check Restore".equals(deviceResult.getConfigType()) && !Boolean.FALSE.equals(deviceResult.getConfigSuccess())) {
            if (!task.getDevices().get(0).getFileMd5().equals(deviceResult.getReceiveMd5()) && task.isCheckRestore()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies file name and received MD5 from a successful Backup or Check Restore result onto the
     * stored entry; in the check-restore mismatch case it also sets the message
     * "Done(Configuration is restored)". Other types or unsuccessful results change nothing.
     */
    private static void copyBackupResult(String configType, DeviceConfigResult detail, DeviceConfigResult result, boolean isCheckRestore) {
        if (("Backup".equals(configType) || "Check Restore".equals(configType))
                && Boolean.TRUE.equals(result.getConfigSuccess())) {
            detail.setFileName(result.getFileName());
            detail.setReceiveMd5(result.getReceiveMd5());
            if (isCheckRestore && "Check Restore".equals(configType)) {
                detail.setFailedMessages(Lists.newArrayList("Done(Configuration is restored)"));
            }
        }
    }

    /**
     * Groups incoming results by configScheduleId, which the seeding methods set to the config
     * task id, and keys each group by "executeTime#deviceId", the key updateConfigResult looks up.
     * Each execute time seen is added to the caller's executeTimes set, and a repeated key keeps
     * the last result. Example: results for D1 and D2 at time T on task K give {K: {"T#D1",
     * "T#D2"}} and add T to executeTimes.
     */
    public static Map<String, Map<String, DeviceConfigResult>> collectSingleExecuteResult(List<DeviceConfigResult> deviceConfigResults, Set<String> executeTimes) {
        Map<String, Map<String, DeviceConfigResult>> scheduleId2DeviceConfigResult = Maps.newHashMap();
        for (DeviceConfigResult dcr : deviceConfigResults) {
            String scheduleId = dcr.getConfigScheduleId();
            String executeTime = dcr.getExecuteTime();
            Map<String, DeviceConfigResult> config2Result = scheduleId2DeviceConfigResult.get(scheduleId);
            if (config2Result == null) {
                config2Result = Maps.newHashMap();
            }
            config2Result.put(executeTime + "#" + dcr.getDeviceId(), dcr);
            scheduleId2DeviceConfigResult.put(scheduleId, config2Result);
            executeTimes.add(executeTime);
        }
        return scheduleId2DeviceConfigResult;
    }

    /**
     * Maps each device template's object id to the first of its configuration templates whose
     * category matches templateType, after applying any trait profile. A category matches when it
     * equals templateType ignoring case, or when it is the v2 counterpart for the firmware
     * upgrade, next boot image, reboot, backup, restore, save or isSflow type. The call fails with
     * DATA_MISSING if some device's object id gets no template or nothing was found at all.
     */
    public static Result<Map<String, ConfigurationTemplate>> collectConfigTemplate2(List<Device> devices, String templateType) {
        boolean isFwUpgrade = "FirmwareUpgrade".equals(templateType);
        boolean isFwNextBootImg = "FwNextBootImg".equals(templateType);
        boolean isReboot = "Reboot".equals(templateType);
        boolean isBackup = "Backup".equals(templateType);
        boolean isRestore = "Restore".equals(templateType);
        boolean isSave = "Save".equals(templateType);
        boolean isSflow = "38eb14d2-a571-480b-a0e0-48fafb155868".equals(templateType);
        Set<String> deviceTemplateIds = Sets.newHashSet();
        // Keyed by object id, so devices sharing an object id count once in the coverage check
        // below.
        Map<String, Device> sysObjectIds = Maps.newHashMap();
        for (Device device : devices) {
            sysObjectIds.put(device.getSysObjectId(), device);
            deviceTemplateIds.add(device.getDeviceTemId());
        }
        List<DeviceTemplate> deviceTems = deviceTemplateDBService.queryDeviceTemplateIn(Lists.newArrayList(deviceTemplateIds), new String[]{"configTemplateIds", "deviceOid"});
        Map<String, ConfigurationTemplate> templates = Maps.newHashMap();
        for (DeviceTemplate deviceTem : deviceTems) {
            String objectId = deviceTem.getDeviceOid();
            List<String> configTemplateIds = deviceTem.getConfigTemplateIds();
            List<ConfigurationTemplate> configTemplates = configurationTemplateDBService.queryConfigurationTemplateIn(configTemplateIds);
            if (Utils.isEmpty(configTemplates)) {
                continue;
            }
            for (ConfigurationTemplate configTemplate : configTemplates) {
                String configCategoryId = configTemplate.getConfigCategoryId();
                if (configCategoryId.equalsIgnoreCase(templateType) ||
                        (isFwNextBootImg && configCategoryId.equalsIgnoreCase("v2_fw_next_boot_img")) || (isFwUpgrade && configCategoryId.equalsIgnoreCase("v2_firmware_upgrade")) ||
                        (isReboot && configCategoryId.equalsIgnoreCase("v2_reboot")) || (isBackup && configCategoryId.equalsIgnoreCase("v2_backup")) ||
                        (isRestore && configCategoryId.equalsIgnoreCase("v2_restore")) || (isSave && configCategoryId.equalsIgnoreCase("v2_save")) ||
                        (isSflow && configCategoryId.equalsIgnoreCase("v2_sflow"))) {
                    templates.put(objectId, applyTraitProfile(configTemplate, templateType));
                    break;
                }
            }
        }
        // Templates are keyed by the device template's object id, devices by their own; one
        // uncovered device fails the whole call. Example: two devices with different object ids
        // where only one template resolves give sizes 1 and 2, and the failure logs the missing
        // device's module type.
        if (templates.size() != sysObjectIds.size()) {
            Set<String> keys = templates.keySet();
            for (String sysObjectId : sysObjectIds.keySet()) {
                if (!keys.contains(sysObjectId)) {
                    String deviceId = sysObjectIds.get(sysObjectId).getModuleType();
                    logger.error("Device template [{}] is not associated with [{}] configuration template.", deviceId, templateType);
                    return Utils.failed(DViewError.ErrorTag.DATA_MISSING, "Config Template of device is not found.");
                }
            }
        }
        if (Utils.isEmpty(templates)) {
            logger.error("Device template is not associated with [{}] configuration template.", templateType);
            return Utils.failed(DViewError.ErrorTag.DATA_MISSING, "Config Template of device is not found.");
        }
        return Utils.success(templates);
    }

    /**
     * Flattens a trait profile into the template in place: for each profile with config items the
     * template takes the trait's method and those items, and its profiles and trait profile are
     * cleared. With several such profiles the last one's items remain. A template without a trait
     * profile or profiles is returned unchanged.
     */
    private static ConfigurationTemplate applyTraitProfile(ConfigurationTemplate temp, String templateType) {
        TraitProfile trait = temp.getTraitProfile();
        if (trait == null) {
            return temp;
        }
        String method = trait.getMethod();
        List<com.drarano.dview8.common.model.template.Profile> items = trait.getProfiles();
        if (Utils.isEmpty(items)) {
            return temp;
        }
        items.forEach((com.drarano.dview8.common.model.template.Profile item) -> {
            List<ConfigItem> configItems = item.getConfigItems();
            if (Utils.isEmpty(configItems)) {
                return;
            }
            temp.setMethod(method);
            temp.setConfigItems(configItems);
            temp.setProfiles(null);
            temp.setTraitProfile(null);
            logger.info("[traitProfileToTemplate] \ncategory:{}\ntemplate:{}", templateType, Utils.obj2JsonStr(temp));
        });
        return temp;
    }

    /**
     * Sets upgrade status "End" on the given devices that are "Rebooting" or "Immediate
     * Rebooting"; other devices are left out of the update, and only the upgrade status field is
     * written.
     */
    public static void updateDeviceUpgradeStatus(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)) {
            return;
        }
        List<Device> devices = deviceDBService.queryIn(deviceIds, new String[]{"upgradeStatus"});
        List<Device> updateDevices = Lists.newArrayList();
        for (Device device : devices) {
            if (!"Rebooting".equals(device.getUpgradeStatus()) &&
                    !"Immediate Rebooting".equals(device.getUpgradeStatus())) {
                continue;
            }
            device.setUpgradeStatus("End");
            updateDevices.add(device);
        }
        deviceDBService.updateDevices(updateDevices, new String[]{"upgradeStatus"});
    }

    /**
     * For each result, updates the deliver status of the stored device config log identified by
     * execute time, device id and config schedule id; the map keys are not used.
     */
    public static void updateDeviceConfigLogs(Map<String, DeviceConfigResult> mapResults) {
        if (Utils.isEmpty(mapResults)) {
            return;
        }
        for (DeviceConfigResult dcr : mapResults.values()) {
            deviceConfigLogDBService.updateDeviceConfigLog(Utils.convertString2Date(dcr.getExecuteTime()),
                    dcr.getDeviceId(), dcr.getConfigScheduleId(), dcr.getDeliverStatus());
        }
    }

    /**
     * Batch form of updateDeviceLastResult: only the first device of each task is updated, and
     * every mapped status is written, not only end states. A later task for the same device and
     * type overwrites an earlier one. Devices listed in rebootDeviceIds that were rebooting end
     * their upgrade status.
     */
    public static void updateDeviceLastResults(List<ConfigTask> configTasks, List<String> rebootDeviceIds) {
        if (Utils.isEmpty(configTasks)) {
            return;
        }
        Map<String, String> backupResult = Maps.newHashMap(); // element: status#lastResult
        Map<String, String> restoreResult = Maps.newHashMap();
        Map<String, String> upgradeResult = Maps.newHashMap();
        for (ConfigTask task : configTasks) {
            String configType = task.getConfigType();
            if (Utils.isEmpty(task.getDevices())) {
                continue;
            }
            String deviceId = task.getDevices().get(0).getId();
            String lastResult = task.getLatestResult();
            String status = "End";
            // Same status mapping as updateDeviceLastResult. "Failed To Deliver" is mapped to
            // "End" first and then shortened to "Failed" for the stored result. Example: a backup
            // task at "Failed To Deliver" stores "End#Failed", giving backupStatus "End" and
            // latestBackupResult "Failed".
            if ("Upgrading: Waiting to reboot manually".equals(lastResult)) {
                status = "Waiting Reboot";
            } else if ("Delivering".equals(lastResult) || "Running".equals(lastResult)) {
                status = "Doing";
            } else if (!Utils.isEmpty(lastResult) && lastResult.startsWith("Waiting")) {
                status = "Waiting";
            }
            if ("Failed To Deliver".equals(lastResult)) {
                lastResult = "Failed";
            }
            lastResult = status + "#" + lastResult;
            if ("Backup".equals(configType)) {
                backupResult.put(deviceId, lastResult);
            } else if ("Restore".equals(configType)) {
                restoreResult.put(deviceId, lastResult);
            } else if ("Firmware Upgrade".equals(configType)) {
                upgradeResult.put(deviceId, lastResult);
            }
        }
        List<String> needUpdates = Lists.newArrayList();
        needUpdates.addAll(backupResult.keySet());
        needUpdates.addAll(restoreResult.keySet());
        needUpdates.addAll(upgradeResult.keySet());
        if (Utils.isEmpty(needUpdates)) {
            return;
        }
        List<Device> devices = deviceDBService.queryIn(needUpdates, new String[]{"backupStatus",
                "latestBackupResult", "restoreStatus", "latestRestoreResult", "upgradeStatus", "latestUpgradeResult"});
        Date now = new Date();
        for (Device device : devices) {
            String result = backupResult.get(device.getId());
            if (!Utils.isEmpty(result)) {
                String[] results = result.split("#");
                device.setBackupStatus(results[0]);
                device.setLatestBackupResult(results[1]);
            }
            result = restoreResult.get(device.getId());
            if (!Utils.isEmpty(result)) {
                String[] results = result.split("#");
                device.setRestoreStatus(results[0]);
                device.setLatestRestoreResult(results[1]);
            }
            result = upgradeResult.get(device.getId());
            if (!Utils.isEmpty(result)) {
                String[] results = result.split("#");
                String oldStatus = device.getUpgradeStatus();
                device.setUpgradeStatus(results[0]);
                // rebootDeviceIds must be non-null whenever an upgrade result is present. A
                // finished reboot overrides the mapped status with "End", and the latest upgrade
                // result below is left alone when the device was in "Immediate Rebooting".
                if (rebootDeviceIds.contains(device.getId()) && ("Rebooting".equals(oldStatus) ||
                        "Immediate Rebooting".equals(oldStatus))) {
                    device.setUpgradeStatus("End");
                }
                if (!"Immediate Rebooting".equals(oldStatus)) {
                    device.setLatestUpgradeResult(results[1]);
                }
            }
            device.setUpdateTime(now);
        }
        deviceDBService.updateDevices(devices, new String[]{"backupStatus",
                "latestBackupResult", "restoreStatus", "latestRestoreResult", "upgradeStatus", "latestUpgradeResult"});
    }

    /**
     * Batch form of recordDeviceConfigLog over several tasks, with allLogs keyed by config task
     * id; every task in configTasks needs an entry there. Besides the logs it gathers, per probe,
     * cache file names for failed backup, restore and firmware upgrade results and queues one
     * clear-cache probe task per probe and type. If none of the devices are found in the database
     * nothing is done, not even the file release.
     */
    public static void recordDeviceConfigLogs(List<ConfigTask> configTasks, Map<String, List<DeviceConfigResult>> allLogs) {
        if (Utils.isEmpty(allLogs)) {
            return;
        }
        Set<String> deviceIds = Sets.newHashSet();
        for (List<DeviceConfigResult> detailResults : allLogs.values()) {
            for (DeviceConfigResult dcr : detailResults) {
                deviceIds.add(dcr.getDeviceId());
            }
        }
        List<Device> devices = deviceDBService.queryIn(Lists.newArrayList(deviceIds),
                new String[]{"networkId", "sysObjectId",
                        "deviceTemId", "upgradeStatus"});
        if (Utils.isEmpty(devices)) {
            return;
        }
        Map<String, Device> deviceIds2Devices = Maps.newHashMap();
        Set<String> networkIds = Sets.newHashSet();
        for (Device device : devices) {
            deviceIds2Devices.put(device.getId(), device);
            networkIds.add(device.getNetworkId());
        }

        List<Network> networks = networkDBService.queryNetworksByNetworkIds(Lists.newArrayList(networkIds), new String[]{"siteId", "probeId"});
        Map<String, Network> networkIds2SiteId = Maps.newHashMap();
        if (!Utils.isEmpty(networks)) {
            networkIds2SiteId = networks.stream().collect(Collectors.toMap(DiscoveryInput::getNetworkId, x -> x));
        }

        List<DeviceConfigLog> logs = Lists.newArrayList();
        // The time zone offset is read at most once, on the first failed backup, and reused for
        // every backup file name.
        int interval = -1;
        Map<String, List<String>> backupFiles = Maps.newHashMap();
        Map<String, List<String>> restoreFiles = Maps.newHashMap();
        Map<String, List<String>> fwUpgradeFiles = Maps.newHashMap();
        for (ConfigTask task : configTasks) {
            List<DeviceConfigResult> dcrs = allLogs.get(task.getConfigTaskId());
            String configType = task.getConfigType();

            List<ConfigurationTemplate> templates = Lists.newArrayList();
            if ("Advanced Config".equals(configType)) {
                Profile profile = profileDBService.queryProfileById(task.getConfigContentId());
                if (profile != null) {
                    templates = profile.getConfigTemplates();
                }
            }

            Map<String, ConfigurationTemplate> sysObjectId2Templates = Maps.newHashMap();
            ConfigurationCategory configurationCategory = null;
            if ("Quick Config".equals(configType) || "Device Alarm".equals(configType)) {
                List<Device> deviceInfos = Lists.newArrayList();
                for (DeviceConfigResult dcr : dcrs) {
                    Device di = deviceIds2Devices.get(dcr.getDeviceId());
                    if (di != null) {
                        deviceInfos.add(di);
                    }
                }
                QuickConfig quickConfig = quickConfigDBService.queryQuickConfigById(task.getConfigContentId());
                if (quickConfig != null && quickConfig.getConfigCategory() != null) {
                    String templateType = quickConfig.getConfigCategory().getConfigCategoryId();
                    configurationCategory = quickConfig.getConfigCategory();
                    Result<Map<String, ConfigurationTemplate>> result = null;
                    result = collectConfigTemplate2(deviceInfos, templateType);
                    if (result.isSuccess()) {
                        sysObjectId2Templates = result.getValue();
                    }
                }
            }

            List<ConfigurationTemplate> configTemplates = Lists.newArrayList();
            if ("Device Status".equals(configType)) {
                QuickConfig quickConfig = quickConfigDBService.queryQuickConfigById(task.getConfigContentId());
                if (quickConfig != null) {
                    configTemplates = quickConfig.getConfigTemplates();
                }
            }

            for (DeviceConfigResult dcr : dcrs) {

                DeviceConfigLog log = new DeviceConfigLog();
                log.setId(Utils.getUUID());
                log.setTaskId(task.getConfigTaskId());
                log.setLogTime(Utils.convertString2Date(dcr.getExecuteTime()));
                log.setConfigFunction(task.getFunction());

                if (Utils.isEmpty(task.getCreateUserId())) {
                    log.setUserId("DV8System");
                } else {
                    log.setUserId(task.getCreateUserId());
                }
                log.setConfigType(task.getConfigType());
                log.setDeviceId(dcr.getDeviceId());
                String msg = dcr.getDeliverStatus();
                List<String> failedMessages = dcr.getFailedMessages();
                if ("SNMP".equals(task.getProtocolMethod())) {
                    failedMessages = simplifyFailedMessages(dcr.getFailedMessages());
                }
                if (!Utils.isEmpty(failedMessages) && !dcr.getConfigSuccess()) {
                    if (!Utils.isEmpty(failedMessages.get(0))) {
                        msg = msg + "(" + failedMessages.get(0) + ")";
                    } else {
                        msg = msg + "(Response null)";
                    }
                }
                log.setConfigResult(msg);
                Device device = deviceIds2Devices.get(dcr.getDeviceId());
                if (device == null) {
                    logger.error("Device[{}] not exist in db!", dcr.getDeviceId());
                } else {
                    log.setNetworkId(device.getNetworkId());
                    if (networkIds2SiteId.containsKey(device.getNetworkId())) {
                        log.setSiteId(networkIds2SiteId.get(device.getNetworkId()).getSiteId());
                    }
                }
                log.setTask(task.getTaskName());
                if ("Advanced Config".equals(configType)) {
                    log.setConfigTemplates(templates);
                } else if ("Quick Config".equals(configType)) {
                    ConfigurationTemplate ct = sysObjectId2Templates.get(device == null ? null : device.getSysObjectId());
                    if (ct != null && configurationCategory != null) {
                        ConfigTemplateUtils.fillConfigCategoryItems(configurationCategory, ct);
                        ConfigTemplateUtils.enhanceConfigTemplate(ct);
                        log.setConfigTemplates(Lists.newArrayList(ct));
                    }
                } else if ("Device Status".equals(configType)) {
                    log.setConfigTemplates(configTemplates);
                } else if ("Firmware Upgrade".equals(task.getConfigType()) && Utils.isEmpty(dcr.getFileName())) {
                    log.setConfigFunction("Reboot");
                    log.setConfigType("Reboot");
                }
                if (!Utils.isEmpty(log.getConfigTemplates())) {
                    log.setConfigTemplates(ConfigTemplateUtils.enableConfigLogTemplates(log.getConfigTemplates(), dcr.getFailedMessages()));
                }
                logs.add(log);
                // Only results whose deliver status is exactly "Failed" produce clean-up names.
                // Each needs its device's network among the loaded networks, since the probe id is
                // read from it.
                if ("Failed".equals(dcr.getDeliverStatus())) {
                    if ("Backup".equals(configType) && device != null && !Utils.isEmpty(dcr.getExecuteTime())) {
                        if (interval == -1) {
                            interval = getSystemTimeZoneInterval();
                        }
                        // Backup names are rebuilt from the task's first device, the execute time
                        // and the time zone offset by fillBackupFileName.
                        String fileName = ConfigTemplateUtils.fillBackupFileName(task.getDevices().get(0), dcr.getExecuteTime(), interval);
                        String probeId = networkIds2SiteId.get(device.getNetworkId()).getProbeId();
                        List<String> fileNames = backupFiles.get(probeId);
                        if (Utils.isEmpty(fileNames)) {
                            fileNames = Lists.newArrayList();
                        }
                        fileNames.add(fileName);
                        backupFiles.put(probeId, fileNames);
                    } else if ("Restore".equals(configType) && device != null) {
                        ConfigDevice cd = task.getDevices().get(0);
                        String fileName = cd.getFileName();
                        // A restore file name lacking "#_", the device address and "-" is prefixed
                        // with the execute time and device address, separated by "$". Example:
                        // time T, address A and file f give "T$A$f".
                        if (!fileName.contains("#_") && !fileName.contains(cd.getDeviceIp()) && !fileName.contains("-")) {
                            fileName = dcr.getExecuteTime() + "$" + cd.getDeviceIp() + "$" + fileName;
                        }
                        String probeId = networkIds2SiteId.get(device.getNetworkId()).getProbeId();
                        List<String> fileNames = restoreFiles.get(probeId);
                        if (Utils.isEmpty(fileNames)) {
                            fileNames = Lists.newArrayList();
                        }
                        fileNames.add(fileName);
                        restoreFiles.put(probeId, fileNames);
                    } else if ("Firmware Upgrade".equals(configType) && device != null) {
                        ConfigDevice cd = task.getDevices().get(0);
                        // Firmware upgrades add two names per failure: device address and file
                        // joined by "#", then file and task id joined by "#".
                        String fileName = cd.getDeviceIp() + "#" + cd.getFileName();
                        String probeId = networkIds2SiteId.get(device.getNetworkId()).getProbeId();
                        List<String> fileNames = fwUpgradeFiles.get(probeId);
                        if (Utils.isEmpty(fileNames)) {
                            fileNames = Lists.newArrayList();
                        }
                        fileNames.add(fileName);
                        fileNames.add(cd.getFileName() + "#" + task.getConfigTaskId());
                        fwUpgradeFiles.put(probeId, fileNames);
                    }
                }
            }
            // Temporary tasks are deleted here as in recordDeviceConfigLog, but without checking
            // the task status first.
            String taskName = "Recurrent_" + MonitorCategoryEnum.PORT_POE_INFO.getValue() + "_Task";
            if ("Device Alarm".equals(configType) ||
                    ("Device Status".equals(configType) && taskName.equals(task.getTaskName()))) {
                quickConfigDBService.deleteQuickConfig(task.getConfigContentId());
                configTaskDBService.deleteConfigTasks(Lists.newArrayList(task.getConfigTaskId()));
            }
        }
        // Logs of all tasks are saved in one call; a save failure is only logged, and the cache
        // tasks and file release still run.
        try {
            deviceConfigLogDBService.createSystemLogs(logs);
        } catch (final Exception e) {
            logger.error("Record device config log error: ", e);
        }

        if (!Utils.isEmpty(backupFiles)) {
            for (String probeId : backupFiles.keySet()) {
                addClearCacheTask(backupFiles.get(probeId), CacheTypeEnum.BACKUP, probeId);
            }
        }
        if (!Utils.isEmpty(restoreFiles)) {
            for (String probeId : restoreFiles.keySet()) {
                addClearCacheTask(restoreFiles.get(probeId), CacheTypeEnum.RESTORE, probeId);
            }
        }
        if (!Utils.isEmpty(fwUpgradeFiles)) {
            for (String probeId : fwUpgradeFiles.keySet()) {
                addClearCacheTask(fwUpgradeFiles.get(probeId), CacheTypeEnum.FIRMWARE_UPGRADE, probeId);
            }
        }

        releaseMaintanceFileStatus(configTasks);
    }

    /**
     * Queues a "clear-cache" task for the probe, with the file names and cache type serialised as
     * JSON into its context and its status set to wait for the probe.
     */
    private static void addClearCacheTask(List<String> fileNames, CacheTypeEnum cacheTypeEnum, String probeId) {
        CacheType ct = new CacheType();
        ct.setIds(fileNames);
        ct.setType(cacheTypeEnum);
        Task task = TaskUtils.buildTask("0", probeId);
        task.setContext(Utils.obj2JsonStr(ct));
        task.setTaskType("clear-cache");
        task.setTaskStatus(TaskStatus.WAIT_PROBE_HANDLE.getValue());
        taskDBService.addTask(task);
    }

    /**
     * Unlinks ended tasks (status "3") from the maintenance files their devices use, and marks a
     * file "Not used" once no task is linked. Backup and Restore tasks qualify, Firmware Upgrade
     * tasks only when their latest result is not "Delivering", and other types never. Example: a
     * file linked to tasks K1 and K2 keeps K2 after K1 ends; once K2 ends too it becomes "Not
     * used".
     */
    public static void releaseMaintanceFileStatus(List<ConfigTask> configTasks) {
        Set<String> maintenanceFileIds = Sets.newHashSet();
        Map<String, List<String>> fileIdsToTaskIds = Maps.newHashMap();
        for (ConfigTask task : configTasks) {
            if (!"3".equals(task.getStatus())) {
                continue;
            }
            String configType = task.getConfigType();
            if (!"Restore".equals(configType) && !"Backup".equals(configType) &&
                    (!"Firmware Upgrade".equals(configType) || "Delivering".equals(task.getLatestResult()))) {
                continue;
            }
            for (ConfigDevice cd : task.getDevices()) {
                if (Utils.isEmpty(cd.getMaintenanceFileId())) {
                    continue;
                }
                maintenanceFileIds.add(cd.getMaintenanceFileId());
                List<String> taskIds = fileIdsToTaskIds.get(cd.getMaintenanceFileId());
                if (Utils.isEmpty(taskIds)) {
                    taskIds = Lists.newArrayList();
                }
                taskIds.add(task.getConfigTaskId());
                fileIdsToTaskIds.put(cd.getMaintenanceFileId(), taskIds);
            }
        }
        if (Utils.isEmpty(maintenanceFileIds)) {
            return;
        }
        Date now = new Date();
        List<MaintenanceFile> fileList = maintenanceDBService.queryMaintenanceFileByIds(Lists.newArrayList(maintenanceFileIds), new String[]{
                "relationalTaskIds", "usedStatus", "updateTime"});
        for (MaintenanceFile file : fileList) {
            if (!CollectionUtils.isEmpty(file.getRelationalTaskIds())) {
                if (fileIdsToTaskIds.containsKey(file.getId())) {
                    for (String tmp2 : fileIdsToTaskIds.get(file.getId())) {
                        file.getRelationalTaskIds().remove(tmp2);
                    }
                }
            }
            // A loaded file whose link list is already empty is also marked "Not used", and every
            // loaded file gets a new update time.
            if (CollectionUtils.isEmpty(file.getRelationalTaskIds())) {
                file.setUsedStatus("Not used");
            }
            file.setUpdateTime(now);
        }
        maintenanceDBService.updateMaintenanceFiles(fileList, new String[]{"relationalTaskIds", "usedStatus", "updateTime"});
    }
}
