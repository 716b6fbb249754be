/*
 * Prepares a remove-monitor-items task for its northbound leg by resolving which probe should
 * receive it, then records the hand-over. handle looks up the device named in the job content,
 * reads its network id, asks NetworkDBService for that network's probe id, and sets it on the
 * job's task. postHandle reloads the row by id and, when found, sets WAIT_PROBE_HANDLE on true or
 * FAILED on false or null, with the job message and current time. Failures also go to the
 * failure-task service tagged "North".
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
 * 删除监测项北向任务
 *
 */
public class RealDeviceMonitorRemoveNorthJob extends CoreServerJob<RealDeviceMonitors, Boolean> {
    private static final Logger log = LoggerFactory.getLogger(RealDeviceMonitorRemoveNorthJob.class);

    private TaskDBService taskDBService;
    /**
     * Read only in handle, together with networkDBService; both must be injected before handle
     * runs.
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
        //这里不处理"是否为全量"的问题
        String deviceId = realDeviceMonitors.getDeviceId();
        // Only the returned device's network id is read.
        Device device = deviceDBService.queryDeviceById(deviceId, new String[]{});
        String probeId = null;
        // A null device and an empty network id both skip the network query, leaving probeId null.
        if (device != null && !Utils.isEmpty(device.getNetworkId())) {
            probeId = networkDBService.queryProbeIdByNetworkId(device.getNetworkId());
        } else {
            log.error("Invalid devcie(id: {})", deviceId);
        }
        //按设备所在网络设置采集组件id
        task.setProbeId(probeId);

        // Returns true on every path; the only failure handling here is the log line above.
        return true;
    }

    @Override
    public void postHandle(Boolean successful) {
        Task task = getJob();
        String taskId = task.getTaskId();
        Task taskFromDb = taskDBService.queryTaskById(taskId);
        // A missing row is skipped silently; only the failure-store step below still runs.
        if (null != taskFromDb) {
            if (null != successful && successful) {
                taskFromDb.setTaskStatus(TaskStatus.WAIT_PROBE_HANDLE.getValue());
            } else {
                taskFromDb.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            taskFromDb.setErrorMessage(getMsg());
            taskFromDb.setUpdateTime(new Date());
            taskDBService.modifyTaskById(taskFromDb);
        }
        if (null == successful || !successful) {
            // Gets the in-memory task, including any probe id handle set on it.
            failureTaskDBService.moveTask2FailureTaskWithCheck(task,
                    "North");
        }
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
