/*
 * Prepares a change-monitor-items task for its northbound leg and records the hand-over. For a
 * non-batch request, handle finds the target device, then that device's network's probe id, and
 * stores it on the job's task; batch requests leave the task's probe id untouched. postHandle
 * reloads the row by id, sets WAIT_PROBE_HANDLE on true or FAILED on false or null with the job
 * message and current time, and saves it. Failures also go to the failure-task service tagged
 * "North".
 */
package com.drarano.dview8.coreserver.service.monitor.realtime;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.RealDeviceMonitors;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 变更监测项北向任务
 *
 */
public class RealDeviceMonitorUpdateNorthJob extends CoreServerJob<RealDeviceMonitors, Boolean> {
    private static final Logger log = LoggerFactory.getLogger(RealDeviceMonitorUpdateNorthJob.class);

    private CoreServerCacheService coreServerCacheHelper;
    private TaskDBService taskDBService;
    /**
     * Used only on the non-batch path of handle, together with networkDBService; both must be
     * injected before such a request.
     */
    private DeviceDBService deviceDBService;
    private FailureTaskDBService failureTaskDBService;
    private NetworkDBService networkDBService;
    private CoreServerCacheService coreServerCacheService;

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        Task task = getJob();
        RealDeviceMonitors realDeviceMonitors = getJobContent();
        //非批量的场景才需要设置采集组件id
        if (!realDeviceMonitors.getIsBatch()) {
            // Example: a request whose getIsBatch is true skips this whole block and goes straight
            // to returning true, with no device or network lookup.
            String deviceId = realDeviceMonitors.getDeviceId();
            // Passes "networkId", the only device field read below.
            Device device = deviceDBService.queryDeviceById(deviceId, new String[]{"networkId"});
            String probeId = null;
            // A null device and an empty network id both skip the network query and leave probeId
            // null.
            if (device != null && !Utils.isEmpty(device.getNetworkId())) {
                probeId = networkDBService.queryProbeIdByNetworkId(device.getNetworkId());
            } else {
                log.error("Invalid devcie(id: {})", deviceId);
            }
            // Set even when null, so an unknown device still yields true from handle, and
            // postHandle marks the row WAIT_PROBE_HANDLE without a resolved probe.
            task.setProbeId(probeId);
        }


        // Returns true on every path, batch or not.
        return true;
    }

    @Override
    public void postHandle(Boolean successful) {
        Task task = getJob();
        String taskId = task.getTaskId();
        Task taskFromDb = taskDBService.queryTaskById(taskId);
        // A missing row is skipped without a log line; only the failure-store step below still
        // runs.
        if (null != taskFromDb) {
            if (null != successful && successful) {
                // Both the null check and the value matter: a null flag falls to FAILED instead of
                // throwing on unboxing.
                taskFromDb.setTaskStatus(TaskStatus.WAIT_PROBE_HANDLE.getValue());
            } else {
                taskFromDb.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            taskFromDb.setErrorMessage(getMsg());
            taskFromDb.setUpdateTime(new Date());
            taskDBService.modifyTaskById(taskFromDb);
        }
        if (null == successful || !successful) {
            // Receives the in-memory task, including any probe id handle set on it, and runs even
            // when no row was found.
            failureTaskDBService.moveTask2FailureTaskWithCheck(task,
                    "North");
        }
    }

    public CoreServerCacheService getCoreServerCacheHelper() {
        return coreServerCacheHelper;
    }

    public void setCoreServerCacheHelper(CoreServerCacheService coreServerCacheHelper) {
        this.coreServerCacheHelper = coreServerCacheHelper;
    }

    public TaskDBService getTaskDBService() {
        return taskDBService;
    }

    public void setTaskDBService(TaskDBService taskDBService) {
        this.taskDBService = taskDBService;
    }

    public DeviceDBService getDeviceDBService() {
        return deviceDBService;
    }

    public void setDeviceDBService(DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }

    public FailureTaskDBService getFailureTaskDBService() {
        return failureTaskDBService;
    }

    public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }

    public NetworkDBService getNetworkDBService() {
        return networkDBService;
    }

    public void setNetworkDBService(NetworkDBService networkDBService) {
        this.networkDBService = networkDBService;
    }

    public CoreServerCacheService getCoreServerCacheService() {
        return coreServerCacheService;
    }

    public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
        this.coreServerCacheService = coreServerCacheService;
    }
}
