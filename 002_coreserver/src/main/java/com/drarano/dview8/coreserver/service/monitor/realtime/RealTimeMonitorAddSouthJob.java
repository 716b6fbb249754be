/*
 * Completes the southbound leg of a real-time data collection task. The job content, a list of
 * device monitor sets, is not read by this class. handle turns a task that already carries FAILED
 * status into a false result, copying its error message into the job message; any other status
 * gives true. postHandle reloads the row by id, sets SUCCESS or FAILED, copies the message, the
 * current time and the task's result, saves it, and sends failures to the failure-task service
 * tagged "South".
 */
package com.drarano.dview8.coreserver.service.monitor.realtime;

import com.drarano.dview8.common.model.monitor.DeviceMonitorsSet;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Date;
import java.util.List;

/**
 * 实时接入数据的采集南向任务
 *
 */
public class RealTimeMonitorAddSouthJob extends CoreServerJob<List<DeviceMonitorsSet>, Boolean> {
    private TaskDBService taskDBService;
    private FailureTaskDBService failureTaskDBService;

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        // A subscription the probe refused comes back in status "3"; its error message becomes the
        // job message, so postHandle writes it back with status "3".
        Task task = getJob();
        // The match against FAILED's string value is case-insensitive, so a status differing only
        // in letter case still takes this branch.
        if (TaskStatus.FAILED.getValue().equalsIgnoreCase(task.getTaskStatus())) {
            setMsg(task.getErrorMessage());
            return false;
        }
        // Every status other than FAILED counts as success; no other field of the task is checked.
        return Boolean.TRUE;
    }

    @Override
    public void postHandle(Boolean successful) {
        Task task = getJob();
        String taskId = task.getTaskId();
        Task taskFromDb = taskDBService.queryTaskById(taskId);
        if (null != taskFromDb) {
            if (null != successful && successful) {
                taskFromDb.setTaskStatus(TaskStatus.SUCCESS.getValue());
            } else {
                taskFromDb.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            // After the FAILED branch in handle this is the task's own error message; after
            // success it is whatever the job message already held.
            taskFromDb.setErrorMessage(getMsg());
            taskFromDb.setUpdateTime(new Date());
            // The result is copied from the job's task in both outcomes.
            taskFromDb.setResult(task.getResult());
            taskDBService.modifyTaskById(taskFromDb);
        }
        if (null == successful || !successful) {
            // Receives the in-memory task and runs even when no row was found.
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

}
