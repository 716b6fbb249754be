package com.drarano.dview8.webapi.service.migration.impl;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.Profile;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.ProfileDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.template.ConfigurationCategoryDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.webapi.service.migration.MaintenanceMigrationService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Moves DV7 maintenance tasks, with their devices, outcomes, files, profiles and scripts, into
 * this system's database services.
 */
@Service
public class MaintenanceMigrationServiceImpl implements MaintenanceMigrationService {

    private static final Logger log = LoggerFactory.getLogger(MaintenanceMigrationServiceImpl.class);

    @Autowired
    private ConfigurationCategoryDBService configurationCategoryDBService;

    @Autowired
    private ConfigurationTemplateDBService configurationTemplateDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private ProfileDBService profileDBService;

    @Autowired
    private ConfigTaskDBService configTaskDBService;

    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    @Autowired
    private ScheduleTaskDBService scheduleTaskDBService;

    /**
     * 填充配置任务设备信息
     *
     * @param taskUpgradeFileNameMap 升级任务的文件名称，key是taskId
     * @param quickConfigContentMap 快速配置内容Map的kay是configId,value是content
     */
    private long fillConfigTaskDeviceInfo(MongoURIParamsV2 input, Map<String, ConfigTask> configTaskMap,
        Map<String, String> taskUpgradeFileNameMap, Map<String, String> quickConfigContentMap, Map<String, ConfigurationTemplate> scritTemplateMap) throws Exception {

        // Returns how many tasks were saved. Entries of configTaskMap are changed in place along
        // the way: content id, devices, results, histories and ids.
        long taskCount = 0;
        // An empty task map returns 0 before any DV7 query runs.
        if (Utils.isEmpty(configTaskMap)) {
            return taskCount;
        }

        Map<String, Object> queryMap = Maps.newHashMap();
        // Each query below spells its key differently ("taskIDs", "taskIds", "tskIds", "fileIds",
        // "FileId"). Every key is passed unchanged to selectAll for its own collection.
        queryMap.put("taskIDs", Lists.newArrayList(configTaskMap.keySet()));
        List<Document> taskDeviceList = dv7DataMovePersistence.selectAll(input,
            "Tsk_R_Device_Task", queryMap);

        // With no device links, nothing is saved, not even profile or script tasks.
        if (Utils.isEmpty(taskDeviceList)) {
            // 如果没有作业关联的设备？？
            return taskCount;
        }

        Map<String, List<String>> taskIdOfDeviceIdsMap = Maps.newHashMap();
        Map<String, String> taskDeviceCliParaMap = Maps.newHashMap();
        Set<String> allDeviceIds = Sets.newHashSet();

        // key是scriptId,value是taskId
        Map<String, String> scriptIdOftaskIdMap = Maps.newHashMap();

        // key是restorefileId,value是taskId#deviceId
        Map<String, String> taskDeviceRestoreFileMap = Maps.newHashMap();

        // 升级相关，key是taskId，value是文件ID
        Map<String, String> taskUpgradeFileIdMap = Maps.newHashMap();
        for (Document taskDevice : taskDeviceList) {
            // Rows without either id are logged and skipped.
            if (taskDevice.get("DeviceID") == null || taskDevice.get("TaskID") == null) {
                log.error("Object: {}, Data{} abnormity", "Tsk_R_Device_Task", taskDevice);
                continue;
            }

            String deviceId = taskDevice.getString("DeviceID");
            String taskId = taskDevice.getString("TaskID");
            // The DB query uses reset ids. The per-task lists and the "taskId#deviceId" keys keep
            // the raw DV7 id, which is what configDeviceMap is keyed by after the "000000"
            // trimming.
            allDeviceIds.add(StringUtils.resetId(deviceId));

            // Device ids are grouped per task. A repeated link row adds the device twice.
            List<String> taskIdOfDeviceIds = taskIdOfDeviceIdsMap.get(taskId);
            if (Utils.isEmpty(taskIdOfDeviceIds)) {
                taskIdOfDeviceIds = Lists.newArrayList();
            }

            taskIdOfDeviceIds.add(deviceId);
            taskIdOfDeviceIdsMap.put(taskId, taskIdOfDeviceIds);

            // clipara不为空，只有script有，恢复则是文件ID
            String parma = taskDevice.getString("Para");
            String reference = taskDevice.getString("Reference");

            // 配置备份无cliparma
            if (Utils.isEmpty(parma) && Utils.isEmpty(reference)) {
                continue;
            }

            // This relies on the row's TaskID being a key of configTaskMap, which is what the
            // query was built from.
            ConfigTask configTask = configTaskMap.get(taskId);
            if ("Script Config".equals(configTask.getFunction())) {
                taskDeviceCliParaMap.put(taskId + "#" + deviceId, parma);
                // If several tasks use one script, the last task read wins this entry.
                scriptIdOftaskIdMap.put(reference, taskId);

                // ScriptId
                configTask.setConfigContentId(StringUtils.resetId(reference));
                configTaskMap.put(taskId, configTask);

                continue;
            } else if ("Config Restore".equals(configTask.getFunction())) {
                // Keyed by the file id, so a file shared by several task/device pairs keeps only
                // the last pair.
                taskDeviceRestoreFileMap.put(parma, taskId + "#" + deviceId);
                continue;
            } else if ("Firmware Upgrade".equals(configTask.getFunction())) {
                // 而升级的文件ID就是para
                taskUpgradeFileIdMap.put(taskId, parma);
            }
        }

        // 查询设备信息
        Map<String, ConfigDevice> configDeviceMap = Maps.newHashMap();
        // Every link row was malformed, so there is nothing to resolve.
        if (allDeviceIds.size() == 0) {
            return taskCount;
        }

        List<Device> deviceList =
            this.deviceDBService.queryDeviceInIds(Lists.newArrayList(allDeviceIds));
        for (Device device : deviceList) {
            ConfigDevice configDevice = new ConfigDevice();
            String deviceId = device.getId();
            // Strips the padding so keys match the raw DV7 ids. For example, "000000-ab12" becomes
            // "ab12".
            deviceId = deviceId.replace("000000-", "");
            deviceId = deviceId.replace("-000000", "");
            configDevice.setId(deviceId);
            configDevice.setDeviceIp(device.getIpAddr());
            configDevice.setMacAddr(device.getMacAddr());
            configDevice.setNetworkId(device.getNetworkId());
            configDevice.setMacAddr(device.getMacAddr());
            configDevice.setSysName(device.getSysName());
            configDevice.setModuleType(device.getModuleType());
            configDevice.setSysObjectId(device.getSysObjectId());
            configDevice.setSiteName(device.getSiteName());
            configDevice.setNetworkName(device.getNetworkName());

            configDeviceMap.put(deviceId, configDevice);
        }

        // 收集任务的输出结果，key是taskId,value是符合条件的执行时间
        Map<String, List<DeviceConfigResult>> taskOutComesMap = Maps.newHashMap();
        // Fills taskOutComesMap and returns, per task, the execution-time strings that outcome
        // rows must match.
        Map<String, List<String>> taskResultMap = collectTaskOutComes(input, configTaskMap, taskOutComesMap);

        queryMap.clear();
        queryMap.put("taskIds", Lists.newArrayList(configTaskMap.keySet()));
        List<Document> deviceOutList = dv7DataMovePersistence.selectAll(input, "Tsk_OtcDetail", queryMap);
        Map<String, Map<Long, List<DeviceConfigResult>>> taskIdOfResultsMap = Maps.newHashMap();

        // 升级任务的执行时间关联
        // key是deviceId#ExecTime，value是执行时间
        Map<String, Long> upgradeStampMap = Maps.newHashMap();
        Set<String> deviceResults = Sets.newHashSet();

        for (Document deviceOut : deviceOutList) {
            if (deviceOut.get("DevId") == null || deviceOut.get("TaskId") == null) {
                log.error("Object: {}, Data{} abnormity", "Tsk_OtcDetail", deviceOut);
                continue;
            }

            String deviceId = deviceOut.getString("DevId");
            String taskId = deviceOut.getString("TaskId");

            ConfigDevice configDevice = configDeviceMap.get(deviceId);
            // Outcome rows for unknown devices or tasks are dropped.
            if (configDevice == null) {
                continue;
            }

            ConfigTask task = configTaskMap.get(taskId);
            if (task == null) {
                continue;
            }

            // 立即执行且状态为1的任务，直接过滤
            if (!task.isRecurrent() && task.isImmediatelyExecute() && "1".equals(task.getStatus())) {
                task.setLatestResult("");
                continue;
            }

            long time = deviceOut.getLong("ScheduleTick");
            // Seconds are scaled to milliseconds and shifted by the fixed offset. For example, a
            // tick of 62135625600 gives 0 ms.
            Date execTime = new Date(time * 1000 - 62135625600000L);// dv7时间为秒数，转换为毫秒并减去偏移

            // The match below uses exact string equality, so this format must agree with the times
            // collectTaskOutComes returns.
            String executeTime = Utils.convertDate2String(execTime);

            // 升级/恢复/备份的都保留
            if (!"Firmware Upgrade".equals(task.getFunction()) && !"Config Backup".equals(
                task.getFunction()) && !"Config Restore".equals(task.getFunction())) {
                // 判断是否是想要的记录
                List<String> execuTimes = taskResultMap.get(taskId);
                if (Utils.isEmpty(execuTimes)) {
                    continue;
                }

                boolean matched = false;
                for (String timeTemp : execuTimes) {
                    if (timeTemp.equals(executeTime)) {
                        matched = true;
                        break;
                    }
                }

                if (!matched) {
                    continue;
                }
            }

            // 相同的执行时间、设备ID，只取一个
            String result = taskId + "#" + deviceId + "#" + time;
            if (deviceResults.contains(result)) {
                continue;
            }

            deviceResults.add(result);

            Map<Long, List<DeviceConfigResult>> allConfigResultsMap = taskIdOfResultsMap.get(taskId);
            if (Utils.isEmpty(allConfigResultsMap)) {
                // A TreeMap keeps each task's runs in ascending execution-time order.
                allConfigResultsMap = Maps.newTreeMap();
            }

            DeviceConfigResult deviceConfigResult = new DeviceConfigResult();
            deviceConfigResult.setConfigScheduleId(taskId);
            deviceConfigResult.setDeviceId(StringUtils.resetId(configDevice.getId()));
            deviceConfigResult.setDeviceIp(configDevice.getDeviceIp());
            deviceConfigResult.setSysName(configDevice.getSysName());
            deviceConfigResult.setSiteName(configDevice.getSiteName());
            deviceConfigResult.setNetworkName(configDevice.getNetworkName());
            deviceConfigResult.setModelName(configDevice.getModuleType());
            deviceConfigResult.setExecuteTime(executeTime);

            String faildMsg = deviceOut.getString("Exception");

            // Results default to success. A non-empty Exception turns them into a failure that
            // carries that message.
            deviceConfigResult.setConfigSuccess(true);
            deviceConfigResult.setDeliverStatus("Done");

            // 执行失败
            if (!Utils.isEmpty(faildMsg)) {
                deviceConfigResult.setConfigSuccess(false);
                deviceConfigResult.setFailedMessages(Lists.newArrayList(faildMsg));
                deviceConfigResult.setDeliverStatus("Failed");
            }

            List<DeviceConfigResult> deviceConfigResults = allConfigResultsMap.get(execTime.getTime());
            if (Utils.isEmpty(deviceConfigResults)) {
                deviceConfigResults = Lists.newArrayList();
            }

            deviceConfigResults.add(deviceConfigResult);
            allConfigResultsMap.put(execTime.getTime(), deviceConfigResults);
            taskIdOfResultsMap.put(taskId, allConfigResultsMap);

            // 记录升级的关联信息
            if (configTaskMap.containsKey(taskId) && "Firmware Upgrade".equals(configTaskMap.get(taskId).getFunction())) {
                // Maps "deviceId#ExecTime millis" to the schedule-derived millis.
                // saveOrUpdateMaintanceTasks uses this to tie upgrades to existing tasks.
                Date upgradeExecTime = deviceOut.getDate("ExecTime");
                if (upgradeExecTime != null) {
                    upgradeStampMap.put(deviceId + "#" + upgradeExecTime.getTime(), execTime.getTime());
                }
            }
        }

        // 恢复任务的文件
        // key是taskId#deviceId,value是文件名称
        Map<String, String> taskDeviceRestoreFileNameMap = Maps.newHashMap();
        // key是文件名称，value是文件ID
        Map<String, String> restoreFileMap = Maps.newHashMap();
        if (!Utils.isEmpty(taskDeviceRestoreFileMap)) {
            List<String> ids = Lists.newArrayList(taskDeviceRestoreFileMap.keySet());
            Map<String, Object> fileQueryMap = Maps.newHashMap();
            fileQueryMap.put("fileIds", ids);

            List<Document> taskBackups =
                dv7DataMovePersistence.selectAll(input, "File_Management", fileQueryMap);
            for (Document taskBackup : taskBackups) {
                if (taskBackup.get("_id") == null || taskBackup.get("FileName") == null) {
                    log.error("Object: {}, Data{} abnormity", "File_Management", taskBackup);
                    continue;
                }

                // The file is matched back by FileId. Files that no restore pair references are
                // skipped.
                String id = taskBackup.getString("FileId");
                String value = taskDeviceRestoreFileMap.get(id);
                if (value == null) {
                    continue;
                }
                String fileName = taskBackup.getString("FileName");
                taskDeviceRestoreFileNameMap.put(value, fileName);
                // Keyed by file name, so two files with the same name keep the last id.
                restoreFileMap.put(fileName, id);
            }
        }

        // 升级的文件
        Map<String, Object> upgradeQueryMap = Maps.newHashMap();
        // This query also runs when no upgrade task exists, with an empty id list.
        upgradeQueryMap.put("FileId", Lists.newArrayList(taskUpgradeFileIdMap.values()));
        List<Document> upgradeFiles =
            dv7DataMovePersistence.selectAll(input, "File_Management", upgradeQueryMap);

        for (Document upgradeFile : upgradeFiles) {
            if (upgradeFile.get("_id") == null || upgradeFile.get("FileId") == null) {
                log.error("Object: {}, Data{} abnormity", "File_Management", upgradeFile);
                continue;
            }

            String id = upgradeFile.getString("_id");
            String fileId = upgradeFile.getString("FileId");
            Set<String> keys = taskUpgradeFileIdMap.keySet();
            // Only existing keys are overwritten, so the map is not changed structurally while its
            // key set is iterated. Each file document rewrites the first task found holding that
            // FileId.
            for (String key : keys) {
                String value = taskUpgradeFileIdMap.get(key);
                if (fileId.equals(value)) {
                    taskUpgradeFileIdMap.put(key, id);
                    break;
                }
            }
        }

        List<ConfigTask> normalQuickTasks = Lists.newArrayList();
        List<ConfigTask> maintanceTasks = Lists.newArrayList();
        // Keyed by creation millis. Tasks with no create time are left out, and a task sharing
        // another's create time replaces it.
        Map<Long, ConfigTask> maintanceTaskMap = Maps.newTreeMap();

        // 记录Profile的任务
        // key是configTaskId
        Map<String, ConfigTask> profileTaskMap = Maps.newHashMap();
        // key是configTaskId
        Map<String, ConfigTask> scriptTaskMap = Maps.newHashMap();

        // 对于 script，本次先将其当做自定义模板，忽略其格式化
        Set<String> configTaskIds = configTaskMap.keySet();
        for (String configTaskId : configTaskIds) {
            ConfigTask configTask = configTaskMap.get(configTaskId);
            String function = configTask.getFunction();

            List<String> deviceIds = taskIdOfDeviceIdsMap.get(configTaskId);
            String upgradeFileId = taskUpgradeFileIdMap.get(configTaskId);
            String upgradeFileName = taskUpgradeFileNameMap.get(configTaskId);
            List<ConfigDevice> configDevices = Lists.newArrayList();

            if (!Utils.isEmpty(deviceIds)) {
                for (String deviceId : deviceIds) {
                    ConfigDevice configDevice = configDeviceMap.get(deviceId);
                    if (configDevice == null) {
                        continue;
                    }

                    // CliParma需要设置下
                    String cliParma = taskDeviceCliParaMap.get(configTaskId + "#" + deviceId);
                    if (!Utils.isEmpty(cliParma)) {
                        // This receives the shared entry from configDeviceMap, not the copy below,
                        // so anything it changes there carries into later tasks that use the same
                        // device.
                        convertCliParma(configDevice, cliParma);
                    }

                    ConfigDevice newConfigDevice = new ConfigDevice();
                    // A shallow copy per task keeps the per-task id and file fields off the shared
                    // device entry.
                    BeanUtils.copyProperties(configDevice, newConfigDevice);
                    newConfigDevice.setId(StringUtils.resetId(deviceId));

                    if ("Firmware Upgrade".equals(function)) {
                        if (!Utils.isEmpty(upgradeFileId) && !Utils.isEmpty(upgradeFileName)) {
                            newConfigDevice.setMaintenanceFileId(StringUtils.resetId(upgradeFileId));
                            // Spaces and colons become underscores. For example, "fw v1:2.bin"
                            // becomes "fw_v1_2.bin".
                            upgradeFileName = upgradeFileName.replace(" ", "_");
                            upgradeFileName = upgradeFileName.replace(":", "_");
                            newConfigDevice.setFileName(upgradeFileName);
                        }
                    } else if ("Config Restore".equals(function)) {
                        String restoreFileName = taskDeviceRestoreFileNameMap.get(configTaskId + "#" + deviceId);
                        if (!Utils.isEmpty(restoreFileName)) {
                            newConfigDevice.setMaintenanceFileId(restoreFileMap.get(restoreFileName));
                            restoreFileName = restoreFileName.replace(" ", "_");
                            restoreFileName = restoreFileName.replace(":", "_");
                            newConfigDevice.setFileName(restoreFileName);
                        }
                    }

                    configDevices.add(newConfigDevice);
                }

                // Tasks without linked devices keep whatever device list they already had.
                configTask.setDevices(configDevices);
            }

            // 给关联的设备和结果最新的执行时间
            Map<Long, List<DeviceConfigResult>> allConfigResultsMap = taskIdOfResultsMap.get(configTaskId);
            // Also called when the task has no collected results, in which case the map is null.
            fillConfigResults(allConfigResultsMap, configTask, deviceIds, configDeviceMap, taskOutComesMap);

            configTask.setTaskHistories(Lists.newArrayList());

            // Functions not listed here are quick tasks. Profile and script tasks wait for their
            // content below. Upgrade, restore and backup go into the time-ordered maintenance map.
            if (!"Firmware Upgrade".equals(function) && !"Config Restore".equals(
                function) && !"Config Backup".equals(function) && !"Profile Config".equals(
                function) && !"Script Config".equals(function)) {
                normalQuickTasks.add(configTask);
            } else {
                if ("Profile Config".equals(function)) {
                    profileTaskMap.put(configTask.getConfigTaskId(), configTask);
                } else if ("Script Config".equals(function)) {
                    scriptTaskMap.put(configTask.getConfigTaskId(), configTask);
                } else {
                    if (configTask.getCreateTime() != null) {
                        maintanceTaskMap.put(configTask.getCreateTime().getTime(), configTask);
                    }
                }
            }
        }

        maintanceTasks = sortMaintanceTask(maintanceTaskMap.values());

        // 调整检索结果，将检索结果又拼接到原结果后面的情况
        adjustConfigResults(taskResultMap, normalQuickTasks, maintanceTasks);

        // 记录快速配置/升级自定义
        Set<String> profileNames = Sets.newHashSet();
        // profileNames is the same set later handed to createTaskProfile and createScriptProfile.
        saveNormalTasks(normalQuickTasks, quickConfigContentMap, profileNames);

        // 升级备份的需要关联到已有的任务上
        long maintanceTaskCount = saveOrUpdateMaintanceTasks(maintanceTasks, upgradeStampMap, input);
        // Counts quick tasks plus whatever the maintenance save reports.
        taskCount = normalQuickTasks.size() + maintanceTaskCount;

        if (!Utils.isEmpty(profileTaskMap)) {

            queryMap.clear();
            queryMap.put("tskIds", Lists.newArrayList(profileTaskMap.keySet()));

            List<Document> profileList =
                this.dv7DataMovePersistence.selectAll(input, "Tsk_ExecProfile", queryMap);
            List<Profile> profiles = Lists.newArrayList();
            List<ConfigTask> taskList = Lists.newArrayList();
            List<ScheduleTaskInfo> taskInfoAdds = Lists.newArrayList();

            for (Document profile : profileList) {
                if (profile.get("_id") == null || profile.get("TskId") == null || profile.get(
                    "Content") == null) {
                    log.error("Object: {}, Data{} abnormity", "Tsk_ExecProfile", profile);
                    continue;
                }

                String taskId = profile.getString("TskId");
                ConfigTask task = profileTaskMap.get(taskId);
                // Profiles of tasks without devices are skipped.
                if (task == null || Utils.isEmpty(task.getDevices())) {
                    continue;
                }

                ConfigTask newTask = null;
                // 多设备任务需要新建任务
                if (task.getDevices().size() > 1) {
                    newTask = (ConfigTask) Utils.jsonStr2Obj(Utils.obj2JsonStr(task), ConfigTask.class);
                }

                String content = profile.getString("Content");
                String id = profile.getString("_id");
                String sysObjectId = profile.getString("DevOID");

                Profile newProfile = null;

                if (newTask != null) {
                    newProfile = createTaskProfile(newTask, content, sysObjectId, profileNames);
                    // The new id is set only after createTaskProfile, which therefore still sees
                    // the copied original id.
                    newTask.setConfigTaskId(StringUtils.resetId(Utils.getUUID()));

                    // 许多创建自定义配置的任务没有定时的，不用更新定时任务
                    if (!Utils.isEmpty(newTask.getScheduleId()) || newTask.getSpecificDate() != null) {
                        List<ScheduleTaskInfo> taskInfoList = Lists.newArrayList();

                        if (!Utils.isEmpty(newTask.getScheduleId())) {
                            taskInfoList = this.scheduleTaskDBService.queryByScheduleId(newTask.getScheduleId(), null);
                        } else if (!Utils.isEmpty(task.getScheduleTaskInfoId()) && newTask.getSpecificDate() != null) {
                            taskInfoList =
                                this.scheduleTaskDBService.queryByIds(Lists.newArrayList(task.getScheduleTaskInfoId()));
                        }

                        if (!Utils.isEmpty(taskInfoList)) {
                            List<String> ids = Lists.newArrayList();
                            for (ScheduleTaskInfo taskInfo : taskInfoList) {
                                ids.add(taskInfo.getId());
                            }
                            // Existing schedule entries are deleted now, but the new ones are
                            // created only after the loop. A later deletion for the same schedule
                            // therefore cannot remove entries queued for earlier copies.
                            this.scheduleTaskDBService.deleteScheduleTasks(ids);
                        }

                        Date scheduleDate = new Date();
                        ScheduleTaskInfo scheduleTaskInfo = new ScheduleTaskInfo();
                        scheduleTaskInfo.setId(StringUtils.resetId(Utils.getUUID()));
                        scheduleTaskInfo.setStatus(newTask.getStatus());
                        scheduleTaskInfo.setUserId(newTask.getCreateUserId());
                        scheduleTaskInfo.setBusinessType(newTask.getConfigType());
                        scheduleTaskInfo.setBusinessName(newTask.getTaskName());
                        scheduleTaskInfo.setBussinessFunction(newTask.getFunction());
                        scheduleTaskInfo.setBusinessId(newTask.getConfigTaskId());
                        scheduleTaskInfo.setSpecificDate(newTask.getSpecificDate());
                        scheduleTaskInfo.setScheduleId(newTask.getScheduleId());
                        scheduleTaskInfo.setCreateTime(scheduleDate);
                        scheduleTaskInfo.setUpdateTime(scheduleDate);

                        newTask.setScheduleTaskInfoId(scheduleTaskInfo.getId());
                        taskInfoAdds.add(scheduleTaskInfo);
                    }
                } else {
                    newProfile = createTaskProfile(task, content, sysObjectId, profileNames);
                }

                if (newProfile == null) {
                    continue;
                }

                // The profile takes the DV7 document id, reset.
                newProfile.setProfileId(StringUtils.resetId(id));

                if (newTask != null) {
                    recordTaskHistory(newTask);
                    newTask.setConfigContentId(newProfile.getProfileId());
                    newTask.setConfigType("Advanced Config");
                    taskList.add(newTask);
                } else {
                    recordTaskHistory(task);
                    task.setConfigContentId(newProfile.getProfileId());
                    // Copies already carry a fresh reset id. Only the in-place task needs its id
                    // reset.
                    task.setConfigTaskId(StringUtils.resetId(task.getConfigTaskId()));
                    task.setConfigType("Advanced Config");
                    taskList.add(task);
                }

                profiles.add(newProfile);
            }

            if (!Utils.isEmpty(profiles)) {
                profileDBService.saveProfiles(profiles);
            }

            // Tasks and schedule entries are saved even when the lists are empty. Profiles are
            // saved only if there are any.
            this.configTaskDBService.saveConfigTasks(taskList);
            this.scheduleTaskDBService.creates(taskInfoAdds);

            taskCount = taskCount + taskList.size();
        }

        // 处理script 逻辑
        if (Utils.isEmpty(scriptIdOftaskIdMap)) {
            return taskCount;
        }

        List<String> ids = Lists.newArrayList(scriptIdOftaskIdMap.keySet());
        List<Document> taskScriptList =
            dv7DataMovePersistence.selectByIds(input, "Tsk_BakScript", ids);

        Date date = new Date();

        List<Profile> profiles = Lists.newArrayList();
        List<ConfigTask> taskList = Lists.newArrayList();
        Set<String> categoryNames = Sets.newHashSet();

        for (Document taskScript : taskScriptList) {
            if (taskScript.get("_id") == null) {
                log.error("Object: {}, Data{} abnormity", "Tsk_BakScript", taskScript);
                continue;
            }

            String scriptId = taskScript.getString("_id");
            String content = taskScript.getString("Content");
            String taskId = scriptIdOftaskIdMap.get(scriptId);
            ConfigTask task = scriptTaskMap.get(taskId);
            if (task == null || Utils.isEmpty(task.getDevices())) {
                continue;
            }

            // 脚本配置没有配置模板的，因此，对应的脚本需要新增一个配置模板，没有再新增
            ConfigurationTemplate template = scritTemplateMap.get(content);
            if (template == null) {
                template = new ConfigurationTemplate();
                template.setConfigName(task.getTaskName() + "<From DV7 Task. Deprecated>");
                template.setConfigId(StringUtils.resetId(Utils.getUUID()));
                template.setConfigCategory(template.getConfigName());
                template.setCreateTime(date);
                template.setUpdateTime(date);
                template.setCliCommand(content);
                template.setConfigItems(Lists.newArrayList());
                template.setVendorId("D-Link");
                template.setVendorName("D-Link");

                // Template variables come from the first device only.
                Map<String, String> variables = task.getDevices().get(0).getVariables();

                if (!Utils.isEmpty(variables)) {
                    List<ConfigItem> items = Lists.newArrayList();

                    // The layout is one row, with one column of id "1" under it. Every variable
                    // item hangs off that column through pid "1".
                    ConfigItem rowItem = new ConfigItem();
                    rowItem.setId("1");
                    rowItem.setIndex("1");
                    rowItem.setName("Row");
                    rowItem.setComponentType("row");
                    rowItem.setIndex("0");

                    items.add(rowItem);

                    ConfigItem colItem = new ConfigItem();
                    colItem.setId("1");
                    colItem.setPid("1");
                    colItem.setIndex("0");
                    colItem.setName("Col 1");
                    colItem.setComponentType("col");
                    colItem.setIndex("0");
                    items.add(colItem);

                    Set<String> keys = variables.keySet();
                    for (String key : keys) {
                        ConfigItem item = new ConfigItem();

                        item.setName(key);
                        item.setValue(variables.get(key));
                        item.setPid("1");

                        items.add(item);
                    }

                    template.setConfigItems(items);
                }

                template.setIsBuiltIn(false);
                template.setQuickConfigured(false);
                template.setMethod("CLI");

                // 对应新增一个模板分类
                ConfigurationCategory category = new ConfigurationCategory();
                category.setConfigCategoryId(StringUtils.resetId(Utils.getUUID()));
                category.setConfigCategoryName(template.getConfigName());
                category.setConfigItems(template.getConfigItems());
                category.setIsBuiltIn(false);
                category.setQuickConfigured(false);
                category.setCreateTime(date);
                category.setUpdateTime(date);

                template.setConfigCategoryId(category.getConfigCategoryId());
                // categoryNames is shared across all scripts in this call.
                reCategoryNames(categoryNames, template, category, true);

                // The category is saved before the template that references its id.
                this.configurationCategoryDBService.createConfigurationCategorys(Lists.newArrayList(category));
                this.configurationTemplateDBService.createConfigurationTemplates(Lists.newArrayList(template));
            }

            task.setConfigType("Advanced Config");
            task.setProtocolMethod("CLI");
            task.setConfigTaskId(StringUtils.resetId(task.getConfigTaskId()));

            // One device keeps the task. Several devices are split by createSubTasks, one profile
            // per sub-task, and sub-tasks without a profile are dropped.
            if (task.getDevices().size() == 1) {
                Profile profile = createScriptProfile(task, template, profileNames);
                if (profile == null) {
                    continue;
                }

                task.setConfigContentId(profile.getProfileId());
                profiles.add(profile);
                recordTaskHistory(task);
                taskList.add(task);
            } else {
                // 多个设备，需要新增任务接收，因为script是一个模板保存到多个profile中
                List<ConfigTask> tasks = createSubTasks(task);

                for (int i = 0; i < tasks.size(); i++) {
                    ConfigTask newTask = tasks.get(i);
                    Profile profile = createScriptProfile(newTask, template, profileNames);
                    if (profile == null) {
                        continue;
                    }

                    recordTaskHistory(newTask);
                    newTask.setConfigContentId(profile.getProfileId());
                    profiles.add(profile);
                    taskList.add(newTask);
                }
            }
        }

        // Config logs are written only after profiles and tasks are saved, one for each saved
        // task.
        this.profileDBService.saveProfiles(profiles);
        this.configTaskDBService.saveConfigTasks(taskList);

        // 记录配置日志
        for (ConfigTask newTask : taskList) {
            recordDeviceConfigLog(newTask);
        }

        taskCount = taskCount + taskList.size();

        return taskCount;
    }

}
