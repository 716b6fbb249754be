/*
 * Checks that the probe assigned to a configuration restore task is usable before the task is left
 * waiting for that probe. handle reads the BatchConfig from the task's JSON context. When the
 * probe is missing, has no IP or is offline, it writes the error into the task and device results
 * through BatchConfigParser and returns false. postHandle sets the stored task to
 * waiting-for-probe on success and to failed otherwise, and moves failures to the failure store
 * under "North".
 */
package com.drarano.dview8.coreserver.service.maintenance.job;

import com.drarano.dview8.common.model.maintenance.BatchConfig;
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

public class ConfigRestoreAddNorthJob extends CoreServerJob<BatchConfig, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(ConfigRestoreAddNorthJob.class);

    /**
     * These services are set through the setters below; the ones handle and postHandle use are
     * called without null checks.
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

        // The context must hold a BatchConfig as JSON, as written when the restore task was built;
        // it is only written back on the failure path below.
        BatchConfig batchConfig = Utils.jsonStr2Obj(task.getContext(), BatchConfig.class);
        String errorMsg = null;
        boolean success = true;

        Probe probe = this.probeDBService.queryIsOnlineById(task.getProbeId());
        // The probe passes only if it exists, has a non-empty IP and reports online; any one
        // failing sets the error text without returning early.
        if (probe == null || Utils.isEmpty(probe.getIp()) || !probe.getIsOnline()) {
            logger.error("Probe[{}] is not found or not available.", task.getProbeId());
            errorMsg = "Probe is not available";
            success = false;
        }

        // On success nothing is recorded here; the status change to waiting-for-probe happens in
        // postHandle.
        if (!success) {
            BatchConfigParser.updateTaskAndDeviceResult(batchConfig, errorMsg, true);
        }

        return success;
    }

    @Override
    public void postHandle(Boolean result) {
        Task task = getJob();
        String taskId = task.getTaskId();
        // The task is read again by id so the status goes to the stored copy; if the row is gone,
        // no status is written, but a failure is still moved.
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
            // The in-memory job task, not the copy read above, is passed to the failure store.
            failureTaskDBService.moveTask2FailureTaskWithCheck(task, "North");
        }
    }

    public TaskDBService getDataServerTaskService() {
        return taskDBService;
    }

    public void setDataServerTaskService(TaskDBService taskDBService) {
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
