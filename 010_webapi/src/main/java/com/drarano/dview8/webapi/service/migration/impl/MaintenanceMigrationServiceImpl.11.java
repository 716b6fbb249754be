package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.schedule.ScheduleDBService;
import com.drarano.dview8.webapi.service.migration.MaintenanceMigrationService;
import com.drarano.dview8.webapi.utils.ConfigTaskUtils;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MaintenanceMigrationServiceImpl implements MaintenanceMigrationService {
    private static final Logger log = LoggerFactory.getLogger(MaintenanceMigrationServiceImpl.class);

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    @Autowired
    private ScheduleDBService scheduleDBService;

    /**
     * 获取终止的消息
     *
     * @param configType 配置类型
     * @param taskName   任务名称
     * @return 返回消息
     */
    private String getTerminatedMsg(String configType, String taskName) {
        // Any config type other than "Restore" or "Firmware Upgrade" is worded as a backup.
        String operation = "backup";
        if ("Restore".equals(configType)) {
            operation = "restore";
        } else if ("Firmware Upgrade".equals(configType)) {
            operation = "upgrade";
        }
        String message = "Only one " + operation + " task is allowed to exist. The task '" + taskName + "' was terminated when migrated the database from D-View 7.";
        return message;
    }


    /**
     * 收集升级的device版本信息
     *
     * @param configTypeOfDeviceTasks 固件升级任务
     * @param upgradeStampMap         升级记录执行时间映射
     * @param input                   输入参数
     */
    private void collectUpgradeVisons(Map<String, ConfigTask> configTypeOfDeviceTasks, Map<String, Long> upgradeStampMap, MongoURIParamsV2 input) {
        Set<String> keys = configTypeOfDeviceTasks.keySet();
        List<String> deviceIds = Lists.newArrayList();
        List<ConfigTask> upgradeTasks = Lists.newArrayList();
        for (String key : keys) {
            if (!key.contains("Firmware Upgrade")) {
                continue;
            }
            // Keys look like "<configType>#<deviceId>", and the id is the second "#" field. The
            // "000000-" and "-000000" padding is stripped so the query uses raw device ids.
            String deviceId = key.split("#")[1];
            deviceId = deviceId.replace("000000-", "");
            deviceId = deviceId.replace("-000000", "");
            deviceIds.add(deviceId);
            upgradeTasks.add(configTypeOfDeviceTasks.get(key));
        }
        if (Utils.isEmpty(deviceIds)) {
            return;
        }

        Map<String, DeviceConfigResult> upgradeResultMap = Maps.newHashMap();
        Map<String, Object> queryMap = Maps.newHashMap();
        queryMap.put("deviceIds", deviceIds);

        List<Document> upgradeRecords = dv7DataMovePersistence.selectAll(input, "Tsk_FirmwareUpgradeRecord", queryMap);
        for (Document document : upgradeRecords) {
            if (document.get("DevId") == null || document.get("ExecTime") == null) {
                log.error("Object: {}, Data{} abnormity", "Tsk_FirmwareUpgradeRecord", document);
                continue;
            }
            String deviceId = document.getString("DevId");
            Date execTime = document.getDate("ExecTime");

            // upgradeStampMap is keyed by raw device id plus "#" plus ExecTime in epoch millis. A
            // record with no entry belongs to no migrated execution and is dropped.
            Long execTime2 = upgradeStampMap.get(deviceId + "#" + execTime.getTime());
            if (execTime2 == null) {
                continue;
            }
            // This key uses the resetId form of the id and the mapped timestamp. It matches only
            // if that timestamp equals the millis of the execution's executeTime and resetId gives
            // the same id as DeviceConfigResult.getDeviceId().
            String key = StringUtils.resetId(deviceId) + "#" + execTime2;
            DeviceConfigResult result = new DeviceConfigResult();
            result.setPreviousFwVersion(document.getString("PreFirmware"));
            result.setUpgradeFwVersion(document.getString("UpdateFirmware"));
            // A Success of 0 means failed; any other value counts as done.
            int success = document.getInteger("Success");
            if (success == 0) {
                result.setDeliverStatus("Failed");
            } else {
                result.setDeliverStatus("Done");
            }
            upgradeResultMap.put(key, result);
        }

        for (ConfigTask task : upgradeTasks) {
            List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
            if (Utils.isEmpty(allConfigResults)) {
                continue;
            }
            for (SingleExecutionConfigResult cfgConfigResult : allConfigResults) {
                for (DeviceConfigResult deviceConfigResult : cfgConfigResult.getConfigResults()) {
                    //比较snmp结果与d-view7 结果
                    //将在snmp中配置结果成功但db中升级结果产生失败的设备结果进行修改
                    String deviceId = deviceConfigResult.getDeviceId();
                    Date executeTime = Utils.convertString2Date(deviceConfigResult.getExecuteTime());
                    // The key must be built the same way as upgradeResultMap's keys, e.g.
                    // "<id>#1700000000000".
                    String key = deviceId + "#" + executeTime.getTime();
                    DeviceConfigResult upgradeResult = upgradeResultMap.get(key);
                    if (upgradeResult == null) {
                        continue;
                    }
                    deviceConfigResult.setPreviousFwVersion(upgradeResult.getPreviousFwVersion());
                    deviceConfigResult.setUpgradeFwVersion(upgradeResult.getUpgradeFwVersion());

                    // When the device's upgrade record disagrees with the collected result, the
                    // record's status wins.
                    if (!upgradeResult.getDeliverStatus().equals(deviceConfigResult.getDeliverStatus())) {
                        deviceConfigResult.setDeliverStatus(upgradeResult.getDeliverStatus());
                        if ("Done".equals(deviceConfigResult.getDeliverStatus())) {
                            deviceConfigResult.setConfigSuccess(true);
                        } else {
                            deviceConfigResult.setConfigSuccess(false);
                        }
                        // A failure gets a generic "Failed" message only when it has none, so
                        // existing messages are kept.
                        if (Utils.isEmpty(deviceConfigResult.getFailedMessages()) && deviceConfigResult.getConfigSuccess() == false) {
                            deviceConfigResult.setFailedMessages(Lists.newArrayList("Failed"));
                        }
                        // The execution takes the status of the last device whose status was
                        // changed.
                        cfgConfigResult.setDeliverStatus(deviceConfigResult.getDeliverStatus());
                    }
                }
            }
            // The latest result is the status of the last execution in the list. This is the
            // newest only if the list is in time order.
            task.setLatestResult(allConfigResults.get(allConfigResults.size() - 1).getDeliverStatus());
        }

    }

    /**
     * 设置设备结果信息
     *
     * @param configTask      配置任务
     * @param deviceResultMap 设备执行结果
     * @param deviceStatusMap 设备执行状态
     */
    private void recordDeviceResultStatus(ConfigTask configTask, Map<String, Map<String, String>> deviceResultMap, Map<String, Map<String, String>> deviceStatusMap) {
        String configType = configTask.getConfigType();

        // Only the first device is read, so each task here is handled as a single-device task.
        ConfigDevice device = configTask.getDevices().get(0);
        String deviceId = device.getId();
        Map<String, String> statusMap = deviceStatusMap.get(deviceId);
        if (Utils.isEmpty(statusMap)) {
            statusMap = Maps.newHashMap();
        }
        String status = "Doing";
        // Status "3" is reported as "End"; any other status stays "Doing" unless a new waiting run
        // is added below.
        if ("3".equals(configTask.getStatus())) {
            status = "End";
        }
        if (!configTask.isImmediatelyExecute()) {
            String excuateTime = null;
            if (configTask.getSpecificDate() != null) {
                excuateTime = Utils.convertDate2String(configTask.getSpecificDate());
            } else if (!Utils.isEmpty(configTask.getScheduleId())) {
                Schedule schedule = scheduleDBService.queryById(configTask.getScheduleId());
                Result<Date> result = null;
                if (schedule != null) {
                    result = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
                }
                if (result != null && result.isSuccess()) {
                    configTask.setNextExecuteTime(result.getValue());
                    excuateTime = Utils.convertDate2String(result.getValue());
                    configTask.setExecuteTime(excuateTime);
                    configTask.setExecuteDate(result.getValue());
                }
            }
            // This runs only for scheduled tasks that have a next run time and are not in status
            // "3". Older executions still "Waiting for ..." are closed as "Task Terminated", and
            // one new waiting execution is appended.
            if (!Utils.isEmpty(excuateTime) && !"3".equals(configTask.getStatus())) {
                List<SingleExecutionConfigResult> allConfigResults = configTask.getAllConfigResults();
                if (!Utils.isEmpty(allConfigResults)) {
                    String message = getTerminatedMsg(configType, configTask.getTaskName());
                    for (SingleExecutionConfigResult result : allConfigResults) {
                        // The terminated runs get the current time as their execute time, not
                        // their planned time.
                        if (result != null && result.getDeliverStatus().startsWith("Waiting for")) {
                            String excuateTimeNow = Utils.convertDate2String(new Date());
                            result.setDeliverStatus("Task Terminated");
                            result.setExecuteTime(excuateTimeNow);
                            for (DeviceConfigResult configResult : result.getConfigResults()) {
                                configResult.setDeliverStatus("Task Terminated");
                                configResult.setFailedMessages(Lists.newArrayList(message));
                                configResult.setExecuteTime(excuateTimeNow);
                            }
                        }
                    }
                }
                String devilerStatus = ConfigTaskUtils.transformDevilerStatus(configTask, configType);
                status = "Waiting";
                DeviceConfigResult deviceConfigResult = new DeviceConfigResult();
                deviceConfigResult.setDeviceId(device.getId());
                deviceConfigResult.setDeviceIp(device.getDeviceIp());
                deviceConfigResult.setMacAddr(device.getMacAddr());
                deviceConfigResult.setSysName(device.getSysName());
                deviceConfigResult.setSiteName(device.getSiteName());
                deviceConfigResult.setNetworkName(device.getNetworkName());
                deviceConfigResult.setModelName(device.getModuleType());
                deviceConfigResult.setExecuteTime(excuateTime);
                deviceConfigResult.setConfigScheduleId(configTask.getConfigTaskId());
                deviceConfigResult.setDeliverStatus(devilerStatus);
                deviceConfigResult.setFileName(device.getFileName());
                // A backup has no file name until it runs, so the device's file name is cleared.
                if ("Backup".equals(configType)) {
                    deviceConfigResult.setFileName(null);
                }
                if ("Firmware Upgrade".equals(configType)) {
                    // The previous firmware version comes from the device's stored extInfo.
                    Device deviceDB = deviceDBService.queryDeviceById(device.getId(), new String[]{"extInfo"});
                    if (deviceDB != null && deviceDB.getExtInfo() != null) {
                        deviceConfigResult.setPreviousFwVersion(deviceDB.getExtInfo().getFwVersion());
                    }
                }
                if (Utils.isEmpty(allConfigResults)) {
                    allConfigResults = Lists.newArrayList();
                }
                SingleExecutionConfigResult singleExecutionConfigResult = new SingleExecutionConfigResult();
                singleExecutionConfigResult.setDeliverStatus(devilerStatus);
                singleExecutionConfigResult.setExecuteTime(excuateTime);
                singleExecutionConfigResult.setConfigResults(Lists.newArrayList(deviceConfigResult));
                allConfigResults.add(singleExecutionConfigResult);
                configTask.setAllConfigResults(allConfigResults);
                configTask.setLatestResult(devilerStatus);
            }
        }
        // The per-device maps are keyed by config type, so a later task of the same type for the
        // same device overwrites the earlier entry.
        statusMap.put(configType, status);
        deviceStatusMap.put(deviceId, statusMap);
        Map<String, String> resultMap = deviceResultMap.get(deviceId);
        if (Utils.isEmpty(resultMap)) {
            resultMap = Maps.newHashMap();
        }
        String latestResult = configTask.getLatestResult();
        // "Failed To Deliver" is reported as plain "Failed" in the per-device result map.
        if ("Failed To Deliver".equals(latestResult)) {
            latestResult = "Failed";
        }
        resultMap.put(configType, latestResult);
        deviceResultMap.put(deviceId, resultMap);
    }


    /**
     * 按日期顺序重排维护任务执行结果数组
     *
     * @param updateTasks 待更新维护任务列表
     */
    private void sortConfigTaskResults(List<ConfigTask> updateTasks) {
        for (ConfigTask configTask : updateTasks) {
            if (Utils.isEmpty(configTask.getAllConfigResults())) {
                continue;
            }
            // The TreeMap sorts executions by execute time in epoch millis, oldest first.
            // Executions with the same time stay in their original order.
            Map<Long, List<SingleExecutionConfigResult>> configResultMap = Maps.newTreeMap();
            long execuTime = 0L;
            for (SingleExecutionConfigResult configResult : configTask.getAllConfigResults()) {
                execuTime = Utils.convertString2Date(configResult.getExecuteTime()).getTime();
                List<SingleExecutionConfigResult> results = configResultMap.get(execuTime);
                if (Utils.isEmpty(results)) {
                    results = Lists.newArrayList();
                }
                results.add(configResult);
                configResultMap.put(execuTime, results);
            }
            List<SingleExecutionConfigResult> allConfigResults = Lists.newArrayList();
            for (List<SingleExecutionConfigResult> results : configResultMap.values()) {
                allConfigResults.addAll(results);
            }
            configTask.setAllConfigResults(allConfigResults);
            int size = allConfigResults.size() - 1;
            // After sorting, the last entry is the newest execution, so it sets the latest result.
            configTask.setLatestResult(allConfigResults.get(size).getDeliverStatus());
        }
    }

    /**
     * 新增[配置结果]字段，用于存储该维护结果关联的设备的每一次任务执行结果
     */
    private void fillConfigResults(Map<Long, List<DeviceConfigResult>> allConfigResultsMap, ConfigTask configTask, List<String> deviceIds, Map<String, ConfigDevice> configDeviceMap, Map<String, List<DeviceConfigResult>> taskOutComesMap) {
        // With no execution results nothing changes, not even the timeout fill below.
        if (Utils.isEmpty(allConfigResultsMap)) {
            return;
        }
        List<SingleExecutionConfigResult> allConfigResults = Lists.newArrayList();
        Set<Long> keys = allConfigResultsMap.keySet();
        boolean hasTimeOut = false;
        String latestResult = "";
        // Each key is an execution time in epoch millis. Each value holds the device results
        // reported for that run.
        for (Long key : keys) {
            List<DeviceConfigResult> configResults = allConfigResultsMap.get(key);
            if (Utils.isEmpty(configResults)) {
                continue;
            }
            int succssCount = 0;
            int failedCount = 0;
            Set<String> allDeviceIds = Sets.newHashSet();
            // The set of expected ids is rebuilt for each execution in resetId form. Removing each
            // reported device leaves the devices that sent no result.
            for (String deviceId : deviceIds) {
                allDeviceIds.add(StringUtils.resetId(deviceId));
            }
            for (DeviceConfigResult configResult : configResults) {
                allDeviceIds.remove(configResult.getDeviceId());

                if (configResult.getConfigSuccess()) {
                    succssCount++;
                } else {
                    failedCount++;
                }
            }
            SingleExecutionConfigResult singleExeConfigResult = new SingleExecutionConfigResult();
            Date date = new Date(key);
            singleExeConfigResult.setExecuteTime(Utils.convertDate2String(date));
            // Counts are compared with the number of task devices. With 3 devices: 3 successes
            // gives "Done", 3 failures gives "Failed". 2 successes with 1 device missing gives
            // "Partially Done" plus a timeout entry.
            if (succssCount == deviceIds.size()) {
                singleExeConfigResult.setDeliverStatus("Done");
            } else if (failedCount == deviceIds.size()) {
                singleExeConfigResult.setDeliverStatus("Failed");
            } else {
                for (String deviceId : allDeviceIds) {
                    // Padding is stripped because configDeviceMap is keyed by raw device ids.
                    // Devices not in the map get no timeout entry.
                    deviceId = deviceId.replace("000000-", "");
                    deviceId = deviceId.replace("-000000", "");
                    ConfigDevice configDevice = configDeviceMap.get(deviceId);
                    if (configDevice == null) {
                        continue;
                    }
                    DeviceConfigResult deviceConfigResult = new DeviceConfigResult();
                    deviceConfigResult.setConfigScheduleId(configTask.getConfigTaskId());
                    deviceConfigResult.setDeviceId(configDevice.getId());
                    deviceConfigResult.setDeviceIp(configDevice.getDeviceIp());
                    deviceConfigResult.setSysName(configDevice.getSysName());
                    deviceConfigResult.setSiteName(configDevice.getSiteName());
                    deviceConfigResult.setNetworkName(configDevice.getNetworkName());
                    deviceConfigResult.setModelName(configDevice.getModuleType());
                    deviceConfigResult.setExecuteTime(singleExeConfigResult.getExecuteTime());
                    deviceConfigResult.setConfigSuccess(false);
                    deviceConfigResult.setFailedMessages(Lists.newArrayList("Receive result timeout."));
                    deviceConfigResult.setDeliverStatus("Failed");
                    configResults.add(deviceConfigResult);
                }
                singleExeConfigResult.setDeliverStatus("Partially Done");
                // If no device succeeded and some sent no result, the run counts as "Failed", not
                // partial.
                if (succssCount == 0) {
                    singleExeConfigResult.setDeliverStatus("Failed");
                }
                hasTimeOut = true;
            }
            List<DeviceConfigResult> results = taskOutComesMap.get(configTask.getConfigTaskId());
            if (!Utils.isEmpty(results)) {
                for (DeviceConfigResult result : results) {
                    // A stored outcome with the same execute time string overrides the computed
                    // status. latestResult keeps the last such match across executions.
                    if (singleExeConfigResult.getExecuteTime().equals(result.getExecuteTime())) {
                        singleExeConfigResult.setDeliverStatus(result.getDeliverStatus());
                        latestResult = result.getDeliverStatus();
                    }
                }
            }

            singleExeConfigResult.setConfigResults(configResults);
            allConfigResults.add(singleExeConfigResult);
        }
        configTask.setAllConfigResults(allConfigResults);
        if (!Utils.isEmpty(allConfigResults)) {
            //snmp超时信息的优先级高于从mongo中获取的结果
            if (hasTimeOut) {
                int size = allConfigResults.size() - 1;
                configTask.setLatestResult(allConfigResults.get(size).getDeliverStatus());
            } else if (!Utils.isEmpty(latestResult) && !latestResult.equals(configTask.getLatestResult())) {
                configTask.setLatestResult(latestResult);
            }
        } else {
            //没有执行结果时补全超时结果
            fillTimeoutTaskResult(configTask);
        }
        // A one-off task still "Delivering" cannot finish after migration. It is closed with
        // status "3", and every execution and device result is marked failed.
        if (!configTask.isRecurrent() && "Delivering".equals(configTask.getLatestResult()) && !Utils.isEmpty(configTask.getAllConfigResults())) {
            configTask.setStatus("3");
            allConfigResults = configTask.getAllConfigResults();
            for (SingleExecutionConfigResult cfgResult : allConfigResults) {
                cfgResult.setDeliverStatus("Failed");
                for (DeviceConfigResult result : cfgResult.getConfigResults()) {
                    result.setDeliverStatus("Failed");
                    result.setConfigSuccess(false);
                    result.setFailedMessages(Lists.newArrayList("The results were lost because the system data was migrated during task execution."));
                }
            }
            configTask.setLatestResult("Failed");
            configTask.setEndTime(new Date());
        }


    }

    /**
     * 补全超时任务的执行结果
     *
     * @param configTask 配置任务
     */
    private void fillTimeoutTaskResult(ConfigTask configTask) {
        //最新执行状态为空时不补全
        if (Utils.isEmpty(configTask.getLatestResult())) {
            // An empty latest result means the task never ran, so no timeout result is made.
            return;
        }
        List<DeviceConfigResult> configResults = Lists.newArrayList();
        // The task start time is used as the time of the made-up execution.
        String executeTime = Utils.convertDate2String(configTask.getStartTime());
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
        // Any earlier execution list is replaced by this single failed execution that covers every
        // device.
        configTask.setAllConfigResults(Lists.newArrayList(singleExeConfigResult));
    }


}
