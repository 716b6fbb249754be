/*
 * Turns discovery requests into background jobs. Each add method builds a job object with new,
 * gives it the task, its payload and the database and cache services it uses through setters, and
 * submits it to a thread pool. North jobs go to the cs_north executor, while device and interface
 * south jobs share the cs_discovery executor. recurrentDeviceDiscovery is the scheduled entry: it
 * rebuilds a DiscoveryInput from the stored network, validates its IP range, stores a running
 * task, points the network at it and then calls addDiscoveryNorthJob.
 */
package com.drarano.dview8.coreserver.service.discovery.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.device.DiscoveryDevice;
import com.drarano.dview8.common.model.device.Interfaces;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.NetworkUtil;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.service.alarm.job.MonitorAlarmCommonUtils;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.coreserver.service.common.TaskSendService;
import com.drarano.dview8.coreserver.service.discovery.CoreServerDiscoveryService;
import com.drarano.dview8.coreserver.service.discovery.job.DiscoveryAddNorthJob;
import com.drarano.dview8.coreserver.service.discovery.job.DiscoveryAddSouthJob;
import com.drarano.dview8.coreserver.service.discovery.job.InterfacesAddSouthJob;
import com.drarano.dview8.database.repository.sflow.NicVendorMappingPersistence;
import com.drarano.dview8.database.service.clean.CleanerDBService;
import com.drarano.dview8.database.service.device.DeviceCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.history.DeviceDiscoverHistoryDBService;
import com.drarano.dview8.database.service.monitor.DeviceGroupDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.statistics.PortStatusDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class CoreServerDiscoveryServiceImpl implements CoreServerDiscoveryService {

    private static final Logger log = LoggerFactory.getLogger(CoreServerDiscoveryServiceImpl.class);

    /**
     * These services are only relayed to the jobs, which are created with new and so get no Spring
     * injection; each service a job reads must be passed through one of its setters below.
     */
    @Autowired
    private TaskSendService taskSendService;
    @Autowired
    private MonitorAlarmCommonUtils monitorAlarmCommonUtils;

    @Resource(name = "cs_north")
    private ThreadPoolTaskExecutor northExecutor;

    /**
     * Runs both DiscoveryAddSouthJob and InterfacesAddSouthJob submitted here, so the two kinds
     * share its threads and queue.
     */
    @Resource(name = "cs_discovery")
    private ThreadPoolTaskExecutor southExecutor;

    @Autowired
    private ProbeDBService probeDBService;
    @Autowired
    private TaskDBService taskDBService;
    @Autowired
    private DeviceCategoryDBService deviceCategoryDBService;
    @Autowired
    private DeviceTypeDBService deviceTypeDBService;
    @Autowired
    private NetworkDBService networkDBService;
    @Autowired
    private DeviceDBService deviceDBService;
    @Autowired
    private DeviceDiscoverHistoryDBService deviceDiscoverHistoryDBService;
    @Autowired
    private FailureTaskDBService failureTaskDBService;
    @Autowired
    private InterfaceDBService interfaceDBService;
    @Autowired
    private UserInfoDBService userInfoDBService;
    @Autowired
    private CleanerDBService cleanerDBService;
    @Autowired
    private CoreServerCommonService coreServerCommonService;
    @Autowired
    private DeviceGroupDBService deviceGroupDBService;
    @Autowired
    private CoreServerCacheService coreServerCacheService;
    @Autowired
    private NicVendorMappingPersistence nicVendorMappingPersistence;
    @Autowired
    private DeviceCommonService deviceCommonService;
    @Autowired
    private PortStatusDBService portStatusDBService;


    /**
     * Precondition: task is non-null, since it is dereferenced even on the failure path.
     */
    @Override
    public void addDiscoveryNorthJob(DiscoveryInput input, Task task) {
        if (null == input) {
            log.error("No discovery-input is include in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
            // With no job created on this path, the failed status and message are written straight
            // to the task through modifyTaskById, and nothing is queued.
            task.setTaskStatus(TaskStatus.FAILED.getValue());
            task.setErrorMessage("No discovery-input is include in the job");
            taskDBService.modifyTaskById(task);
            return;
        }

        // DiscoveryAddNorthJob never checks its services for null, so leaving a setter out here
        // would surface as an exception inside the pool thread.
        DiscoveryAddNorthJob discoveryAddNorthJob = new DiscoveryAddNorthJob();
        discoveryAddNorthJob.setJob(task);
        discoveryAddNorthJob.setJobContent(input);
        discoveryAddNorthJob.setNetworkDBService(networkDBService);
        discoveryAddNorthJob.setDiscoverHistoryDBService(deviceDiscoverHistoryDBService);
        discoveryAddNorthJob.setUserInfoDBService(userInfoDBService);
        discoveryAddNorthJob.setDataServerTaskService(taskDBService);
        discoveryAddNorthJob.setFailureTaskDBService(failureTaskDBService);
        discoveryAddNorthJob.setCoreServerCacheService(coreServerCacheService);
        discoveryAddNorthJob.setDeviceDBService(deviceDBService);
        discoveryAddNorthJob.setCleanerDBService(cleanerDBService);
        discoveryAddNorthJob.setDeviceGroupDBService(deviceGroupDBService);
        discoveryAddNorthJob.setTaskSendService(taskSendService);
        // submit returns at once and the Future is discarded, so the caller learns nothing about
        // the job's outcome.
        northExecutor.submit(discoveryAddNorthJob);
    }

    @Override
    public void addDiscoverySouthJob(List<DiscoveryDevice> devices, Task task) {
        // Unlike addInterfacesSouthJob, an empty or null list only logs, and the job is still
        // submitted with that list as its content.
        if (Utils.isEmpty(devices)) {
            // empty device-discovery is possible, continue the discovery task
            log.info("No discovery-devices is include in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
        }

        DiscoveryAddSouthJob job = new DiscoveryAddSouthJob();
        job.setJob(task);
        job.setJobContent(devices);
        job.setTaskSendService(taskSendService);
        job.setDeviceDBService(deviceDBService);
        job.setNetworkDBService(networkDBService);
        job.setProbeDBService(probeDBService);
        job.setTaskDBService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        job.setDeviceCategoryDBService(deviceCategoryDBService);
        job.setDeviceTypeDBService(deviceTypeDBService);
        job.setCleanerDBService(cleanerDBService);
        job.setDeviceDiscoverHistoryDBService(deviceDiscoverHistoryDBService);
        job.setUserInfoDBService(userInfoDBService);
        job.setDeviceGroupDBService(deviceGroupDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        job.setNicVendorMappingMongoDB(nicVendorMappingPersistence);
        job.setMonitorAlarmCommonUtils(monitorAlarmCommonUtils);
        job.setDeviceCommonService(deviceCommonService);
        southExecutor.submit(job);
    }

    @Override
    public void addInterfacesSouthJob(List<Interfaces> interfaces, Task task) {
        // An empty or null interface list returns after logging and leaves the task's stored
        // status unchanged, unlike the null-input path of addDiscoveryNorthJob.
        if (Utils.isEmpty(interfaces)) {
            log.error("No interfaceList is include in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
            return;
        }

        InterfacesAddSouthJob interfacesAddSouthJob = new InterfacesAddSouthJob();
        interfacesAddSouthJob.setJob(task);
        interfacesAddSouthJob.setJobContent(interfaces);
        interfacesAddSouthJob.setDeviceDBService(deviceDBService);
        interfacesAddSouthJob.setPortStatusDBService(portStatusDBService);
        interfacesAddSouthJob.setInterfaceDBService(interfaceDBService);
        interfacesAddSouthJob.setCoreServerCommonService(coreServerCommonService);
        interfacesAddSouthJob.setCoreServerCacheService(coreServerCacheService);
        southExecutor.submit(interfacesAddSouthJob);
    }

    /**
     * The schedule entry's business id is the network id. Steps run in the order check range,
     * store task, update network, queue job, so the network already points at the new task before
     * the north job starts.
     */
    @Override
    public void recurrentDeviceDiscovery(ScheduleTaskInfo info) {
        String networkId = info.getBusinessId();
        Network network = networkDBService.queryNetworkById(networkId);
        // Needs both a stored network and a non-empty probe id; otherwise nothing is created.
        if (network != null && !Utils.isEmpty(network.getProbeId())) {
            String probeId = network.getProbeId();
            // Only a null lookup result stops the run; any non-null value lets the discovery go
            // ahead.
            if (probeDBService.queryIsOnlineById(probeId) == null) {
                log.error("Probe[{}] not found.", probeId);
                return;
            }

            DiscoveryInput discoveryInput = new DiscoveryInput();
            discoveryInput.setAutoManaged(network.getAutoManaged());
            discoveryInput.setProbeId(network.getProbeId());
            discoveryInput.setNetworkId(network.getNetworkId());
            discoveryInput.setNetworkName(network.getNetworkName());
            discoveryInput.setSiteId(network.getSiteId());
            discoveryInput.setSite(network.getSite());
            discoveryInput.setTaskId(network.getTaskId());
            discoveryInput.setImmediatelyExecute(network.getImmediatelyExecute());
            discoveryInput.setScheduleId(network.getScheduleId());
            discoveryInput.setRecurrent(network.getRecurrent());
            discoveryInput.setSpecificDatestamp(network.getSpecificDatestamp());
            discoveryInput.setIpCount(network.getIpCount());
            discoveryInput.setDiscoveryScope(network.getDiscoveryScope());
            // Defaults the discovery method to range when the stored scope has none; the scope
            // itself is dereferenced, so the network must carry one. The default is applied before
            // serialization, so the task context stored below includes it.
            if (null == (discoveryInput.getDiscoveryScope()).getDiscoveryMethod()) {
                discoveryInput.getDiscoveryScope().setDiscoveryMethod("range");
            }

            // check discovery-ip-range
            Result result = IpUtils.checkDiscoveryIpRange(discoveryInput);
            // A failed range check returns before any task is created or the network is modified.
            if (!result.isSuccess()) {
                log.error("Check discoveryIpRange failed. {}", network);
                return;
            }

            // The result value is the checked IP count; it replaces the network's in-memory count
            // and then sets the task's expiry through NetworkUtil.getExpireTime.
            network.setIpCount((Integer) result.getValue());
            Date expireTime = NetworkUtil.getExpireTime(network.getIpCount());

            // The task targets the network's probe; its business id is the network id, which
            // DiscoveryAddNorthJob uses to load the network again.
            Task task = TaskUtils.buildTask("add-discovery", network.getProbeId());
            task.setContext(Utils.obj2JsonStr(discoveryInput));
            task.setExecuteTime(new Date());
            task.setCreateTime(new Date());
            task.setExpireTime(expireTime);
            task.setBusinessId(network.getNetworkId());
            task.setTaskStatus(TaskStatus.RUN.getValue());
            // Stored as running before the job exists, so the north job's postHandle finds it when
            // it re-reads the task by id.
            taskDBService.addTask(task);
            // The north job writes these same three keys again once it gets past its early checks.
            Map<String, Object> map = new HashMap<>();
            map.put("taskId", task.getTaskId());
            map.put("discoveryState", task.getTaskStatus());
            map.put("latestDiscoveryTime", new Date());
            networkDBService.modifyNetwork(network.getNetworkId(), map);
            // The input is non-null here, so a north job is always submitted.
            addDiscoveryNorthJob(discoveryInput, task);
        } else {
            log.error("Network[{}] not found.", info.getId());
        }
    }


}
