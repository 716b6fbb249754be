package com.drarano.dview8.webapi.service.migration.impl;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.Profile;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.maintenance.ProfileDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.webapi.service.migration.MaintenanceMigrationService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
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

@Service
public class MaintenanceMigrationServiceImpl implements MaintenanceMigrationService {

    private final static Logger log = LoggerFactory.getLogger(MaintenanceMigrationServiceImpl.class);

    private static Map<Integer, String> outComeStatusTypeMap = Maps.newHashMap();

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private ProfileDBService profileDBService;

    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    @Autowired
    private ScheduleTaskDBService scheduleTaskDBService;


    /**
     * Tasks with status "3" come first; both groups keep their input order.
     */
    private List<ConfigTask> sortMaintanceTask(Collection<ConfigTask> values) {
        List<ConfigTask> endTasks = Lists.newArrayList();

        List<ConfigTask> currentTasks = Lists.newArrayList();
        for (ConfigTask task : values) {
            if ("3".equals(task.getStatus())) {
                endTasks.add(task);
            } else {
                currentTasks.add(task);
            }
        }

        endTasks.addAll(currentTasks);
        return endTasks;
    }



    /**
     * Reads Tsk_Outcome rows for every task id in taskMap. Returns taskId -> formatted execute
     * times in row order, duplicates kept. It also appends one DeviceConfigResult per row into the
     * caller's taskOutComesMap.
     */
    private Map<String, List<String>> collectTaskOutComes(MongoURIParamsV2 input, Map<String, ConfigTask> taskMap, Map<String,
            List<DeviceConfigResult>> taskOutComesMap) {
        List<String> ids = Lists.newArrayList(taskMap.keySet());
        Map<String, Object> queryMap = Maps.newHashMap();
        queryMap.put("taskIds", ids);
        List<Document> taskOutComes = dv7DataMovePersistence.selectAll(input, "Tsk_Outcome", queryMap);
        Map<String, List<String>> taskResultMap = Maps.newHashMap();
        for (Document document : taskOutComes) {
            // Rows missing _id, TaskId or ScheduleTick are logged and skipped, not failed.
            if (document.get("_id") == null || document.get("TaskId") == null || document.get("ScheduleTick") == null) {
                log.error("Object: {}, Data{} abnormity", "Tsk_Outcome", document);
                continue;
            }
            String taskId = document.getString("TaskId");
            // Document.getLong casts the stored value, so a ScheduleTick stored as a 32-bit
            // integer throws instead of widening.
            long time = document.getLong("ScheduleTick");
            // ScheduleTick is in seconds counted from year 1; shift it onto the Java epoch
            Date execTime = new Date(time*1000 - 62135625600000L );
            String executeTime = Utils.convertDate2String(execTime);
            List<String> executeTimes = taskResultMap.get(taskId);
            if (Utils.isEmpty(executeTimes)) {
                executeTimes = Lists.newArrayList();
            }
            executeTimes.add(executeTime);
            taskResultMap.put(taskId, executeTimes);
            List<DeviceConfigResult> results = taskOutComesMap.get(taskId);
            if (Utils.isEmpty(results)) {
                results = Lists.newArrayList();
            }
            DeviceConfigResult result = new DeviceConfigResult();
            result.setExecuteTime(executeTime);
            result.setDeliverStatus(outComeStatusTypeMap.get(document.getInteger("Status")));
            results.add(result);
            taskOutComesMap.put(taskId, results);
        }

        return taskResultMap;
    }



