/*
 * Runs an immediate monitoring request against one device on its southbound leg and records the
 * outcome. handle first short-circuits when the job's task already carries FAILED status, copying
 * its error message into the job message. Otherwise it dispatches the device monitor set, then the
 * port monitor set, to CoreServerMonitorService, each wrapped in a one-element list and followed
 * by a one-second sleep. postHandle writes SUCCESS or FAILED, the error code on failure, the
 * message, the update time and the task's result onto the stored row. Failed tasks also go to the
 * failure-task service tagged "South".
 */
package com.drarano.dview8.coreserver.service.monitor.realtime;

import com.drarano.dview8.common.model.monitor.DeviceAllMonitors;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSet;
import com.drarano.dview8.common.model.monitor.DevicePortsSet;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.monitor.CoreServerMonitorService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 即时监测南向任务
 *
 */
public class ImmediatelyMonitorSouthJob extends CoreServerJob<DeviceAllMonitors, Boolean> {
    private static final Logger log = LoggerFactory.getLogger(ImmediatelyMonitorSouthJob.class);

    private TaskDBService taskDBService;
    private FailureTaskDBService failureTaskDBService;
    private CoreServerMonitorService coreServerMonitorService;

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        Task task = getJob();
        // Status is matched case-insensitively against FAILED's string value. A task that arrives
        // already failed never reaches the monitor service, and the message set here is the one
        // postHandle stores through getMsg.
        if (TaskStatus.FAILED.getValue().equalsIgnoreCase(task.getTaskStatus())) {
            setMsg(task.getErrorMessage());
            return false;
        }

        // The content itself must be non-null; either set inside it may be null, which the helpers
        // treat as nothing to run.
        DeviceAllMonitors deviceAllMonitors = getJobContent();

        // 设备监测项的结果不影响返回值，只以端口监测的结果为准
        runDeviceMonitors(deviceAllMonitors.getMonitorsSet(), task);
        // runPortMonitors returns true on every path, so handle returns false only in the
        // pre-failed case above; an exception from the monitor service propagates out of handle
        // instead. Example: content with device items and a null ports set dispatches the device
        // monitors, gets true here, and the row ends as SUCCESS.
        return runPortMonitors(deviceAllMonitors.getPortsSet(), task);
    }

    @SneakyThrows
    private boolean runDeviceMonitors(DeviceMonitorsSet monitorsSet, Task task) {
        if (monitorsSet == null || Utils.isEmpty(monitorsSet.getMonitorItems())) {
            return false;
        }

        List<DeviceMonitorsSet> deviceMonitorsSetList = new ArrayList<>();
        deviceMonitorsSetList.add(monitorsSet);
        coreServerMonitorService.deviceMonitors(deviceMonitorsSetList, task);

        // Blocks the job thread for one second after dispatch, delaying handle's return.
        // @SneakyThrows lets an InterruptedException escape without a throws clause.
        Thread.sleep(1*1000);

        return true;
    }

    @SneakyThrows
    private boolean runPortMonitors(DevicePortsSet portsSet, Task task) {
        if (portsSet == null || Utils.isEmpty(portsSet.getPortMonitorItems())) {
            return true;
        }

        List<DevicePortsSet> devicePortsSetList = new ArrayList<>();
        devicePortsSetList.add(portsSet);
        coreServerMonitorService.monitorPorts(devicePortsSetList, task);

        Thread.sleep(1*1000);

        return true;
    }

    @Override
    public void postHandle(Boolean successful) {
        Task task = getJob();
        String taskId = task.getTaskId();
        Task taskFromDb = taskDBService.queryTaskById(taskId);
        if (null == taskFromDb) {
            if (!"immediately_device_monitor".equalsIgnoreCase(task.getTaskType())) {
                log.error("Invalid task(id: {}): {}", taskId, Utils.obj2JsonStr(task));
            }
        } else {
            if (null != successful && successful) {
                taskFromDb.setTaskStatus(TaskStatus.SUCCESS.getValue());
            } else {
                // The error code comes from the job's task, not from this job. On success the
                // stored code is left as loaded.
                taskFromDb.setErrorCode(task.getErrorCode());
                taskFromDb.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            taskFromDb.setErrorMessage(getMsg());
            taskFromDb.setUpdateTime(new Date());
            // The job task's result is copied in both outcomes.
            taskFromDb.setResult(task.getResult());
            taskDBService.modifyTaskById(taskFromDb);
        }
        if (null == successful || !successful) {
            // Receives the job's task rather than the reloaded row, and runs even when no row was
            // found.
            failureTaskDBService.moveTask2FailureTaskWithCheck(task,
                    "South");
        }
    }

    public TaskDBService getTaskDBService() {
        return taskDBService;
    }

    public void setTaskDBService(TaskDBService taskDBService) {
        this.taskDBService = taskDBService;
    }

    public FailureTaskDBService getFailureTaskDBService() {
        return failureTaskDBService;
    }

    public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }

    public CoreServerMonitorService getCoreServerMonitorService() {
        return coreServerMonitorService;
    }

    public void setCoreServerMonitorService(CoreServerMonitorService coreServerMonitorService) {
        this.coreServerMonitorService = coreServerMonitorService;
    }
}
