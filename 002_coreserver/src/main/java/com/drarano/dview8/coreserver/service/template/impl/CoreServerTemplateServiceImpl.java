/*
 * Turns device-template requests into jobs and hands them to thread pools. A north job carries the
 * template list and the DB, probe, task-sending and cache services, and runs on cs_north. A south
 * job carries only the task plus the task and failure-task services, with null content, and runs
 * on cs_south. Every call creates a new job object, and submission returns without waiting for the
 * job to run.
 */
package com.drarano.dview8.coreserver.service.template.impl;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.service.common.TaskSendService;
import com.drarano.dview8.coreserver.service.template.CoreServerTemplateService;
import com.drarano.dview8.coreserver.service.template.job.DeviceTemplateAddNorthJob;
import com.drarano.dview8.coreserver.service.template.job.DeviceTemplateAddSouthJob;
import com.drarano.dview8.database.service.device.DeviceCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class CoreServerTemplateServiceImpl implements CoreServerTemplateService {
    private static final Logger logger = LoggerFactory.getLogger(CoreServerTemplateServiceImpl.class);
    /**
     * Pool for DeviceTemplateAddNorthJob.
     */
    @Resource(name = "cs_north")
    private ThreadPoolTaskExecutor northExecutor;
    /**
     * Pool for DeviceTemplateAddSouthJob.
     */
    @Resource(name = "cs_south")
    private ThreadPoolTaskExecutor southExecutor;
    @Autowired
    private DeviceDBService deviceDBService;
    @Autowired
    private TaskDBService taskDBService;
    @Autowired
    private MonitorCategoryDBService monitorCategoryDBService;
    @Autowired
    private DeviceCategoryDBService deviceCategoryDBService;
    @Autowired
    private DeviceTypeDBService deviceTypeDBService;
    @Autowired
    private NetworkDBService networkDBService;
    @Autowired
    private FailureTaskDBService failureTaskDBService;
    @Autowired
    private ProbeDBService probeDBService;
    @Autowired
    private TaskSendService taskSendService;
    @Autowired
    private DeviceCommonService deviceCommonService;
    @Autowired
    private CoreServerCacheService coreServerCacheService;

    /**
     * 添加北向任务，设备模板的添加操作
     */
    @Override
    public void addDeviceTemplateNorthJob(List<DeviceTemplate> deviceTemplates, Task job) {
        // A null or empty template list is logged with the task id and type, and no job is
        // created.
        if (Utils.isEmpty(deviceTemplates)) {
            logger.error("No device templates is empty for the job(id:{}, type:{})", job.getTaskId(), job.getTaskType());
            return;
        }
        // A new job per call, so concurrent calls never share templates or task state.
        DeviceTemplateAddNorthJob northJob = new DeviceTemplateAddNorthJob();
        northJob.setJob(job);
        northJob.setJobContent(deviceTemplates);
        northJob.setNetworkDBService(networkDBService);
        northJob.setDeviceDBService(deviceDBService);
        northJob.setTaskDBService(taskDBService);
        northJob.setMonitorCategoryDBService(monitorCategoryDBService);
        northJob.setDeviceCategoryDBService(deviceCategoryDBService);
        // The device type DB service goes in through setDeviceTypeService.
        northJob.setDeviceTypeService(deviceTypeDBService);
        northJob.setFailureTaskDBService(failureTaskDBService);
        northJob.setProbeDBService(probeDBService);
        northJob.setTaskSendService(taskSendService);
        northJob.setDeviceCommonService(deviceCommonService);
        northJob.setCoreServerCacheService(coreServerCacheService);

        // submit returns a Future that is discarded here, so an exception thrown inside the job
        // never reaches this caller.
        northExecutor.submit(northJob);
    }

    /**
     * 添加南向任务，设备模板的添加操作
     */
    @Override
    public void addDeviceTemplateSouthJob(Task job) {
        // No input is checked here; the job is built from the Task alone.
        DeviceTemplateAddSouthJob southJob = new DeviceTemplateAddSouthJob();
        southJob.setJob(job);
        // The content is set to null explicitly; only the task reaches the south job.
        southJob.setJobContent(null);
        // The task DB service goes in through setDataServerTaskService.
        southJob.setDataServerTaskService(taskDBService);
        southJob.setFailureTaskDBService(failureTaskDBService);

        // South jobs queue on their own pool, separate from the north pool used above.
        southExecutor.submit(southJob);
    }
}