    /**
     * Adds a failed "timeout" execution for each outcome time that has no matching result, then
     * re-sorts. Tasks are updated in place.
     */
    private void adjustConfigResults(Map<String, List<String>> taskResultMap, List<ConfigTask> normalQuickTasks, List<ConfigTask> maintanceTasks) {
        if (Utils.isEmpty(taskResultMap)) {
            return;
        }
        Map<String, ConfigTask> taskMap = Maps.newHashMap();
        for (ConfigTask task : normalQuickTasks) {
            taskMap.put(task.getConfigTaskId(), task);
        }

        // A maintenance task whose id matches a quick task replaces it, since it is put last.
        for (ConfigTask task : maintanceTasks) {
            taskMap.put(task.getConfigTaskId(), task);
        }
        if (Utils.isEmpty(taskMap)) {
            return;
        }

        Set<String> keys = taskResultMap.keySet();
        for (String key : keys) {
            ConfigTask task = taskMap.get(key);
            if (task == null) {
                continue;
            }

            // A one-shot immediate task with status "1" gets its latest result cleared and no
            // timeout entries.
            if (!task.isRecurrent() && task.isImmediatelyExecute() && "1".equals(task.getStatus())) {
                task.setLatestResult("");
                continue;
            }

            List<String> executeTimes = taskResultMap.get(key);
            // addTimeoutTaskResult appends to this list, so it must not be null.
            if (Utils.isEmpty(task.getAllConfigResults())) {
                task.setAllConfigResults(Lists.<SingleExecutionConfigResult>newArrayList());
            }

            List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
            // Equal counts are taken to mean every execution already has a result; the times
            // themselves are not compared in that case.
            if (executeTimes.size() == allConfigResults.size()) {
                continue;
            }

            boolean hasTimeout = false;
            for (String execuTime : executeTimes) {
                boolean noMatched = true;
                // allConfigResults grows inside this loop, so a repeated execute time matches the
                // timeout entry just added and gets only one entry.
                for (SingleExecutionConfigResult result : allConfigResults) {
                    if (result.getExecuteTime().equals(execuTime)) {
                        noMatched = false;
                        break;
                    }
                }

                if (noMatched) {
                    addTimeoutTaskResult(task, execuTime);
                    hasTimeout = true;
                }
            }

            if (hasTimeout) {
                resortConfigResults(task);
            }

        }


    }

    private void resortConfigResults(ConfigTask task) {
        List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
        if (Utils.isEmpty(allConfigResults)) {
            return;
        }
        // The TreeMap orders results by time, oldest first. Two results with the same time
        // collapse to the last one, and results with an empty time are dropped.
        Map<Long, SingleExecutionConfigResult> configResultMap = Maps.newTreeMap();
        for (SingleExecutionConfigResult configResult : allConfigResults) {
            String time = configResult.getExecuteTime();
            if (Utils.isEmpty(time)) {
                continue;
            }
            configResultMap.put(Utils.convertString2Date(time).getTime(), configResult);
        }
        task.setAllConfigResults(new ArrayList<>(configResultMap.values()));
        allConfigResults = task.getAllConfigResults();
        // The latest result is the delivery status of the newest execution after sorting.
        task.setLatestResult(allConfigResults.get(allConfigResults.size()-1).getDeliverStatus());
    }


    /**
     * Builds one failed result per device of the task. Requires getAllConfigResults() to be
     * non-null.
     */
    private void addTimeoutTaskResult(ConfigTask configTask, String executeTime) {
        List<DeviceConfigResult> configResults = Lists.newArrayList();
        for (ConfigDevice configDevice : configTask.getDevices()) {
            DeviceConfigResult deviceConfigResult = new DeviceConfigResult();
            deviceConfigResult.setConfigScheduleId(configTask.getConfigTaskId());
            deviceConfigResult.setDeviceId(configDevice.getId());
            deviceConfigResult.setDeviceIp(configDevice.getDeviceIp());
            deviceConfigResult.setSysName(configDevice.getSysName());
            deviceConfigResult.setSiteName(configDevice.getSiteName());
            deviceConfigResult.setNetworkName(configDevice.getNetworkName());
            deviceConfigResult.setModelName(configDevice.getModuleType());
            deviceConfigResult.setExecuteTime(executeTime);
            deviceConfigResult.setConfigSuccess(false);
            deviceConfigResult.setFailedMessages(Lists.newArrayList("Receive result timeout."));
            deviceConfigResult.setDeliverStatus("Failed");
            configResults.add(deviceConfigResult);
        }
        SingleExecutionConfigResult singleExeConfigResult = new SingleExecutionConfigResult();
        singleExeConfigResult.setExecuteTime(executeTime);
        singleExeConfigResult.setDeliverStatus("Failed");
        singleExeConfigResult.setConfigResults(configResults);
        List<SingleExecutionConfigResult> allConfigResults = configTask.getAllConfigResults();
        allConfigResults.add(singleExeConfigResult);
        configTask.setAllConfigResults(allConfigResults);
    }

