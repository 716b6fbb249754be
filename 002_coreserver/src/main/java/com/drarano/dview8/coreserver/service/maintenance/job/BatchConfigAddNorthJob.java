/*
 * Checks whether a batch configuration task can go to its probe, records that outcome on the
 * linked ConfigTask, then writes the task's status back. handle parses the task's JSON context
 * into a BatchConfig, loads the ConfigTask it names and checks the probe. postHandle sets the
 * stored task to waiting-for-probe on success and to failed otherwise. Failed tasks are also moved
 * to the failure store under the "North" label.
 */
package com.drarano.dview8.coreserver.service.maintenance.job;

import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchConfigAddNorthJob extends CoreServerJob<BatchConfig, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(BatchConfigAddNorthJob.class);

    /**
     * The four services are set through the setters below and are used without null checks, so
     * each must be set before handle or postHandle runs.
     */
    private TaskDBService taskDBService;

    private FailureTaskDBService failureTaskDBService;

    private ConfigTaskDBService configTaskDBService;

    private ProbeDBService probeDBService;

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        Task task = getJob();

        // The task context must hold a BatchConfig as JSON; its configTaskId links this task to
        // the stored ConfigTask.
        BatchConfig batchConfig = Utils.jsonStr2Obj(task.getContext(), BatchConfig.class);
        ConfigTask configTask = this.configTaskDBService.queryConfigTaskById(batchConfig.getConfigTaskId());
        String errorMsg = null;
        boolean success = true;
        // A missing ConfigTask returns false at once and records no result, since there is no
        // entity to write it into; postHandle then marks the task failed.
        if (configTask == null) {
            logger.error("Config task[{}] not found.", batchConfig.getConfigTaskId());
            return false;
        }

        Probe probe = this.probeDBService.queryIsOnlineById(task.getProbeId());
        // The probe is usable only if it exists, has a non-empty IP and reports online. A failure
        // sets the error text but does not return early, so the outcome is still recorded below.
        if (probe == null || Utils.isEmpty(probe.getIp()) || !probe.getIsOnline()) {
            logger.error("Probe[{}] is not found or not available.", task.getProbeId());
            errorMsg = "Probe is not available";
            success = false;
        }

        // 记录Config执行结果
        BatchConfigParser.recordConfigResult(configTask, batchConfig, errorMsg);

        // The result is recorded on both paths, with errorMsg null when the probe passed; success
        // only decides which status postHandle writes.
        return success;
    }

    @Override
    public void postHandle(Boolean result) {
        Task task = getJob();
        String taskId = task.getTaskId();
        // The task is read again by id so the update goes to the stored copy; if it is gone, no
        // status is written, but the failure move below still runs.
        Task tempTask = this.taskDBService.queryTaskById(taskId);
        if (tempTask != null) {
            // A null result counts as failure, the same as false.
            if (result != null && result) {
                // 配置任务执行成功
                tempTask.setTaskStatus(TaskStatus.WAIT_PROBE_HANDLE.getValue());
            } else {
                tempTask.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            tempTask.setErrorMessage(getMsg());
            tempTask.setUpdateTime(new Date());

            this.taskDBService.modifyTaskById(tempTask);
        }

        if (result == null || !result) {
            // The in-memory job task, not the copy just read, is passed to the failure store.
            failureTaskDBService.moveTask2FailureTaskWithCheck(task, "North");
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

    public ConfigTaskDBService getConfigTaskDBService() {
        return configTaskDBService;
    }

    public void setConfigTaskDBService(ConfigTaskDBService configTaskDBService) {
        this.configTaskDBService = configTaskDBService;
    }

    public ProbeDBService getProbeDBService() {
        return probeDBService;
    }

    public void setProbeDBService(ProbeDBService probeDBService) {
        this.probeDBService = probeDBService;
    }

}
