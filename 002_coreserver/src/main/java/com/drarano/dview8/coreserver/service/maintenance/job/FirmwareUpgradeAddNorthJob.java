/*
 * Checks, before a firmware upgrade command is sent, that the task's probe exists, has an IP and
 * is online, and records the outcome on the upgrade config carried in the task. handle parses the
 * FirmwareUpgradeConfig from the task's JSON context. If the check fails, it stamps the device
 * results with "Probe is not available"; otherwise it sets the firmware status to "Sending
 * Command". postHandle then sets the stored task to WAIT_PROBE_HANDLE on success. On failure it
 * sets the task to FAILED and hands it to the failure-task service tagged "North".
 */
package com.drarano.dview8.coreserver.service.maintenance.job;

import com.drarano.dview8.common.model.maintenance.FirmwareUpgradeConfig;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirmwareUpgradeAddNorthJob
        extends CoreServerJob<FirmwareUpgradeConfig, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(FirmwareUpgradeAddNorthJob.class);

    private TaskDBService taskDBService;
    private FailureTaskDBService failureTaskDBService;
    private ProbeDBService probeDBService;
    private MaintenanceDBService maintenanceDBService;

    /**
     * Always passes; the probe check lives in handle.
     */
    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        Task task = getJob();
        String jobContext = task.getContext();
        // The context is parsed before the probe lookup so that the failure branch can report
        // against the upgrade config.
        FirmwareUpgradeConfig firmwareUpgradeConfig = Utils.jsonStr2Obj(jobContext, FirmwareUpgradeConfig.class);
        Probe probe = probeDBService.queryIsOnlineById(task.getProbeId());
        // Any one of these takes the failure path: a missing probe, a blank IP, or an offline
        // flag.
        if (probe == null || Utils.isEmpty(probe.getIp()) ||
                !probe.getIsOnline()) {
            logger.error("Probe[{}] is not found or not available.", task.getProbeId());
            BatchConfigParser.updateTaskAndDeviceResult(firmwareUpgradeConfig, "Probe is not available", true);
            return false;
        } else {
            // No command is sent from here; a passing check only updates the firmware status and
            // returns true.
            BatchConfigParser.setFwTaskStatus(firmwareUpgradeConfig, "Sending Command");
            return true;
        }
    }

    @Override
    public void postHandle(Boolean success) {
        Task task = getJob();
        String taskId = task.getTaskId();
        Task dbTask = taskDBService.queryTaskById(taskId);
        if (dbTask != null) {
            // Success means WAIT_PROBE_HANDLE rather than SUCCESS. The in-memory task's status and
            // result are not copied onto the stored task.
            if (success != null && success) {
                dbTask.setTaskStatus(TaskStatus.WAIT_PROBE_HANDLE.getValue());
            } else {
                dbTask.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            // The error message and update time are written in both outcomes.
            dbTask.setErrorMessage(this.getMsg());
            dbTask.setUpdateTime(new Date());
            taskDBService.modifyTaskById(dbTask);
        }
        // A null success is treated as failure and still reaches the failure-task service, even
        // when the stored task was not found.
        if (success == null || !success) {
            failureTaskDBService.moveTask2FailureTaskWithCheck(task, "North");
        }
    }

    /**
     * The accessor pair for taskDBService is named DataServerTaskService, so property wiring must
     * use that name.
     */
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

    public ProbeDBService getProbeDBService() {
        return probeDBService;
    }

    public void setProbeDBService(ProbeDBService probeDBService) {
        this.probeDBService = probeDBService;
    }

    public MaintenanceDBService getMaintenanceDBService() {
        return maintenanceDBService;
    }

    public void setMaintenanceDBService(MaintenanceDBService maintenanceDBService) {
        this.maintenanceDBService = maintenanceDBService;
    }
}
