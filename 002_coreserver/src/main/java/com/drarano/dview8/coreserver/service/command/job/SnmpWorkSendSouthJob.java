/*
 * Records the outcome of a southbound work task whose payload is a JSON object. check and handle
 * here always report success, so the real work is in postHandle. It reads the task again by id,
 * marks it success or failed from the given flag, copies the message, update time and result, and
 * saves it. A failed task is then moved to the failure store tagged "South". Unlike the SNMP
 * command job, this job stores no error code.
 */
package com.drarano.dview8.coreserver.service.command.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Date;

/**
 * SnmpWorkSendSouthJob
 * 封装任务检查及处理逻辑.
 */
public class SnmpWorkSendSouthJob extends CoreServerJob<JSONObject, Boolean> {
    /**
     * taskDBService, TaskDBService
     */
    private TaskDBService taskDBService;

    /**
     * failureTaskDBService, FailureTaskDBService
     */
    private FailureTaskDBService failureTaskDBService;

    /**
     * check
     */
    @Override
    public boolean check() {
        return true;
    }

    /**
     * handle
     */
    @Override
    public Boolean handle() {
        return Boolean.TRUE;
    }

    /**
     * postHandle
     */
    @Override
    public void postHandle(Boolean success) {
        Task task = getJob();
        String taskId = task.getTaskId();
        // If no stored row matches the id, the status update is skipped, but a failure is still
        // moved below.
        Task qtask = taskDBService.queryTaskById(taskId);
        // 查询到任务结果, 则更新任务结果
        if (qtask != null) {
            // A null flag counts as failure, the same as false.
            if ((null != success) && success) {
                qtask.setTaskStatus(TaskStatus.SUCCESS.getValue());
            } else {
                qtask.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            // The message comes from the inherited state; nothing in this class sets it.
            qtask.setErrorMessage(getMsg());
            qtask.setUpdateTime(new Date());

            qtask.setResult(task.getResult());
            taskDBService.modifyTaskById(qtask);
        }

        // 任务处理失败
        if ((null == success) || !success) {
            // This runs whether or not the row was found above.
            failureTaskDBService.moveTask2FailureTaskWithCheck(
                    task, "South");
        }
    }

    /**
     * @return TaskDBService getter method
     */
    public TaskDBService getTaskDBService() {
        return taskDBService;
    }

    /**
     * @param taskDBService TaskDBService to set
     */
    public void setTaskDBService(TaskDBService taskDBService) {
        this.taskDBService = taskDBService;
    }

    /**
     * @return FailureTaskDBService getter method
     */
    public FailureTaskDBService getFailureTaskDBService() {
        return failureTaskDBService;
    }

    /**
     * @param failureTaskDBService FailureTaskDBService to set
     */
    public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }
}
