/*
 * Takes the per-device results of one configuration run, writes them into their ConfigTasks and,
 * when a device reports success but returns a file whose MD5 differs from the one its task
 * expects, may start a configuration restore. handle groups the results by config task id through
 * BatchConfigParser and persists each updated ConfigTask. It then either records the device result
 * or passes it to checkRestoreDevice, which builds a restore BatchConfig, stores a new Task and
 * hands both to the config management service. postHandle marks the job task SUCCESS or FAILED and
 * moves failures to the failure store under "South".
 */
package com.drarano.dview8.coreserver.service.maintenance.job;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerConfigManagementService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 处理单次执行的配置结果,必要时下发配置恢复任务
 */
public class CheckRestoreAddSourthJob extends CoreServerJob<SingleExecutionConfigResult, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(CheckRestoreAddSourthJob.class);

    /**
     * These services are set through the setters below and are used without null checks, so each
     * must be set before the job runs.
     */
    private TaskDBService taskDBService;
    private ConfigTaskDBService configTaskDBService;
    private FailureTaskDBService failureTaskDBService;
    private CoreServerConfigManagementService coreServerConfigManagementService;

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        // A missing content or an empty result list returns false, which postHandle records as
        // FAILED.
        SingleExecutionConfigResult singleExecutionConfigResult = getJobContent();
        if (singleExecutionConfigResult == null || Utils.isEmpty(singleExecutionConfigResult.getConfigResults())) {
            return false;
        }

        List<DeviceConfigResult> configResults = singleExecutionConfigResult.getConfigResults();

        // The set is filled by collectSingleExecuteResult and then read by updateConfigResult;
        // within this method it only carries ids between those two calls.
        HashSet<String> successTaskId = Sets.newHashSet();

        // 收集执行结果，转换为按ConfigTask分组的格式
        Map<String, Map<String, DeviceConfigResult>> resultMap = BatchConfigParser.collectSingleExecuteResult(
                configResults, successTaskId);
        // Each config task id is handled on its own. A ConfigTask that no longer exists is logged
        // and skipped, the others still run, and handle still returns true.
        for (String taskId : resultMap.keySet()) {
            ConfigTask configTask = this.configTaskDBService.queryConfigTaskById(taskId);
            if (configTask == null) {
                logger.error("ConfigTask:{} not found.", taskId);
                continue;
            }

            Map<String, DeviceConfigResult> taskResult = resultMap.get(taskId);
            // updateConfigResult fills this list; only its first entry is read below.
            List<DeviceConfigResult> deviceUpdateResultList = Lists.newArrayList();

            // 更新ConfigTask，并确认哪些设备需要更新
            String configInfo = BatchConfigParser.updateConfigResult(configTask, taskResult, successTaskId,
                    deviceUpdateResultList);

            // 如果配置任务不需要更新到数据库实体内，则直接处理下一个ConfigTask
            if (Utils.isEmpty(configInfo)) {
                continue;
            }
            // 任务配置结果回写到 ConfigTask 实体中
            this.configTaskDBService.updateConfigTasks(Lists.newArrayList(configTask),
                    new String[]{"latestResult", "allConfigResults", "endTime", "nextExecuteTime", "updateTime",
                    "status", "taskHistories"});

            // get(0) requires updateConfigResult to have added at least one entry whenever it
            // returns a non-empty configInfo.
            DeviceConfigResult deviceConfigResult = deviceUpdateResultList.get(0);
            // A failed device run records the last result and the device log directly. A
            // successful one goes through the restore check, which either records them or may
            // start a restore instead.
            if (!deviceConfigResult.getConfigSuccess()) {
                BatchConfigParser.updateDeviceLastResult(configTask, configInfo, true);
                BatchConfigParser.recordDeviceConfigLog(configTask, deviceUpdateResultList);
            } else {
                checkRestoreDevice(configTask, deviceConfigResult, configInfo);
            }
        }
        // true means every group was processed, including groups skipped because their ConfigTask
        // was missing.
        return true;

    }

    /**
     * 检查最新配置文件是否恢复到设备中
     */
    @SneakyThrows
    private void checkRestoreDevice(ConfigTask configTask, DeviceConfigResult deviceUpdateResult, String configInfo) {
        // A restore is considered only when the task's first device expects an MD5 different from
        // the one received and restore checking is on. For example, expected "a1" and received
        // "b2" with checkRestore set takes this branch; a matching MD5 or checking off records the
        // result in the else branch.
        if (!configTask.getDevices().get(0).getFileMd5().equals(deviceUpdateResult.getReceiveMd5())
                && configTask.isCheckRestore()) {
            //如果当前为首次执行
            if (Utils.isEmpty(configTask.getCheckRestoreTime())) {
                // This block runs only while checkRestoreTime is empty. When it is set, nothing is
                // written at all: neither a restore task nor the device result.
                List<ConfigDevice> devices = configTask.getDevices();
                // For this one module type the sleep blocks the job's thread for the full wait;
                // @SneakyThrows lets an InterruptedException escape without being declared.
                if ("DGS-3130-30TS".equals(devices.get(0).getModuleType())) {
                    // 该型号等待30秒后再下发恢复配置
                    Thread.sleep(30000L);
                }
                Result collectResult = BatchConfigParser.collectConfigTemplate(devices, "Restore");
                // If no restore template can be collected, the method returns quietly and the
                // device result is not recorded either.
                if (!collectResult.isSuccess()) {
                    return;
                }
                // The first template in the collected map's values is used; with several devices,
                // which one that is depends on the map's iteration order.
                ConfigurationTemplate restoreTemplate = Lists.newArrayList(((Map<String,
                        ConfigurationTemplate>) collectResult.getValue()).values()).get(0);

                // 选择一个Probe，用来执行配置任务
                Probe probe = BatchConfigParser.findConfigProbe(devices.get(0));
                // A null probe is not rejected here: the template gets a null IP and the task a
                // null probe id.
                String taskType = "add-config-restore";

                BatchConfig batchConfig = new BatchConfig();
                batchConfig.setTaskType(taskType);
                batchConfig.setConfigType("Restore");

                // The restore keeps the original task's execute time and its full device list.
                String executeTime = configTask.getExecuteTime();
                batchConfig.setExecuteTime(executeTime);
                batchConfig.setDevices(devices);

                // 向ConfigTemplate中填充Probe IP
                ConfigTemplateUtils.fillProbeIp2ConfigTemplate(restoreTemplate, (probe == null ? null : probe
                        .getIp()));
                // 向ConfigTemplate中补充必要信息
                ConfigTemplateUtils.enhanceConfigTemplate(restoreTemplate);
                // The template is filled and enhanced before it is wrapped, so the JSON context
                // built below already includes the probe IP.
                batchConfig.setConfigTemplates(Lists.newArrayList(restoreTemplate));

                // 创建Task实体数据
                Task task = TaskUtils.buildTask("0", (probe == null ? null : probe
                        .getProbeId()));
                // The context is the BatchConfig as JSON, in the shape that the North jobs in this
                // package read back with jsonStr2Obj.
                task.setContext(Utils.obj2JsonStr(batchConfig));
                task.setTaskType(taskType);
                task.setTaskStatus(TaskStatus.RUN.getValue());

                // 将Task存储到数据库中
                this.taskDBService.addTask(task);
                // The task is stored first, so any job that looks it up by id can find it.
                this.coreServerConfigManagementService.addConfigRestoreNorthJob(batchConfig, task);

                logger.info("Check restore to device---" + batchConfig);
            }
        } else {
            // Reached when the MD5 matches or restore checking is off; the device's last result
            // and config log are recorded.
            BatchConfigParser.updateDeviceLastResult(configTask, configInfo, true);
            BatchConfigParser.recordDeviceConfigLog(configTask, Lists.newArrayList(deviceUpdateResult));
        }
    }

    @Override
    public void postHandle(Boolean result) {
        Task task = getJob();
        String taskId = task.getTaskId();
        // The task is read again by id so the update goes to the stored copy; a missing row skips
        // the update but not the failure move.
        Task tempTask = this.taskDBService.queryTaskById(taskId);
        if (tempTask != null) {
            if (result != null && result) {
                // 配置任务执行成功
                tempTask.setTaskStatus(TaskStatus.SUCCESS.getValue());

            } else {
                // On failure the status is also set on the in-memory job task, which is the object
                // passed to the failure store below.
                task.setTaskStatus(TaskStatus.FAILED.getValue());
                tempTask.setTaskStatus(TaskStatus.FAILED.getValue());
            }

            tempTask.setErrorMessage(getMsg());
            tempTask.setUpdateTime(new Date());
            // The result comes from the in-memory job task, because the copy read from the
            // database is what gets saved.
            tempTask.setResult(task.getResult());

            this.taskDBService.modifyTaskById(tempTask);
        }

        if (result == null || !result) {
            // 任务处理失败，写入failuretask中
            failureTaskDBService.moveTask2FailureTaskWithCheck(task, "South");
        }
    }

    public TaskDBService getDataServerTaskService() {
        return taskDBService;
    }

    public void setDataServerTaskService(TaskDBService taskDBService) {
        this.taskDBService = taskDBService;
    }

    public ConfigTaskDBService getConfigTaskDBService() {
        return configTaskDBService;
    }

    public void setConfigTaskDBService(ConfigTaskDBService configTaskDBService) {
        this.configTaskDBService = configTaskDBService;
    }

    public FailureTaskDBService getFailureTaskDBService() {
        return failureTaskDBService;
    }

    public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }

    public CoreServerConfigManagementService getCoreServerConfigManagementService() {
        return coreServerConfigManagementService;
    }

    public void setCoreServerConfigManagementService(CoreServerConfigManagementService coreServerConfigManagementService) {
        this.coreServerConfigManagementService = coreServerConfigManagementService;
    }

}