    /**
     * Splits a task into one subtask per networkId#sysObjectId pair. Each subtask gets a new id
     * and keeps only its own devices' results. Its schedule entry is rebuilt when the task has a
     * schedule id or a specific date.
     */
    private List<ConfigTask> createSubTasks(ConfigTask task) {
        List<ScheduleTaskInfo> taskInfoAdds = Lists.newArrayList();
        List<ConfigDevice> devices = task.getDevices();
        Map<String, List<ConfigDevice>> deviceMap = Maps.newHashMap();
        for (ConfigDevice device : devices) {
            String key = device.getNetworkId() + "#" + device.getSysObjectId();
            List<ConfigDevice> configDevices = deviceMap.get(key);
            if (Utils.isEmpty(configDevices)) {
                configDevices = Lists.newArrayList();
            }
            configDevices.add(device);
            deviceMap.put(key, configDevices);
        }
        Set<String> keys = deviceMap.keySet();
        // The numeric suffix follows HashMap iteration order, so which device group gets "_1" is
        // not fixed from run to run.
        int i = 0;
        List<ConfigTask> taskList = Lists.newArrayList();
        for (String key : keys) {
            i++;
            devices = deviceMap.get(key);
            Map<String, ConfigDevice> configDeviceMap = Maps.newHashMap();
            for (ConfigDevice device : devices) {
                configDeviceMap.put(device.getId(), device);
            }
            String taskName = task.getTaskName() + "_" + i;
            List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
            List<SingleExecutionConfigResult> finalAllConfigResults = Lists.newArrayList();
            if (!Utils.isEmpty(allConfigResults)) {
                for (SingleExecutionConfigResult singleConfigResult : allConfigResults) {
                    SingleExecutionConfigResult newSingleConfigResult = new SingleExecutionConfigResult();
                    newSingleConfigResult.setExecuteTime(singleConfigResult.getExecuteTime());
                    List<DeviceConfigResult> configResults = singleConfigResult.getConfigResults();
                    List<DeviceConfigResult> finalConfigResults = Lists.newArrayList();
                    int successCount = 0;
                    int failedCount = 0;
                    int doneCount = 0;
                    for (DeviceConfigResult configResult : configResults) {
                        // Ids without "000000-" are rewritten in place on the original result
                        // objects, so the original task's results change too.
                        if (!configResult.getDeviceId().contains("000000-")) {
                            configResult.setDeviceId(StringUtils.resetId(configResult.getDeviceId()));
                        }
                        if (!configDeviceMap.containsKey(configResult.getDeviceId())) {
                            continue;
                        }
                        finalConfigResults.add(configResult);
                        if (configResult.getConfigSuccess()) {
                            successCount++;
                        }else {
                            failedCount++;
                        }
                        doneCount++;
                        // The delivery status is set only once results for every device in the
                        // group have been seen. Extra results after that are ignored, and with
                        // fewer results than devices the status stays unset.
                        if (doneCount == configDeviceMap.size()) {
                            if (successCount == doneCount) {
                                newSingleConfigResult.setDeliverStatus("Done");
                            }else if (failedCount == doneCount) {
                                newSingleConfigResult.setDeliverStatus("Failed");
                            }else {
                                newSingleConfigResult.setDeliverStatus("Partially Done");
                            }
                            break;
                        }
                    }
                    // Executions with no result for this group's devices are dropped from the
                    // subtask.
                    if (!Utils.isEmpty(finalConfigResults)) {
                        newSingleConfigResult.setConfigResults(finalConfigResults);
                        finalAllConfigResults.add(newSingleConfigResult);
                    }
                }
            }

            ConfigTask newTask = new ConfigTask();
            // Spring's copyProperties copies references, so fields not reset below stay shared
            // between the original task and every subtask.
            BeanUtils.copyProperties(task, newTask);
            newTask.setConfigTaskId(StringUtils.resetId(Utils.getUUID()));
            newTask.setTaskName(taskName);
            newTask.setDevices(Lists.newArrayList(devices));
            newTask.setAllConfigResults(finalAllConfigResults);
            if (!Utils.isEmpty(finalAllConfigResults)) {
                newTask.setLatestResult(finalAllConfigResults.get(finalAllConfigResults.size() - 1).getDeliverStatus());
            }

            if (!Utils.isEmpty(newTask.getScheduleId()) || newTask.getSpecificDate() != null) {
               List<ScheduleTaskInfo> taskInfoList = Lists.newArrayList();
                if (!Utils.isEmpty(newTask.getScheduleId())) {
                    taskInfoList = scheduleTaskDBService.queryByScheduleId(newTask.getScheduleId(), null);
                } else if (!Utils.isEmpty(task.getScheduleTaskInfoId()) && newTask.getSpecificDate() != null) {
                    taskInfoList = scheduleTaskDBService.queryByIds(Lists.newArrayList(task.getScheduleTaskInfoId()));
                }
                if (!Utils.isEmpty(taskInfoList)) {
                    List<String> ids = Lists.newArrayList();
                    for (ScheduleTaskInfo taskInfo : taskInfoList) {
                        ids.add(taskInfo.getId());
                    }
                    scheduleTaskDBService.deleteScheduleTasks(ids);
                }

                Date date2 = new Date();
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
                scheduleTaskInfo.setCreateTime(date2);
                scheduleTaskInfo.setUpdateTime(date2);
                newTask.setScheduleTaskInfoId(scheduleTaskInfo.getId());
                taskInfoAdds.add(scheduleTaskInfo);
            }

            taskList.add(newTask);
        }

        // The new schedule entries are created only after the loop. Otherwise a later subtask's
        // query by the same schedule id would find and delete the entries made for earlier
        // subtasks. Only the first subtask's query deletes the original entries.
        scheduleTaskDBService.creates(taskInfoAdds);
        return taskList;
    }

