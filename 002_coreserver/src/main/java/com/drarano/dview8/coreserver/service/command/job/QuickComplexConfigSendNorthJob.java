/*
 * Job for quick complex configuration work headed north. check and handle both always return true,
 * so postHandle does all the bookkeeping. It reloads the task by id and sets it to wait for probe
 * handling when the outcome is true, or to failed otherwise, along with the message and update
 * time. On a null or false outcome the queued task is also moved to the failure store labelled
 * North. The two database services must be injected through the setters first.
 */
package com.drarano.dview8.coreserver.service.command.job;

import com.drarano.dview8.common.model.mib.QuickComplexConfigWork;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Date;

public class QuickComplexConfigSendNorthJob extends CoreServerJob<QuickComplexConfigWork, Boolean> {

    private TaskDBService taskDBService;

    private FailureTaskDBService failureTaskDBService;

    @Override
    public boolean check() {// 检查是否成功
        return true;
    }

    @Override
    public Boolean handle() {
        return true;
    }

    @Override
    public void postHandle(Boolean success) {
        Task job = getJob();
        String taskId = job.getTaskId();
        // The row is reloaded from the database, so a task deleted meanwhile skips the update but
        // can still be moved on failure.
        Task task = taskDBService.queryTaskById(taskId);
        if (task != null) {
            if (success != null && success) {
                task.setTaskStatus(TaskStatus.WAIT_PROBE_HANDLE.getValue());
            } else {
                task.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            task.setErrorMessage(getMsg());
            task.setUpdateTime(new Date());
            taskDBService.modifyTaskById(task);
        }
        // Null counts as failure here, just like false.
        if (success == null || !success) {
            failureTaskDBService.moveTask2FailureTaskWithCheck(job, "North");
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
