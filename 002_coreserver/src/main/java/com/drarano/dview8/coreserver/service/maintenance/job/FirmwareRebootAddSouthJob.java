/*
 * Handles reboot results reported from the south side for firmware-upgrade config tasks. handle
 * looks up each result's config task and notes whether it was waiting for a manual reboot, then
 * branches on the result's success flag. A successful "Reboot" result ends the upgrade task and
 * logs it. A successful result in a "Firmware Reboot" job also marks the device as rebooting and
 * schedules a device-status monitor five minutes ahead. A failed result marks the reboot failed
 * and ends the task through finishRebootTask. postHandle then records SUCCESS or FAILED on the
 * stored task, as the other south jobs do.
 */
package com.drarano.dview8.coreserver.service.maintenance.job;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.google.common.collect.Lists;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirmwareRebootAddSouthJob
        extends CoreServerJob<SingleExecutionConfigResult, Boolean> {
    private static final Logger logger = LoggerFactory.getLogger(FirmwareRebootAddSouthJob.class);

    private TaskDBService taskDBService;

    private FailureTaskDBService failureTaskDBService;

    private ConfigTaskDBService configTaskDBService;
    private ScheduleTaskDBService scheduleTaskDBService;
    private DeviceDBService deviceDBService;
    private MaintenanceDBService maintenanceDBService;

    /**
     * Accepts every job; the payload is checked in handle.
     */
    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        Task task = getJob();
        SingleExecutionConfigResult result = getJobContent();
        // A null payload or an empty result list returns false, which postHandle turns into FAILED
        // and a hand-off to the failure-task service.
        if (result == null || Utils.isEmpty(result.getConfigResults())) {
            return false;
        }
        List<DeviceConfigResult> deviceResults = result.getConfigResults();
        for (DeviceConfigResult rebootConfig : deviceResults) {
            // Each result is matched to its task through its config schedule id. Several results
            // may point at the same task; they are handled one at a time, and each save writes the
            // task again.
            ConfigTask configTask = configTaskDBService.queryConfigTaskById(rebootConfig.getConfigScheduleId());
            if (LogPrint.LogFirmware) {
                logger.info(
                        "[TaskResult @ FirmwareReboot] \nIP:{},devId:{}\nConfigType:{}\nRebootResult:{}\nConfigTask:{}",
                        rebootConfig.getDeviceIp(), rebootConfig.getDeviceId(), rebootConfig.getConfigType(),
                        Utils.obj2JsonStr(rebootConfig), configTask == null ? "" : Utils.obj2JsonStr(configTask));
            }
            // An unmatched result is logged and skipped; the rest are still processed and handle
            // still returns true.
            if (configTask == null) {
                logger.error("ConfigTask:{} not found.", rebootConfig.getConfigScheduleId());
                continue;
            }
            // 这里看看有没有标记为需要用户手工重启的结果
            boolean isHasUserManualReboot = false;
            // This is an exact match on the stored latest result. The flag goes to
            // endFirmwareUpdgradeTask, where true leaves the task's status unchanged.
            if ("Upgrading: Waiting to reboot manually".equals(configTask.getLatestResult())) {
                isHasUserManualReboot = true;
            }
            // Boolean.TRUE.equals and Boolean.FALSE.equals split the flag three ways without
            // unboxing. A null flag falls through both branches and leaves the task as it was.
            Boolean isSuccess = rebootConfig.getConfigSuccess();
            if (Boolean.TRUE.equals(isSuccess)) {
                // 配置成功
                if ("Reboot".equals(rebootConfig.getConfigType())) {
                    FirmwareResultParser.endFirmwareUpdgradeTask(configTask, isHasUserManualReboot);
                    configTaskDBService.updateConfigTask(configTask);
                    BatchConfigParser.recordDeviceConfigLog(configTask, Lists.newArrayList(rebootConfig));
                }
                // 固件重启
                if ("Firmware Reboot".equalsIgnoreCase(task.getTaskType())) {
                    // The device result is marked Running, with Rebooting as the detail, before
                    // its status monitor is scheduled.
                    BatchConfigParser.setFwTaskStatus(configTask, rebootConfig, "Running",
                            "Rebooting");
                    // 创建设备状态监视数据
                    addDeviceMonitorSchedule(configTask, rebootConfig.getDeviceIp(), rebootConfig.getDeviceId(),
                            rebootConfig.getExecuteTime());
                }
            } else if (Boolean.FALSE.equals(isSuccess)) {
                // 配置失败
                BatchConfigParser.setFwTaskStatus(configTask, rebootConfig, "Failed",
                        "Reboot Failed");

                // The failure status is set first, so finishRebootTask ends the task with that
                // status in place.
                finishRebootTask(configTask, rebootConfig, isHasUserManualReboot);
            }
        }
        return true;
    }

    /**
     * Keeps at most one "device-info-monitor" schedule entry per config task, keyed by the config
     * task id. An existing entry is updated in place; otherwise a new one is created. The result's
     * execute time is reused as the schedule id.
     */
    private void addDeviceMonitorSchedule(ConfigTask configTask, String deviceIp, String deviceId,
            String executeTime) {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);

        String taskType = "device-info-monitor";
        ScheduleTaskInfo scheduleTask = new ScheduleTaskInfo();
        scheduleTask.setId(configTask.getConfigTaskId());
        // For example, task name Upgrade and device IP X give the name
        // "Upgrade(X)_device-info-monitor".
        scheduleTask.setBusinessName(configTask.getTaskName() + "(" + deviceIp + ")_" + taskType);
        scheduleTask.setBusinessType(taskType);
        // The same status value is set again on an existing entry below, so a refreshed entry ends
        // up with the same status as a new one.
        scheduleTask.setStatus("1");
        scheduleTask.setBussinessFunction(MonitorCategoryEnum.DEVICE_STATUS.getValue());
        scheduleTask.setBusinessId(deviceId);
        scheduleTask.setScheduleId(executeTime);
        scheduleTask.setCreateTime(now);
        scheduleTask.setUpdateTime(now);

        // 5 分钟后开始检测
        calendar.add(Calendar.MINUTE, 5);
        scheduleTask.setSpecificDate(calendar.getTime());

        if (LogPrint.LogFirmware) {
            logger.info(
                    "[FirmwareUpgrade @ FirmwareReboot] IP:{},configType:{},Add immediately device monitor schedule task:{}",
                    deviceIp, configTask.getConfigType(), Utils.obj2JsonStr(scheduleTask));
        }

        ScheduleTaskInfo taskInfo = scheduleTaskDBService.queryByBusiness(configTask.getConfigTaskId(),
                taskType);
        // An existing entry keeps its id, business type, function and create time. Only the name,
        // device id, schedule id, status, date and update time are replaced.
        if (taskInfo != null) {
            // 更新
            taskInfo.setBusinessName(scheduleTask.getBusinessName());
            taskInfo.setBusinessId(deviceId);
            taskInfo.setScheduleId(executeTime);
            taskInfo.setStatus("1");
            taskInfo.setSpecificDate(scheduleTask.getSpecificDate());
            taskInfo.setUpdateTime(now);
            scheduleTaskDBService.updateScheculeTask(taskInfo);
            return;
        }

        scheduleTaskDBService.create(scheduleTask);
    }

    /**
     * Looks up the earlier "Firmware Reboot" schedule entry for the task; if it exists, only its
     * update time is bumped. Both paths then end the upgrade task, record the failed result in the
     * device log and save the task, in that order. The save comes after endFirmwareUpdgradeTask so
     * that it includes the end time and histories set there.
     */
    private void finishRebootTask(ConfigTask configTask, DeviceConfigResult result, boolean isHasUserManualReboot) {
        // 原来的固件重启任务
        ScheduleTaskInfo rebootTaskInfo = scheduleTaskDBService.queryByBusiness(configTask.getConfigTaskId(),
                "Firmware Reboot");

        if (rebootTaskInfo == null) {
            // 没有原来的固件重启任务：结束任务并记录重启日志
            FirmwareResultParser.endFirmwareUpdgradeTask(configTask, isHasUserManualReboot);
            BatchConfigParser.recordDeviceConfigLog(configTask, Lists.newArrayList(result));
            configTaskDBService.updateConfigTask(configTask);
            return;
        }

        rebootTaskInfo.setUpdateTime(new Date());
        scheduleTaskDBService.updateScheculeTask(rebootTaskInfo);
        FirmwareResultParser.endFirmwareUpdgradeTask(configTask, isHasUserManualReboot);
        BatchConfigParser.recordDeviceConfigLog(configTask, Lists.newArrayList(result));
        configTaskDBService.updateConfigTask(configTask);
    }

    @Override
    public void postHandle(Boolean success) {
        Task task = getJob();
        String taskId = task.getTaskId();
        // The stored copy is reloaded by id and saved; the in-memory job only contributes its
        // result, and gets FAILED on failure.
        Task dbTask = taskDBService.queryTaskById(taskId);
        if (dbTask != null) {
            // A null success counts as failure.
            if (success != null && success) {
                dbTask.setTaskStatus(TaskStatus.SUCCESS.getValue());
            } else {
                task.setTaskStatus(TaskStatus.FAILED.getValue());
                dbTask.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            dbTask.setErrorMessage(this.getMsg());
            dbTask.setUpdateTime(new Date());
            dbTask.setResult(task.getResult());
            taskDBService.modifyTaskById(dbTask);
        }
        // This runs even when the stored task was missing, so a failed job always reaches the
        // failure-task service.
        if (success == null || !success) {
            failureTaskDBService.moveTask2FailureTaskWithCheck(task, "South");
        }
    }

    /**
     * The accessor pair for taskDBService uses the property name DataServerTaskService.
     */
    public TaskDBService getDataServerTaskService() {
        return taskDBService;
    }

    public void setDataServerTaskService(TaskDBService taskDBService) {
        this.taskDBService = taskDBService;
    }

    public FailureTaskDBService getFailureTaskDBService() {
        return failureTaskDBService;
    }

    public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }

    public ConfigTaskDBService getConfigTaskDBService() {
        return configTaskDBService;
    }

    public void setConfigTaskDBService(ConfigTaskDBService configTaskDBService) {
        this.configTaskDBService = configTaskDBService;
    }

    public ScheduleTaskDBService getScheduleTaskDBService() {
        return scheduleTaskDBService;
    }

    public void setScheduleTaskDBService(ScheduleTaskDBService scheduleTaskDBService) {
        this.scheduleTaskDBService = scheduleTaskDBService;
    }

    public DeviceDBService getDeviceDBService() {
        return deviceDBService;
    }

    public void setDeviceDBService(DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }

    public MaintenanceDBService getMaintenanceDBService() {
        return maintenanceDBService;
    }

    public void setMaintenanceDBService(MaintenanceDBService maintenanceDBService) {
        this.maintenanceDBService = maintenanceDBService;
    }
}
