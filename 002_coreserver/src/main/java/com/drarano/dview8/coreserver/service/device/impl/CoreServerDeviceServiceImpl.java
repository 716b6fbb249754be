/*
 * Builds device add and remove jobs for a task, gives each job its database and helper services
 * through setters, and submits it to the north or south thread pool so the work runs on that pool.
 * North jobs carry the input devices or IP list as their content; south jobs carry null content
 * and only the task and failure-task services. Each method returns once the job is queued.
 * submit's Future is discarded, so an exception thrown inside a job never reaches the caller.
 */
package com.drarano.dview8.coreserver.service.device.impl;

import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.coreserver.service.common.TaskSendService;
import com.drarano.dview8.coreserver.service.device.CoreServerDeviceService;
import com.drarano.dview8.coreserver.service.device.job.ManagedDeviceAddNorthJob;
import com.drarano.dview8.coreserver.service.device.job.ManagedDeviceAddSouthJob;
import com.drarano.dview8.coreserver.service.device.job.ManagedDeviceRemoveNorthJob;
import com.drarano.dview8.coreserver.service.device.job.ManagedDeviceRemoveSouthJob;
import com.drarano.dview8.coreserver.service.device.job.RemoveDevicesAddNorthJob;
import com.drarano.dview8.database.service.clean.CleanerDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.history.DeviceNumberHistoryDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.AttributeTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * 设备相关的服务接口实现类
 *
 */
@Service
public class CoreServerDeviceServiceImpl implements CoreServerDeviceService {
    private static final Logger logger = LoggerFactory.getLogger(CoreServerDeviceServiceImpl.class);

    @Autowired
    private TaskSendService taskSendService;

    /**
     * Executors are picked by bean name: every north method submits to cs_north and every south
     * method to cs_south.
     */
    @Resource(name = "cs_north")
    private ThreadPoolTaskExecutor northThreadPool;
    @Resource(name = "cs_south")
    private ThreadPoolTaskExecutor southThreadPool;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;
    @Autowired
    private TaskDBService taskDBService;
    @Autowired
    private DeviceDBService deviceDBService;
    @Autowired
    private MonitorCategoryDBService monitorCategoryDBService;
    @Autowired
    private NetworkDBService networkDBService;
    @Autowired
    private DeviceNumberHistoryDBService deviceNumberHistoryDBService;
    @Autowired
    private FailureTaskDBService failureTaskDBService;
    @Autowired
    private DeviceCategoryDBService deviceCategoryDBService;
    @Autowired
    private DeviceTypeDBService deviceTypeDBService;
    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;
    @Autowired
    private AttributeTemplateDBService attributeTemplateDBService;
    @Autowired
    private PanelTemplateDBService panelTemplateDBService;

    @Autowired
    private CoreServerCommonService coreServerCommonService;

    @Autowired
    private CleanerDBService cleanerDBService;

    @Autowired
    private CoreServerCacheService coreServerCacheService;

    /**
     * 在CoreServer节点上启动创建节点上纳管设备的北向任务
     * 
     * @param inputDevices
     *            创建纳管设备的数据
     * @param task
     */
    @Override
    public void addManagedDeviceNorthJob(List<BasicDevice> inputDevices, Task task) {
        // An empty device list, as judged by Utils.isEmpty, is logged with the task's id and type,
        // and no job is created.
        if (Utils.isEmpty(inputDevices)) {
            logger.error("No managed devices is include in the job(id:{}, type:{})", task.getTaskId(),
                    task.getTaskType());
            return;
        }
        // All setters run before submit, so the job is fully wired when a pool thread starts it;
        // the executor hand-off makes these writes visible to that thread.
        ManagedDeviceAddNorthJob job = new ManagedDeviceAddNorthJob();
        job.setJob(task);
        job.setJobContent(inputDevices);
        job.setTaskSendService(taskSendService);
        // 数据存储服务
        job.setDeviceTemplateDBService(deviceTemplateDBService);
        job.setTaskDBService(taskDBService);
        job.setDeviceDBService(deviceDBService);
        job.setMonitorCategoryDBService(monitorCategoryDBService);
        job.setNetworkDBService(networkDBService);
        job.setDeviceNumberHistoryDBService(deviceNumberHistoryDBService);
        job.setDeviceCategoryDBService(deviceCategoryDBService);
        job.setDeviceTypeDBService(deviceTypeDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        job.setMonitorTemplateDBService(monitorTemplateDBService);
        job.setAttributeTemplateDBService(attributeTemplateDBService);
        job.setPanelTemplateDBService(panelTemplateDBService);

        // Unlike the remove job, the add job also gets the common and cache services.
        job.setCoreServerCommonService(coreServerCommonService);
        job.setCoreServerCacheService(coreServerCacheService);
        northThreadPool.submit(job);
    }

    @Override
    public void addManagedDeviceSouthJob(Task task) {
        ManagedDeviceAddSouthJob job = new ManagedDeviceAddSouthJob();
        job.setJob(task);
        // South jobs get null content, with only the task itself and two services.
        job.setJobContent(null);

        // Receives the same TaskDBService bean that the north jobs get through setTaskDBService.
        job.setDataServerTaskService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        southThreadPool.submit(job);
    }

    @Override
    public void removeManagedDeviceNorthJob(List<BasicDevice> inputDevices, Task task) {
        // Same empty-list guard as on the add path.
        if (Utils.isEmpty(inputDevices)) {
            logger.error("No managed devices is include in the job(id:{}, type:{})", task.getTaskId(),
                    task.getTaskType());
            return;
        }
        // The remove job is given only the task, device, network and device-number-history DB
        // services.
        ManagedDeviceRemoveNorthJob job = new ManagedDeviceRemoveNorthJob();
        job.setJob(task);
        job.setJobContent(inputDevices);
        // 数据存储服务
        job.setTaskDBService(taskDBService);
        job.setDeviceDBService(deviceDBService);
        job.setNetworkDBService(networkDBService);
        job.setDeviceNumberHistoryDBService(deviceNumberHistoryDBService);
        northThreadPool.submit(job);
    }

    @Override
    public void removeManagedDeviceSouthJob(Task task) {
        ManagedDeviceRemoveSouthJob job = new ManagedDeviceRemoveSouthJob();
        job.setJob(task);
        // Mirrors the add south job: null content and the same two services.
        job.setJobContent(null);

        job.setDataServerTaskService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        southThreadPool.submit(job);

    }

    @Override
    public void addRemoveDeviceNorthJob(List<String> ips, Task task) {
        // No emptiness check here: the ips go to the job as given, with only the cleaner DB
        // service attached.
        RemoveDevicesAddNorthJob job = new RemoveDevicesAddNorthJob();
        job.setJob(task);
        job.setJobContent(ips);
        job.setCleanerDBService(cleanerDBService);
        northThreadPool.submit(job);
    }

}
