/*
 * Job for a tool command result coming south. handle returns TRUE without doing any work, so
 * postHandle records the outcome. It reloads the task by id, marks it SUCCESS on a true outcome
 * and FAILED otherwise, and copies the queued task's result string onto the stored row. On a null
 * or false outcome the queued task is also moved to the failure store labelled South. Both
 * database services must be set before the job runs.
 */
package com.drarano.dview8.coreserver.service.command.job;

import com.drarano.dview8.common.model.credit.ToolCommand;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Date;

public class CommandSendSouthJob extends CoreServerJob<ToolCommand, Boolean> {
    
    private TaskDBService taskDBService;

    private FailureTaskDBService failureTaskDBService;
    
    @Override
    public boolean check() {// 检查是否成功
        return true;
    }

    @Override
    public Boolean handle() {
        return Boolean.TRUE;
    }

    @Override
    public void postHandle(Boolean success) {
        Task job = getJob();
        String taskId = job.getTaskId();
        // A missing row skips the status update, but a failure still triggers the move below.
        Task task = taskDBService.queryTaskById(taskId);
        if (task != null) {
            if (success != null && success) {
                task.setTaskStatus(TaskStatus.SUCCESS.getValue());
            } else {
                task.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            task.setErrorMessage(getMsg());
            task.setUpdateTime(new Date());
            // The stored row takes its result from the queued task, which carries the JSON the
            // observer parsed the command from.
            task.setResult(job.getResult());
            taskDBService.modifyTaskById(task);
        }
        // Null is treated like false, so the failure move also runs when no outcome was given.
        if(success==null||!success){
            failureTaskDBService.moveTask2FailureTaskWithCheck(job,"South");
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
