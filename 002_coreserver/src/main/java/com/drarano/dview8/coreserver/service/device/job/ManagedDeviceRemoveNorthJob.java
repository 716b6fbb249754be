/*
 * Attaches a batch of devices to the job's task as JSON and records the task state. handle writes
 * the device list into the task context and logs the serialized task. postHandle reloads the
 * stored task and sets WAIT_PROBE_HANDLE or FAILED. On failure it copies the in-memory job,
 * including the context set in handle, into failure history tagged "North".
 */
package com.drarano.dview8.coreserver.service.device.job;

import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.device.BasicDevices;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.history.DeviceNumberHistoryDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManagedDeviceRemoveNorthJob extends CoreServerJob<List<BasicDevice>, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(ManagedDeviceRemoveNorthJob.class);

    private TaskDBService taskDBService;

    private DeviceDBService deviceDBService;

    private NetworkDBService networkDBService;

    private DeviceNumberHistoryDBService deviceNumberHistoryDBService;

    private FailureTaskDBService failureTaskDBService;

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        Task task = getJob();
        List<BasicDevice> devs = getJobContent();
        // A null or empty device list returns true without touching the task context, so
        // postHandle still sets WAIT_PROBE_HANDLE.
        if (Utils.isEmpty(devs)) {
            logger.info("No devices need to be unmangaed");
            return Boolean.TRUE;
        }
        // The devices are wrapped in BasicDevices before conversion to JSON; the whole task is
        // then serialized for the log, so the logged text includes this context.
        task.setContext(Utils.obj2JsonStr(new BasicDevices(devs)));
        String taskInfo = Utils.obj2JsonStr(task);
        logger.info("Start to push removed-managed devices -{}", taskInfo);
        logger.info("Succeed in pushing removed-managed devices -{}", taskInfo);
        return true;
    }

    @Override
    public void postHandle(Boolean result) {
        Task task = getJob();
        String taskId = task.getTaskId();
        // The stored copy is updated, not the in-memory job, so the context set in handle does not
        // reach t.
        Task t = taskDBService.queryTaskById(taskId);
        if (t != null) {
            if (result != null && result) {
                // Success stores WAIT_PROBE_HANDLE rather than SUCCESS.
                t.setTaskStatus(TaskStatus.WAIT_PROBE_HANDLE.getValue());
            } else {
                t.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            t.setErrorMessage(getMsg());
            t.setUpdateTime(new Date());
            taskDBService.modifyTaskById(t);
        }

        // task history move
        if (result == null || !result) {
            // Uses the in-memory job, so the failure record carries the device context from handle
            // when one was set.
            failureTaskDBService.moveTask2FailureTask(task, "North");
        }
    }

    /**
     * Only taskDBService and failureTaskDBService are read by the methods above; these accessors
     * assign every service.
     */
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

    public NetworkDBService getNetworkDBService() {
        return networkDBService;
    }

    public void setNetworkDBService(NetworkDBService networkDBService) {
        this.networkDBService = networkDBService;
    }

    public DeviceNumberHistoryDBService getDeviceNumberHistoryDBService() {
        return deviceNumberHistoryDBService;
    }

    public void setDeviceNumberHistoryDBService(
            DeviceNumberHistoryDBService deviceNumberHistoryDBService) {
        this.deviceNumberHistoryDBService = deviceNumberHistoryDBService;
    }

    public FailureTaskDBService getFailureTaskDBService() {
        return failureTaskDBService;
    }

    public void setFailureTaskDBService(
            FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }

}
