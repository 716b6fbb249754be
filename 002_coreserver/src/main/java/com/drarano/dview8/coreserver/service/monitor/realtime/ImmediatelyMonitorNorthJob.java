/*
 * Records the outcome of an immediate monitoring task on its northbound leg. check and handle do
 * no work and both return true, so all state changes happen in postHandle. postHandle reloads the
 * task row by id, sets it to WAIT_PROBE_HANDLE on success or FAILED otherwise, stamps the job
 * message and the current time, and saves it. On failure the job's own task is also handed to the
 * failure-task service tagged "North", whether or not a row was found.
 */
package com.drarano.dview8.coreserver.service.monitor.realtime;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 即时监测北向任务
 * 北向不需要执行任何动作
 *
 */
public class ImmediatelyMonitorNorthJob extends CoreServerJob<String, Boolean> {
    private static final Logger log = LoggerFactory.getLogger(ImmediatelyMonitorNorthJob.class);

    /**
     * Both services must be injected through the setters below before postHandle runs, because it
     * calls them without a null check.
     */
    private TaskDBService taskDBService;
    private FailureTaskDBService failureTaskDBService;

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        return true;
    }

    @Override
    public void postHandle(Boolean successful) {
        Task task = getJob();
        String taskId = task.getTaskId();
        // The row is read fresh, so only status, error message and update time change; every other
        // column is saved back with its stored value.
        Task taskFromDb = taskDBService.queryTaskById(taskId);
        if (null == taskFromDb) {
            // 即时设备检测任务查询不到时不记录错误
            if (!"immediately_device_monitor".equalsIgnoreCase(task.getTaskType())) {
                // Any other task type with no row logs the whole job task serialized to JSON.
                log.error("Invalid task(id: {}): {}", taskId, Utils.obj2JsonStr(task));
            }
        } else {
            // A null flag counts as failure: the row gets FAILED, and the check below also moves
            // the task to the failure store.
            if (null != successful && successful) {
                taskFromDb.setTaskStatus(TaskStatus.WAIT_PROBE_HANDLE.getValue());
            } else {
                taskFromDb.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            taskFromDb.setErrorMessage(getMsg());
            taskFromDb.setUpdateTime(new Date());
            taskDBService.modifyTaskById(taskFromDb);
        }
        if (null == successful || !successful) {
            // Passes the in-memory job task, not the reloaded row, so this runs even when the
            // lookup above returned null.
            failureTaskDBService.moveTask2FailureTaskWithCheck(task,
                    "North");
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