    /**
     * Uses the first device only, so the task must have at least one device. Returns null when no
     * device template matches that device's sysObjectId.
     */
    private Profile createScriptProfile(ConfigTask task, ConfigurationTemplate template, Set<String> profileNames) {
        List<String> fields = Lists.newArrayList("configTemplateIds");
        fields.add("hardwareVersion");
        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryBySOID(task.getDevices().get(0).getSysObjectId(), fields);
        if (deviceTemplate == null) {
            return null;
        }

        if (!Utils.isEmpty(template.getConfigItems()) && !Utils.isEmpty(task.getDevices().get(0).getVariables())) {
            Map<String, String> variables = task.getDevices().get(0).getVariables();
            // The first device's variables are written into the passed template's config items,
            // changing that template object.
            for (ConfigItem configItem : template.getConfigItems()) {
                if (variables.containsKey(configItem.getName())) {
                    configItem.setValue(variables.get(configItem.getName()));
                }
            }
        }

        ConfigDevice device = task.getDevices().get(0);
        Date date = task.getCreateTime();
        Profile profile = new Profile();
        profile.setProfileId(StringUtils.resetId(Utils.getUUID()));
        profile.setName(task.getTaskName());
        profile.setCustomViewConfig(false);
        profile.setConfigTemplates(Lists.newArrayList(template));
        profile.setSite(device.getSiteName());
        profile.setNetworkId(device.getNetworkId());
        profile.setProtocolMethod("CLI");
        profile.setNetworkName(device.getNetworkName());
        String modelName = device.getModuleType();
        if (deviceTemplate != null && !Utils.isEmpty(deviceTemplate.getHardwareVersion())) {
            modelName = modelName + "(" + deviceTemplate.getHardwareVersion() +")";
        }

        profile.setGroupName(modelName);
        profile.setGroupId(deviceTemplate.getDeviceTemId());
        profile.setCreateTime(date);
        profile.setUpdateTime(date);
        // Check profileName
        reProfileName(profileNames, device.getNetworkId(), deviceTemplate.getDeviceTemId(), task, profile);
        if (Utils.isEmpty(deviceTemplate.getConfigTemplateIds())) {
            deviceTemplate.setConfigTemplateIds(Lists.<String>newArrayList());
        }
        // The device template is written back only when this config template id is newly added.
        if (!deviceTemplate.getConfigTemplateIds().contains(template.getConfigId())) {
            deviceTemplate.getConfigTemplateIds().add(template.getConfigId());
            deviceTemplateDBService.updateDeviceTemplates(Lists.newArrayList(deviceTemplate), new String[]{"configTemplateIds"});
        }
        return profile;
    }




    /**
     * profileNames is shared across calls and holds networkId#deviceTemId#name keys. If the name
     * is already used in this set or in the database, the task's create time (plus 8 hours,
     * formatted) is appended. The suffixed name itself is not checked again; the final key is
     * always recorded.
     */
    private void reProfileName(Set<String> profileNames, String networkId, String deviceTemId, ConfigTask task, Profile profile) {
        String key = networkId+"#"+deviceTemId+"#"+profile.getName();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(task.getCreateTime());
        calendar.add(Calendar.HOUR, 8);
        String newName = profile.getName()+"_"+Utils.convertDate2String(calendar.getTime());
        if (profileNames.contains(key)) {
            profile.setName(newName);
            profileNames.add(networkId+"#"+deviceTemId+"#"+newName);
        } else {
            List<Profile> profiles = profileDBService.queryProfileProBy(networkId, deviceTemId, profile.getName(), new String[]{ "networkId"});
            if (!Utils.isEmpty(profiles)) {
                profile.setName(newName);
                profileNames.add(networkId+"#"+deviceTemId+"#"+newName);
            } else {
                profileNames.add(key);
            }
        }
    }







}
