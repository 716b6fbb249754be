/*
 * Turns the SNMP reply attached to a southbound task into a pass or fail result and saves it on
 * the task. handle reads the reply, stores an error code and message when it fails, and returns
 * the outcome. postHandle then writes status, code, message, time and result to the stored task,
 * and moves a failed task to the failure store tagged "South". postHandle only sees the code and
 * message that handle set if handle ran first.
 */
package com.drarano.dview8.coreserver.service.command.job;

import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Date;

/**
 * SnmpCommandSendSouthJob
 * 封装任务检查及处理逻辑.
 */
public class SnmpCommandSendSouthJob extends CoreServerJob<SnmpReturn, Boolean> {
    /**
     * taskDBService, TaskDBService
     */
    private TaskDBService taskDBService;

    /**
     * failureTaskDBService, FailureTaskDBService
     */
    private FailureTaskDBService failureTaskDBService;

    /**
     * errorCode, int
     */
    private int errorCode;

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
        // A null reply counts as failure with code -1, so postHandle still has a code and message
        // to save.
        final SnmpReturn snmpReturn = getJobContent();

        if (null == snmpReturn) {
            setMsg("Result is empty.");
            setErrorCode(-1);

            return Boolean.FALSE;
        }

        Integer ec = snmpReturn.getSnmpErrorCode();
        // A missing or zero SNMP error code means success. For example, code 2 falls through,
        // stores 2 and the reply's message, and returns FALSE.
        if (ec == null || 0 == ec) {
            return Boolean.TRUE;
        }

        setMsg(snmpReturn.getMessage());
        setErrorCode(ec);

        return Boolean.FALSE;
    }

    /**
     * postHandle
     */
    @Override
    public void postHandle(Boolean success) {
        // The task is read again by id, so the saved row is updated rather than the in-memory job.
        Task task = getJob();
        String taskId = task.getTaskId();
        Task qtask = taskDBService.queryTaskById(taskId);
        // 查询到任务结果, 则更新任务结果
        if (qtask != null) {
            // A null flag is treated the same as false.
            if ((null != success) && success) {
                qtask.setTaskStatus(TaskStatus.SUCCESS.getValue());
            } else {
                qtask.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            // On success this writes whatever errorCode already holds, which is 0 unless it was
            // set earlier, because handle sets it only on failure.
            qtask.setErrorCode(getErrorCode());
            qtask.setErrorMessage(getMsg());
            qtask.setUpdateTime(new Date());

            // The result is taken from the in-memory job, not from the row just queried.
            qtask.setResult(task.getResult());
            taskDBService.modifyTaskById(qtask);
        }

        // 任务处理失败
        if ((null == success) || !success) {
            // This runs even when no stored row was found, so a failed task is still moved when
            // the status update was skipped.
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

    /**
     * @return int getter method
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @param errorCode int to set
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
