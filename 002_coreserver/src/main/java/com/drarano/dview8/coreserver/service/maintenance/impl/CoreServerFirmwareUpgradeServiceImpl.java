/*
 * Turns firmware upgrade and reboot requests into jobs that run on the "cs_config" thread pool.
 * North jobs take a config plus a Task, and south jobs take a single execution result plus a Task;
 * each job is given the database services it needs before it is submitted. The scheduled entry
 * points load a ConfigTask and collect configuration templates for its first device. They then
 * build a FirmwareUpgradeConfig or BatchConfig, store a new Task in RUN status whose context is
 * that config as JSON, and pass both to the matching north job. After a reboot, a separate
 * scheduled entry creates an update-version task for the device's network probe and moves the
 * config task to "Updating Version Info".
 */
package com.drarano.dview8.coreserver.service.maintenance.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.FirmwareUpgradeConfig;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerFirmwareUpgradeService;
import com.drarano.dview8.coreserver.service.maintenance.job.BatchConfigParser;
import com.drarano.dview8.coreserver.service.maintenance.job.FirmwareRebootAddNorthJob;
import com.drarano.dview8.coreserver.service.maintenance.job.FirmwareRebootAddSouthJob;
import com.drarano.dview8.coreserver.service.maintenance.job.FirmwareUpgradeAddNorthJob;
import com.drarano.dview8.coreserver.service.maintenance.job.FirmwareUpgradeAddSouthJob;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class CoreServerFirmwareUpgradeServiceImpl implements CoreServerFirmwareUpgradeService {

    private static final Logger logger = LoggerFactory.getLogger(CoreServerFirmwareUpgradeServiceImpl.class);

    @Autowired
    private TaskDBService taskDBService;

    @Autowired
    private ConfigTaskDBService configTaskDBService;

    /**
     * Every job built here is submitted to this named executor. Submit returns at once, so none of
     * the public methods wait for a job to finish.
     */
    @Resource(name = "cs_config")
    private ThreadPoolTaskExecutor taskExecutor;

    @Autowired
    private FailureTaskDBService failureTaskDBService;

    @Autowired
    private ScheduleTaskDBService scheduleTaskDBService;

    @Autowired
    private ProbeDBService probeDBService;

    @Autowired
    private MaintenanceDBService maintenanceDBService;

    @Autowired
    private DeviceDBService deviceDBService;
    @Autowired
    private NetworkDBService networkDBService;

    /**
     * A null config is only logged, so the task must not be null because its id and type go into
     * the log. This job is given the probe, maintenance, task and failure-task services, but not
     * the config-task or device services.
     */
    @Override
    public void addFirmwareUpgradeNorthJob(FirmwareUpgradeConfig batchConfig, Task task) {
        if (batchConfig == null) {
            logger.error("No Add Firmware Upgrade-input is include in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
            return;
        }

        FirmwareUpgradeAddNorthJob northJob = new FirmwareUpgradeAddNorthJob();

        northJob.setJob(task);
        northJob.setJobContent(batchConfig);

        northJob.setProbeDBService(probeDBService);
        northJob.setMaintenanceDBService(maintenanceDBService);
        northJob.setDataServerTaskService(taskDBService);
        northJob.setFailureTaskDBService(failureTaskDBService);
        taskExecutor.submit(northJob);
    }

    /**
     * Wraps a single execution result and its task in an upgrade south job. Unlike the north job,
     * it gets the config-task, schedule and device services instead of the probe and maintenance
     * services.
     */
    @Override
    public void addFirmwareUpgradeSouthJob(SingleExecutionConfigResult result, Task task) {
        if (result == null) {
            logger.error("No Firmware Upgrade Config Result-input is include in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
            return;
        }

        FirmwareUpgradeAddSouthJob firmwareUpgradeAddSouthJob = new FirmwareUpgradeAddSouthJob();

        firmwareUpgradeAddSouthJob.setJob(task);
        firmwareUpgradeAddSouthJob.setJobContent(result);

        firmwareUpgradeAddSouthJob.setDataServerTaskService(taskDBService);
        firmwareUpgradeAddSouthJob.setFailureTaskDBService(failureTaskDBService);
        firmwareUpgradeAddSouthJob.setConfigTaskDBService(configTaskDBService);
        firmwareUpgradeAddSouthJob.setScheduleTaskDBService(scheduleTaskDBService);
        firmwareUpgradeAddSouthJob.setDeviceDBService(deviceDBService);
        taskExecutor.submit(firmwareUpgradeAddSouthJob);
    }

    /**
     * Re-delivers a recurring firmware upgrade, where the schedule's business id is the ConfigTask
     * id. It rebuilds the device results for the schedule's date, picks the FirmwareUpgrade
     * template, stores a RUN task and submits the north job with it.
     */
    @Override
    public void recurrentAddFirmwareUpgrade(ScheduleTaskInfo scheduleTaskInfo) {
        ConfigTask configTask = configTaskDBService.queryConfigTaskById(scheduleTaskInfo.getBusinessId());
        if (configTask == null) {
            logger.error("No need to recurrent firmware upgrade :[{}] is null", scheduleTaskInfo.getBusinessId());
            return;
        }

        // The stored task must hold at least one device: get(0) on an empty list throws. This
        // first device is used later for the probe lookup.
        ConfigDevice configDevice = configTask.getDevices().get(0);
        // The formatted specificDate becomes the execute time and is also the key passed to
        // initConfigResult. The execute date comes from the last execution time instead.
        String configTime = Utils.convertDate2String(scheduleTaskInfo.getSpecificDate());
        configTask.setExecuteTime(configTime);
        configTask.setExecuteDate(scheduleTaskInfo.getLastExeceuteTime());
        List<ConfigDevice> configDeviceList = BatchConfigParser.initConfigResult(configTime, configTask);
        // If no device results are produced for this time, the task is ended for that time and
        // nothing is delivered.
        if (Utils.isEmpty(configDeviceList)) {
            BatchConfigParser.endConfigTask(configTask, configTime);
            return;
        }
        Result<Map<String, ConfigurationTemplate>> result = BatchConfigParser.collectConfigTemplate(configDeviceList, "FirmwareUpgrade");
        // If no FirmwareUpgrade template is associated, the method returns without a log, a task
        // or a job.
        if (!result.isSuccess()) {
            return;
        }
        List<ConfigurationTemplate> configTemplateList = Lists.newArrayList(result.getValue().values());
        // Only one template is used. When the map holds several, the map's value order decides
        // which one.
        ConfigurationTemplate configurationTemplate = configTemplateList.get(0);
        // Only the first device of the regenerated list gets the config task id before the list
        // replaces the task's devices.
        configDeviceList.get(0).setConfigTaskId(configTask.getConfigTaskId());
        configTask.setDevices(configDeviceList);

        // The probe is found from the originally stored first device, not from the regenerated
        // list.
        Probe probe = BatchConfigParser.findConfigProbe(configDevice);
        FirmwareUpgradeConfig config = new FirmwareUpgradeConfig();
        config.setTaskType("add-firmware-upgrade");
        config.setConfigTaskId(configTask.getConfigTaskId());
        config.setConfigType("Firmware Upgrade");
        config.setExecuteTime(configTask.getExecuteTime());
        config.setDevices(configTask.getDevices());
        // The probe IP is written into the template only when a probe is found. The template is
        // enhanced in either case.
        if (probe != null) {
            ConfigTemplateUtils.fillProbeIp2ConfigTemplate(configurationTemplate, probe.getIp());
        }
        ConfigTemplateUtils.enhanceConfigTemplate(configurationTemplate);
        config.setConfigTemplates(Lists.newArrayList(configurationTemplate));

        // The task and its devices are marked "Delivering" before the Task row is created and
        // before the job is submitted.
        BatchConfigParser.updateTaskAndDeviceResult(config, "Delivering", false);

        // With no probe found, the task is built with a null probe id.
        Task task1 = TaskUtils.buildTask("0", probe == null ? null : probe.getProbeId());

        task1.setContext(Utils.obj2JsonStr(config));
        task1.setTaskType("add-firmware-upgrade");
        task1.setTaskStatus(TaskStatus.RUN.getValue());

        // The task is persisted before addFirmwareUpgradeNorthJob hands it to the executor.
        taskDBService.addTask(task1);

        addFirmwareUpgradeNorthJob(config, task1);
        logger.info("Recurrent firmware upgrade---" + config);
    }

    /**
     * Builds a reboot batch for the task's first device. When the device model has an
     * FwNextBootImg template, that template is put ahead of the required Reboot template in the
     * list. The method then stores and submits a RUN task and sets the device's upgradeStatus to
     * "Rebooting".
     */
    @Override
    public void handleFirmwareRebootTask(final ConfigTask scheduleTask) {
        if (LogPrint.LogFirmware)
            logger.info("[FirmwareUpgrade @ handleFirmwareRebootTask] configTask:{}", Utils.obj2JsonStr(scheduleTask));
        final ConfigDevice configDevice = scheduleTask.getDevices().get(0);
        Result<Map<String, ConfigurationTemplate>> rebootResult = null;
        // Any exception while collecting the Reboot template is logged and stops the method. The
        // later FwNextBootImg collection has no such catch.
        try {
            rebootResult = BatchConfigParser.collectConfigTemplate(Lists.newArrayList(configDevice),
                    "Reboot");
        } catch (Exception e) {
            logger.error(Utils.getErrorMsg(e));
            return;
        }
        // reboot
        if (!rebootResult.isSuccess()) {
            logger.error("[ERROR] Device template [{}] is not associated with [{}] configuration template.",
                    configDevice.getModuleType(), "Reboot");
            return;
        }
        final List<ConfigurationTemplate> rebootTemplateList = new ArrayList<>(rebootResult.getValue().values());
        final ConfigurationTemplate rebootTemplate = rebootTemplateList.get(0);

        List<ConfigurationTemplate> configurationTemplateList = Lists.newArrayList();
        // firmware next version
        Result<Map<String, ConfigurationTemplate>> collectFwResult = BatchConfigParser.collectConfigTemplate(Lists.newArrayList(configDevice),
                "FwNextBootImg");
        // A missing FwNextBootImg template is only logged at info level. The reboot then goes
        // ahead with the Reboot template alone.
        if (collectFwResult.isSuccess()) {
            configurationTemplateList.add(new ArrayList<>(collectFwResult.getValue().values()).get(0));
        } else {
            logger.info("[INFO] Device template [{}] is not associated with [{}] configuration template.",
                    configDevice.getModuleType(), "FwNextBootImg");
        }
        configurationTemplateList.add(rebootTemplate);

        // Unlike the recurring upgrade, the execute time is taken from the stored task, not from a
        // schedule date.
        String configTime = scheduleTask.getExecuteTime();

        Probe probe = BatchConfigParser.findConfigProbe(configDevice);
        final BatchConfig config = new BatchConfig();
        config.setTaskType("add-firmware-reboot");
        config.setConfigType("Firmware Reboot");
        config.setExecuteTime(configTime);
        config.setDevices(scheduleTask.getDevices());
        config.setConfigTaskId(scheduleTask.getConfigTaskId());
        config.setDevices(scheduleTask.getDevices());

        // Each template is enhanced in place before the list is attached to the config.
        for (ConfigurationTemplate configurationTemplate : configurationTemplateList) {
            ConfigTemplateUtils.enhanceConfigTemplate(configurationTemplate);
        }
        config.setConfigTemplates(configurationTemplateList);

        // The probe lookup works as it does for the recurring upgrade: no probe means a null probe
        // id on the task.
        final Task task = TaskUtils.buildTask("0", probe == null ? null : probe.getProbeId());

        task.setContext(Utils.obj2JsonStr(config));


        task.setTaskType("add-firmware-reboot");
        task.setTaskStatus(TaskStatus.RUN.getValue());

        taskDBService.addTask(task);

        // The job is submitted before the device status is written. The status change below
        // therefore runs while the job may already be executing.
        addFirmwareRebootNorthJob(config, task);

        // Only upgradeStatus and updateTime are loaded and written back. If the device is not
        // found, the status update is skipped without a log.
        Device device = deviceDBService.queryBy(configDevice.getId(), "upgradeStatus", "updateTime");
        if (device != null) {
            device.setUpgradeStatus("Rebooting");
            device.setUpdateTime(new Date());
            deviceDBService.updateDevices(Lists.newArrayList(device), "upgradeStatus", "updateTime");
        }
    }

    /**
     * Resolves the schedule's business id to a ConfigTask and delegates to the overload above. If
     * no task is found, it only logs.
     */
    @Override
    public void handleFirmwareRebootTask(ScheduleTaskInfo scheduleTaskInfo) {
        ConfigTask task = configTaskDBService.queryConfigTaskById(scheduleTaskInfo.getBusinessId());
        if (task == null) {
            logger.error("No need to add firmwarer reboot :[{}] is null", scheduleTaskInfo.getBusinessId());
            return;
        }
        handleFirmwareRebootTask(task);
    }

    /**
     * The config and task are passed on as given. Unlike the upgrade north job, this job gets the
     * config-task service instead of the maintenance service.
     */
    @Override
    public void addFirmwareRebootNorthJob(BatchConfig batchConfig, Task task) {
        FirmwareRebootAddNorthJob northJob = new FirmwareRebootAddNorthJob();

        northJob.setJob(task);
        northJob.setJobContent(batchConfig);

        northJob.setConfigTaskDBService(configTaskDBService);
        northJob.setProbeDBService(probeDBService);
        northJob.setDataServerTaskService(taskDBService);
        northJob.setFailureTaskDBService(failureTaskDBService);
        taskExecutor.submit(northJob);
    }

    /**
     * A null result is only logged. The reboot south job receives the task, failure-task,
     * config-task, schedule, maintenance and device services.
     */
    @Override
    public void addFirmwareRebootSouthJob(SingleExecutionConfigResult result, Task task) {
        if (result == null) {
            logger.error("No Firmware Reboot Config Result-input is include in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
            return;
        }

        FirmwareRebootAddSouthJob firmwareRebootAddSouthJob = new FirmwareRebootAddSouthJob();

        firmwareRebootAddSouthJob.setJob(task);
        firmwareRebootAddSouthJob.setJobContent(result);

        firmwareRebootAddSouthJob.setDataServerTaskService(taskDBService);
        firmwareRebootAddSouthJob.setFailureTaskDBService(failureTaskDBService);
        firmwareRebootAddSouthJob.setConfigTaskDBService(configTaskDBService);
        firmwareRebootAddSouthJob.setScheduleTaskDBService(scheduleTaskDBService);
        firmwareRebootAddSouthJob.setMaintenanceDBService(maintenanceDBService);
        firmwareRebootAddSouthJob.setDeviceDBService(deviceDBService);
        taskExecutor.submit(firmwareRebootAddSouthJob);
    }

    /**
     * 重启后updateVersion开启新任务
     */
    @Override
    public void handleFirmwareUpdateDeviceStatusTask(ScheduleTaskInfo scheduleTaskInfo) {
        // A missing business id, device, network id or probe id each ends the method silently, and
        // nothing is stored.
        if (scheduleTaskInfo == null || Utils.isEmpty(scheduleTaskInfo.getBusinessId())) {
            return;
        }
        // Here the business id is a device id, not a ConfigTask id as in the other schedule
        // handlers.
        String deviceId = scheduleTaskInfo.getBusinessId();
        Device device = deviceDBService.queryDeviceById(deviceId);
        if (device == null || Utils.isEmpty(device.getNetworkId())) {
            return;
        }
        Network simpleNetwork = networkDBService.selectSimpleNetworkById(device.getNetworkId());
        if (simpleNetwork == null || Utils.isEmpty(simpleNetwork.getProbeId())) {
            return;
        }

        //构造任务
        Task newUpdatingVersionTask=new Task();
        // The new task takes its type from the schedule's business type. Its business id is the
        // schedule info's own id, which is also used below to look up the ConfigTask.
        newUpdatingVersionTask.setTaskType(scheduleTaskInfo.getBusinessType());
        newUpdatingVersionTask.setProbeId(simpleNetwork.getProbeId());
        newUpdatingVersionTask.setBusinessId(scheduleTaskInfo.getId());
        // The id is "FW_" plus a fresh random UUID, so each run stores a separate task.
        newUpdatingVersionTask.setTaskId("FW_" + UUID.randomUUID().toString());
        newUpdatingVersionTask.setCreateTime(new Date());
        newUpdatingVersionTask.setExecuteTime(new Date());
        JSONObject context=new JSONObject();
        //固定值
        context.put("deviceId",scheduleTaskInfo.getBusinessId());
        // The context carries the device id and a one-element list holding the schedule's
        // bussinessFunction as monitorCategoryIds.
        context.put("monitorCategoryIds",Lists.newArrayList(scheduleTaskInfo.getBussinessFunction()));
        newUpdatingVersionTask.setContext(context.toJSONString());
        newUpdatingVersionTask.setHandlerIds(new ArrayList<>());
        if (LogPrint.LogFirmware)
            logger.info("[FirmwareUpgarde @ CrteateUpdatingVersionInfoTask] IP:{},devId:{},task:{}",
                    device.getIpAddr(),device.getId(),Utils.obj2JsonStr(newUpdatingVersionTask));
        taskDBService.addTask(newUpdatingVersionTask);
        //修改任务状态
        ConfigTask configTask =configTaskDBService.queryConfigTaskById(scheduleTaskInfo.getId());
        // A successful result for this device is built, with the schedule id as its execute time.
        // setFwTaskStatus then marks the config task "Running" with "Updating Version Info".
        DeviceConfigResult configResult=new DeviceConfigResult();
        configResult.setDeviceId(scheduleTaskInfo.getBusinessId());
        configResult.setExecuteTime(scheduleTaskInfo.getScheduleId());
        configResult.setConfigSuccess(true);
        BatchConfigParser.setFwTaskStatus(configTask,configResult, "Running", "Updating Version Info");
    }
}
