/*
 * Turns maintenance requests into background jobs for config backup, config restore and
 * check-restore, and runs recurring backup and restore runs that come from the schedule. Each add
 * method checks its input, builds the matching job object, hands it the database and cache
 * services it needs through setters, and submits it to the shared config thread pool. The
 * recurrent methods load the stored config task, refresh its devices and execute time, and pick a
 * probe and a configuration template. They then save a RUN task whose context is the batch as
 * JSON, and dispatch it through the north-job path.
 */
package com.drarano.dview8.coreserver.service.maintenance.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.DviewFile;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerConfigManagementService;
import com.drarano.dview8.coreserver.service.maintenance.job.BatchConfigParser;
import com.drarano.dview8.coreserver.service.maintenance.job.CheckRestoreAddSourthJob;
import com.drarano.dview8.coreserver.service.maintenance.job.ConfigBackupAddNorthJob;
import com.drarano.dview8.coreserver.service.maintenance.job.ConfigBackupAddSouthJob;
import com.drarano.dview8.coreserver.service.maintenance.job.ConfigRestoreAddNorthJob;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class CoreServerConfigManagementServiceImpl implements CoreServerConfigManagementService {

    private static final Logger logger = LoggerFactory.getLogger(CoreServerConfigManagementServiceImpl.class);

    @Autowired
    private TaskDBService taskDBService;

    @Autowired
    private MaintenanceDBService maintenanceDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private ConfigTaskDBService configTaskDBService;

    @Autowired
    private NetworkDBService networkDBService;

    /**
     * Thread pool bean named cs_config; every job built here is submitted to it, so the add
     * methods return before the job runs.
     */
    @Resource(name = "cs_config")
    private ThreadPoolTaskExecutor configExecutor;

    @Autowired
    private FailureTaskDBService failureTaskDBService;

    @Autowired
    private ProbeDBService probeDBService;

    @Autowired
    private AlarmDBService alarmDBService;

    @Autowired
    private CoreServerCacheService coreServerCacheService;

    @Override
    public void addConfigBackupNorthJob(BatchConfig content, Task task) {
        // A null content only logs the task id and type and returns, so no job is queued and the
        // task is not touched here.
        if (null == content) {
            logger.error("No Add ConfigBackup-input is include in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
            return;
        }

        ConfigBackupAddNorthJob job = new ConfigBackupAddNorthJob();
        job.setJob(task);
        job.setJobContent(content);
        job.setDataServerTaskService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        job.setProbeDBService(probeDBService);
        // The job receives the probe service but none of the device or maintenance services that
        // the south jobs get.
        configExecutor.submit(job);
    }

    @Override
    public void addConfigBackupSouthJob(DviewFile content, Task task) {
        if (null == content) {
            logger.error("No ConfigBackup File-input is include in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
            return;
        }

        // The south backup job is given the most collaborators of any job here, including the
        // cache service, and each must be set before submit or the job has no service to call.
        ConfigBackupAddSouthJob job = new ConfigBackupAddSouthJob();
        job.setJob(task);
        job.setJobContent(content);
        job.setDataServerTaskService(taskDBService);
        job.setMaintenanceDBService(maintenanceDBService);
        job.setDeviceDBService(deviceDBService);
        job.setNetworkDBService(networkDBService);
        job.setConfigTaskDBService(configTaskDBService);
        job.setAlarmDBService(alarmDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        configExecutor.submit(job);
    }

    @Override
    public void addConfigRestoreNorthJob(BatchConfig content, Task task) {
        if (null == content) {
            logger.error("No Add ConfigRestore-input is include in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
            return;
        }

        ConfigRestoreAddNorthJob job = new ConfigRestoreAddNorthJob();
        job.setJob(task);
        job.setJobContent(content);
        job.setProbeDBService(probeDBService);
        job.setDataServerTaskService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        configExecutor.submit(job);
    }

    @Override
    public void addConfigRestoreSouthJob(DeviceConfigResult content, Task task) {
    }

    @Override
    public void recurrentBackup(ScheduleTaskInfo recurrenetInfo) {

        // The schedule entry's business id is the config task id; a task that no longer exists
        // stops the run after one error log.
        ConfigTask configTask = configTaskDBService.queryConfigTaskById(recurrenetInfo.getBusinessId());
        if (null == configTask) {
            logger.error("No need to recurrent config backup :[{}] is null", recurrenetInfo.getBusinessId());
            return;
        }
        // The run's time is taken from the schedule's last execute time, not from the stored task,
        // and is set on the task as both a string and a date before device results are built from
        // it.
        String currExecuteDate = Utils.convertDate2String(recurrenetInfo.getLastExeceuteTime());
        configTask.setExecuteTime(currExecuteDate);
        configTask.setExecuteDate(recurrenetInfo.getLastExeceuteTime());
        List<ConfigDevice> devices = BatchConfigParser.initConfigResult(currExecuteDate, configTask);

        // The config task is written back only when this run's time string differs from the
        // formatted next execute time. For example, if both format to the same value, the update
        // is skipped.
        if (!currExecuteDate.equals(Utils.convertDate2String(configTask.getNextExecuteTime()))) {
            configTaskDBService.updateConfigTask(configTask);
        }

        // With no devices to run, the task is ended at this time and each device's last result is
        // updated from the task's latest result, with no job or Task record created.
        if (Utils.isEmpty(devices)) {
            BatchConfigParser.endConfigTask(configTask, currExecuteDate);
            BatchConfigParser.updateDeviceLastResult(configTask, configTask.getLatestResult(), true);
            return;
        }
        // Only the first device carries the config task id, and that same device is the one used
        // to find the probe.
        devices.get(0).setConfigTaskId(configTask.getConfigTaskId());

        configTask.setDevices(devices);
        Probe probe = BatchConfigParser.findConfigProbe(devices.get(0));
        Long probeId = null;

        // When no template can be collected the method returns without ending the task or
        // recording a failure.
        Result result = BatchConfigParser.collectConfigTemplate(configTask.getDevices(), "Backup");
        if (!result.isSuccess()) {
            return;
        }

        // Only the first value of the returned map is used, so one template serves every device in
        // the batch.
        ConfigurationTemplate configurationTemplate = (ConfigurationTemplate) Lists.newArrayList(((Map) result.getValue()).values()).get(0);
        // Stored file md5 values are copied onto the devices only when the task does not have
        // generatedAlarm set.
        if (!configTask.isGeneratedAlarm()) {
            this.fillDeviceFileMd5(configTask.getDevices());
        }

        String taskType = "add-config-backup";
        String businessType = "Backup";
        // A check-restore task reuses the backup flow but is sent under its own task type and
        // business type.
        if (configTask.isCheckRestore()) {
            taskType = "add-restore-check-backup";
            businessType = "Check Restore";
        }
        BatchConfig o = new BatchConfig();
        o.setTaskType(taskType);
        o.setConfigType(businessType);
        o.setExecuteTime(currExecuteDate);
        o.setDevices(configTask.getDevices());
        o.setConfigTaskId(configTask.getConfigTaskId());

        int timeZone = BatchConfigParser.getSystemTimeZoneInterval();

        // Devices and task are marked Delivering before the probe IP, backup file names and
        // template enhancement are applied.
        BatchConfigParser.updateTaskAndDeviceResult(o, "Delivering", false);
        // A null IP is passed when no probe was found, and the same null case gives the Task a
        // null probe id below.
        ConfigTemplateUtils.fillProbeIp2ConfigTemplate(configurationTemplate, null != probe ? probe.getIp() : null);
        // Backup file names depend on the system time zone interval read just above.
        ConfigTemplateUtils.fillBackupFileName(devices, configTask, timeZone);
        ConfigTemplateUtils.enhanceConfigTemplate(configurationTemplate);
        o.setConfigTemplates(Lists.newArrayList(configurationTemplate));
        o.setDevices(devices);

        Task task = TaskUtils.buildTask("0", null != probe ? probe.getProbeId() : null);
        // The context is serialized after templates and devices are set, so the stored task holds
        // the full batch.
        task.setContext(Utils.obj2JsonStr(o));
        task.setTaskType(taskType);
        task.setTaskStatus(TaskStatus.RUN.getValue());
        // The Task is saved before the job is submitted, so the job works on a task record that
        // already exists.
        this.taskDBService.addTask(task);

        this.addConfigBackupNorthJob(o, task);
        logger.info("Recurrent config backup---" + o);
    }

    /**
     * Sets on each device the md5 of its first backup file found.
     */
    private void fillDeviceFileMd5(List<ConfigDevice> devices) {
        // Files are queried for all device ids at once, asking only for the md5Id and deviceId
        // fields.
        List<String> ids = devices.stream().map(device -> device.getId()).collect(Collectors.toList());
        List<MaintenanceFile> files = this.maintenanceDBService.queryBackupFileByDeviceIds(ids, new String[]{"md5Id", "deviceId"});
        Map<String, String> deviceId2Md5s = Maps.newHashMap();
        for (MaintenanceFile file : files) {
            // When a device has several backup files, the first one in query order wins and later
            // ones are ignored.
            if (deviceId2Md5s.containsKey(file.getDeviceId())) {
                continue;
            }
            deviceId2Md5s.put(file.getDeviceId(), file.getMd5Id());
        }
        for (ConfigDevice device : devices) {
            // A device with no backup file gets a null md5.
            device.setFileMd5(deviceId2Md5s.get(device.getId()));
        }
    }

    @Override
    public void recurrentRestore(ScheduleTaskInfo recurrenetInfo) {

        ConfigTask configTask = configTaskDBService.queryConfigTaskById(recurrenetInfo.getBusinessId());
        if (null == configTask) {
            logger.error("No need to recurrent config restore:[{}] is null", recurrenetInfo.getBusinessId());
            return;
        }

        String currExecuteDate = Utils.convertDate2String(recurrenetInfo.getLastExeceuteTime());
        configTask.setExecuteTime(currExecuteDate);
        configTask.setExecuteDate(recurrenetInfo.getLastExeceuteTime());
        List<ConfigDevice> devices = BatchConfigParser.initConfigResult(currExecuteDate, configTask);

        // Same rule as in backup: the config task is saved only when this run's time does not
        // format to the stored next execute time.
        if (!currExecuteDate.equals(Utils.convertDate2String(configTask.getNextExecuteTime()))) {
            this.configTaskDBService.updateConfigTask(configTask);
        }

        if (Utils.isEmpty(devices)) {
            BatchConfigParser.endConfigTask(configTask, currExecuteDate);
            BatchConfigParser.updateDeviceLastResult(configTask, configTask.getLatestResult(), true);
            return;
        }

        // Unlike the backup flow, the template is collected before the first device gets the
        // config task id.
        Result result = BatchConfigParser.collectConfigTemplate(devices, "Restore");
        if (!result.isSuccess()) {
            return;
        }
        ConfigurationTemplate configurationTemplate = (ConfigurationTemplate) Lists.newArrayList(((Map) result.getValue()).values()).get(0);

        // The config task id is set on the first device only, and that device also selects the
        // probe.
        devices.get(0).setConfigTaskId(configTask.getConfigTaskId());

        configTask.setDevices(devices);

        Probe probe = BatchConfigParser.findConfigProbe(devices.get(0));

        BatchConfig o = new BatchConfig();
        o.setTaskType("add-config-restore");
        o.setConfigType("Restore");
        o.setExecuteTime(currExecuteDate);
        o.setDevices(configTask.getDevices());
        o.setConfigTaskId(configTask.getConfigTaskId());
        // Restore gets the probe IP and template enhancement but no md5 lookup or backup file
        // names.
        ConfigTemplateUtils.fillProbeIp2ConfigTemplate(configurationTemplate, null != probe ? probe.getIp() : null);
        ConfigTemplateUtils.enhanceConfigTemplate(configurationTemplate);
        o.setConfigTemplates(Lists.newArrayList(configurationTemplate));
        // Here devices are marked Delivering after the template is set on the batch.
        BatchConfigParser.updateTaskAndDeviceResult(o, "Delivering", false);

        o.setDevices(devices);

        Task task = TaskUtils.buildTask("0", null != probe ? probe.getProbeId() : null);
        task.setContext(Utils.obj2JsonStr(o));
        task.setTaskType("add-config-restore");
        task.setTaskStatus(TaskStatus.RUN.getValue());
        // The RUN task is stored first and then handed to addConfigRestoreNorthJob, which drops it
        // only if the batch is null.
        this.taskDBService.addTask(task);

        this.addConfigRestoreNorthJob(o, task);
        logger.info("Recurrent config restore---" + o);
    }

    @Override
    public void addCheckRestoreSouthJob(SingleExecutionConfigResult content, Task task) {
        if (null == content) {
            logger.error("No Add Check Restore Result-input is include in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
            return;
        }

        CheckRestoreAddSourthJob job = new CheckRestoreAddSourthJob();
        job.setJob(task);
        job.setJobContent(content);
        job.setDataServerTaskService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        job.setConfigTaskDBService(configTaskDBService);
        // The job is given this service instance itself, so it can call back into these methods
        // while it runs on the pool.
        job.setCoreServerConfigManagementService(this);
        configExecutor.submit(job);
    }

}
