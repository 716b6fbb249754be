/*
 * Finishes the south step for removing a charging board and records how it ended. The job carries
 * no content and handle returns TRUE. postHandle reloads the task by id, marks it SUCCESS or
 * FAILED, stores the message, the time and the submitted task's result, and saves the row. On
 * failure it also sends the task to the failure store with the South tag.
 */
package com.drarano.dview8.coreserver.service.settings.credit.job;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Date;

/**
 * 功 能：删除充电板南向任务.
 * 
 */
public class CreditRemoveSouthJob extends CoreServerJob<Void, Boolean> {
    
    private TaskDBService taskDBService;
    
    private FailureTaskDBService failureTaskDBService;

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        return Boolean.TRUE;
    }

    @Override
    public void postHandle(Boolean json) {
        Task task = getJob();
        String taskId = task.getTaskId();
        Task targetTask = taskDBService.queryTaskById(taskId);
        
        if (targetTask != null) {
            // Only Boolean TRUE counts as success; false and null both lead to FAILED.
            if (json != null && json) {
                targetTask.setTaskStatus(TaskStatus.SUCCESS.getValue());
            } else {
                targetTask.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            targetTask.setErrorMessage(getMsg());
            targetTask.setUpdateTime(new Date());
            // Copies the result from the in-memory task, keeping the stored row in step with what
            // was submitted.
            targetTask.setResult(task.getResult());
            taskDBService.modifyTaskById(targetTask);
        }
        if (json == null || !json) {
            failureTaskDBService.moveTask2FailureTaskWithCheck(task, "South");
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
