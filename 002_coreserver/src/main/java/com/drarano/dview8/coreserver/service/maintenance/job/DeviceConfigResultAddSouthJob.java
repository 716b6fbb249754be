/*
 * Applies one batch of per-device configuration results from the south side to their stored config
 * tasks, and then records how the carrying task ended. handle passes the results to
 * BatchConfigParser, which groups them by config task id. For each id it loads the task, lets the
 * parser fold in that task's results and return the latest result, and writes the changed fields
 * back. It then refreshes port PoE status, the device's last result and the device config logs.
 * postHandle runs afterwards with handle's return value: it marks the stored task SUCCESS or
 * FAILED, and on false or null it hands the job to the failure-task service tagged "South".
 */
package com.drarano.dview8.coreserver.service.maintenance.job;

import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceConfigResultAddSouthJob
        extends CoreServerJob<SingleExecutionConfigResult, Boolean> {
    private static final Logger logger = LoggerFactory.getLogger(DeviceConfigResultAddSouthJob.class);

    private TaskDBService taskDBService;

    private FailureTaskDBService failureTaskDBService;

    private ConfigTaskDBService configTaskDBService;

    private MaintenanceDBService maintenanceDBService;

    /**
     * Accepts every job unconditionally; all checks on the payload happen in handle.
     */
    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        SingleExecutionConfigResult result = getJobContent();
        // This logging runs before the null/empty check, so an empty payload is still logged when
        // the LogConfigTask switch is on.
        if (LogPrint.LogConfigTask) {
            logger.info("[ConfigResult @ Tasks] {}", Utils.obj2JsonStr(result));
        }

        // A null payload or one with no device results returns false, which postHandle treats as
        // failure and passes on to the failure-task service.
        if (result == null || Utils.isEmpty(result.getConfigResults())) {
            return false;
        }

        List<DeviceConfigResult> deviceConfigResults = result.getConfigResults();
        // The same allExecuteTimes set goes to collectSingleExecuteResult and then to every
        // updateConfigResult call in the loop, so all tasks in the batch share it.
        Set<String> allExecuteTimes = Sets.newHashSet();
        Map<String, Map<String, DeviceConfigResult>> collectResults = BatchConfigParser.collectSingleExecuteResult(
                deviceConfigResults, allExecuteTimes);
        // This test uses the job's task type, while the one inside the loop uses each config
        // task's own config type, so either log can fire without the other.
        if ("Backup".equalsIgnoreCase(getJob().getTaskType())) {
            logger.info("[ConfigResult @ Tasks] {}", Utils.obj2JsonStr(result));
        }

        for (String configTaskId : collectResults.keySet()) {
            // An id with no stored task is logged and skipped; the other tasks in the batch are
            // still processed and handle still returns true.
            ConfigTask configTask = configTaskDBService.queryConfigTaskById(configTaskId);
            if (configTask == null) {
                logger.info("[ConfigResult @ Tasks] ConfigTask:{} not found.", configTaskId);
                continue;
            }
            // The snapshot is taken before updateConfigResult changes configTask, so the Backup
            // log below can show the old and new task side by side.
            String oldTask = Utils.obj2JsonStr(configTask);

            Map<String, DeviceConfigResult> resultsMap = collectResults.get(configTaskId);

            // deviceConfigLogs starts empty; it is read again only by recordDeviceConfigLog, in
            // the branch where resultsMap is empty.
            List<DeviceConfigResult> deviceConfigLogs = Lists.newArrayList();
            String latestResult = BatchConfigParser.updateConfigResult(configTask, resultsMap, allExecuteTimes,
                    deviceConfigLogs);
            // The array names the fields handed to the update: latest result, all results, end
            // time, next execute time, update time, status and task histories.
            configTaskDBService.updateConfigTasks(Lists.newArrayList(configTask), new String[] { "latestResult",
                    "allConfigResults", "endTime", "nextExecuteTime", "updateTime", "status", "taskHistories" });

            String newTask = Utils.obj2JsonStr(configTask);
            if ("Backup".equalsIgnoreCase(configTask.getConfigType())) {
                logger.info("[ConfigResult @ {}] ConfigTask,\n new:{},\n old:{}",
                        configTaskId, newTask, oldTask);
            }

            // These follow-up updates run after the task has been saved, and they use the
            // latestResult that updateConfigResult returned.
            BatchConfigParser.updatePortPoeStatus(configTask);
            BatchConfigParser.updateDeviceLastResult(configTask, latestResult, true);
            // When the task had no collected results, the logs gathered in deviceConfigLogs are
            // recorded against the task; otherwise the device logs are updated straight from
            // resultsMap.
            if (Utils.isEmpty(resultsMap)) {
                BatchConfigParser.recordDeviceConfigLog(configTask, deviceConfigLogs);
            } else {
                BatchConfigParser.updateDeviceConfigLogs(resultsMap);
            }
        }
        return true;
    }

    @Override
    public void postHandle(Boolean success) {
        // job is the in-memory task this job ran. task is reloaded from the task store by the same
        // id, and that reloaded copy is the one saved.
        Task job = getJob();
        String taskId = job.getTaskId();
        Task task = taskDBService.queryTaskById(taskId);
        if (task != null) {
            // A null success counts as failure, the same as false. On failure the in-memory job is
            // also set to FAILED, and that job object is what the failure-task service receives
            // below.
            if (success != null && success) {
                task.setTaskStatus(TaskStatus.SUCCESS.getValue());
            } else {
                job.setTaskStatus(TaskStatus.FAILED.getValue());
                task.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            // The error message, the update time and the job's result are copied onto the stored
            // task for both outcomes.
            task.setErrorMessage(this.getMsg());
            task.setUpdateTime(new Date());
            task.setResult(job.getResult());
            taskDBService.modifyTaskById(task);
        }
        // This runs even when the stored task was not found, so a failed job is still handed over.
        if (success == null || !success) {
            failureTaskDBService.moveTask2FailureTaskWithCheck(job, "South");
        }
    }

    /**
     * The accessor pair for taskDBService uses the name DataServerTaskService, so wiring by
     * property name must use that name.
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

    public ConfigTaskDBService getConfigTaskDBService() {
        return configTaskDBService;
    }

    public void setConfigTaskDBService(ConfigTaskDBService configTaskDBService) {
        this.configTaskDBService = configTaskDBService;
    }

    public MaintenanceDBService getMaintenanceDBService() {
        return maintenanceDBService;
    }

    public void setMaintenanceDBService(MaintenanceDBService maintenanceDBService) {
        this.maintenanceDBService = maintenanceDBService;
    }
}
