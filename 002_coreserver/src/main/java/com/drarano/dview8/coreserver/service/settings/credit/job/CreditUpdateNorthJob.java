/*
 * Carries one Credit through the north update step and records the outcome on the task table.
 * check and handle return true without reading the credit. postHandle reloads the task by id, sets
 * WAIT_PROBE_HANDLE on a TRUE result or FAILED otherwise, writes the message and update time, and
 * saves the row.
 */
package com.drarano.dview8.coreserver.service.settings.credit.job;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Date;

/**
 * 功 能：更新充电北向任务.
 * 
 */
public class CreditUpdateNorthJob extends CoreServerJob<Credit, Boolean> {
    
    /**
     * Set by the service before submission; postHandle reads and writes task rows through it.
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
    public void postHandle(Boolean json) {
        Task task = getJob();
        String taskId = task.getTaskId();
        Task targetTask = taskDBService.queryTaskById(taskId);
        if (targetTask != null) {
            // The null check keeps a null result from throwing when it is unboxed; null is then
            // handled as failure.
            if (json != null && json) {
                targetTask.setTaskStatus(TaskStatus.WAIT_PROBE_HANDLE.getValue());
            } else {
                targetTask.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            targetTask.setErrorMessage(getMsg());
            targetTask.setUpdateTime(new Date());
            taskDBService.modifyTaskById(targetTask);
        }
        if (json == null || !json) {
            // The failure copy is made from the submitted task and tagged North, whether or not
            // the stored row existed.
            failureTaskDBService.moveTask2FailureTaskWithCheck(task, "North");
        }
    }

    public TaskDBService getDataServerTaskService() {
        return taskDBService;
    }

    public void setDataServerTaskService(TaskDBService dataServerTaskService) {
        this.taskDBService = dataServerTaskService;
    }

    public FailureTaskDBService getFailureTaskDBService() {
        return failureTaskDBService;
    }

    public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }

}
