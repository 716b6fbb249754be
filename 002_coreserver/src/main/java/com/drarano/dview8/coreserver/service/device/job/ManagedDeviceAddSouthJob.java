/*
 * Records the outcome of a task on its stored record. handle always returns true, so postHandle
 * normally stores SUCCESS with the job's message, the current time and the job's result. A false
 * or null result stores FAILED and copies the job into failure history tagged "South".
 */
package com.drarano.dview8.coreserver.service.device.job;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Date;

public class ManagedDeviceAddSouthJob extends CoreServerJob<Void, Boolean> {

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
    public void postHandle(Boolean result) {
        Task job = getJob();
        String taskId = job.getTaskId();
        Task task = taskDBService.queryTaskById(taskId);
        if (task != null) {
            // On failure the in-memory job is also set to FAILED, so the copy moved to failure
            // history carries that status.
            if (result != null && result) {
                task.setTaskStatus(TaskStatus.SUCCESS.getValue());
            } else {
                job.setTaskStatus(TaskStatus.FAILED.getValue());
                task.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            task.setErrorMessage(getMsg());
            task.setUpdateTime(new Date());
            // Copies the result carried by the in-memory job onto the stored record.
            task.setResult(job.getResult());
            taskDBService.modifyTaskById(task);
        }
        if (result == null || !result) {
            failureTaskDBService.moveTask2FailureTask(job, "South");
        }
    }

    public TaskDBService getDataServerTaskService() {
        return taskDBService;
    }

    public void setDataServerTaskService(TaskDBService taskService) {
        this.taskDBService = taskService;
    }

    public FailureTaskDBService getFailureTaskDBService() {
        return failureTaskDBService;
    }

    public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }

}
