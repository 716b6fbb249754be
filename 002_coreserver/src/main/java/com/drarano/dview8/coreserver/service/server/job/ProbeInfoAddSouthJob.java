/*
 * Records a probe's reported details in the database and, for an online message, runs the
 * follow-up work for a probe coming online. handle() takes the reported Probe from the job content
 * and works out the online flag and status string. It then inserts a new probe row, or copies the
 * reported fields onto the stored one. When the job is an online message and the probe counts as
 * online, it archives response-time alarms for the probe's devices, marks those devices offline
 * and queues a new add-discovery task for each network. postHandle() writes the outcome into the
 * task record that carried this job, and every collaborator arrives through the setters.
 */
package com.drarano.dview8.coreserver.service.server.job;

import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.NetworkUtil;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.cache.config.LocalCacheConfig;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.discovery.CoreServerDiscoveryService;
import com.drarano.dview8.coreserver.service.server.ServerService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.clean.CleanerDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.log.SystemLogDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The job content is the Probe as reported, and the Boolean that handle() returns is what
 * postHandle() records.
 */
public class ProbeInfoAddSouthJob extends CoreServerJob<Probe, Boolean> {
    private static final Logger logger = LoggerFactory.getLogger(ProbeInfoAddSouthJob.class);

    private SystemLogDBService systemLogDBService;
    /**
     * Set through setOnlineMessage before the job runs. When true, it enables the serverService
     * online call, the cache status update and, with isOnline, the follow-up steps in handle().
     */
    private boolean onlineMessage;

    private ProbeDBService probeDBService;

    private TaskDBService taskDBService;
    private FailureTaskDBService failureTaskDBService;
    private ServerService serverService;
    /**
     * Provides this core server's id, which is stamped on the probe, and the system version that
     * can force a probe's status to offline.
     */
    private LocalCacheConfig localCache;
    private NetworkDBService networkDBService;
    private DeviceDBService deviceDBService;
    private CleanerDBService cleanerDBService;
    private CoreServerDiscoveryService coreServerDiscoveryService;
    private CoreServerCacheService coreServerCacheService;

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        long startTime = System.currentTimeMillis();
        // Read once and written to the probe in both the insert branch and the update branch, so
        // the probe ends up owned by this core server.
        String coreServerId = localCache.getServerId();
        Probe head = getJobContent();

        String probeId = head.getProbeId();

        // The stored copy of the probe, looked up by the reported id. Null means the probe is new,
        // which selects the insert branch below.
        Probe pe = probeDBService.queryProbeByIdUndressed(head.getProbeId());
        Boolean isOnline = true;
        // The online request is passed to serverService with the raw reported probe before any
        // database write in this method.
        if (onlineMessage) {
            logger.info("[{}] Probe({}) Service request online.", probeId, head.getIp());
            serverService.handleProbeOnline(head, onlineMessage);
        }
        String status = "online";
        // On a "standard" system version, only a probe whose id contains "LocalProbe" stays
        // online. For example, id "LocalProbe-1" keeps "online", while id "P-42" gets status
        // "offline" and isOnline false, which later also skips the whole online follow-up.
        if ("standard".equals(localCache.getSysVersion()) && !probeId.contains("LocalProbe")) {
            status = "offline";
            isOnline = false;
        }
        // For a new probe, the reported object itself is completed and inserted. Its location is
        // always set to "NA" and is not taken from the report.
        if (pe == null) {

            // 在此添加数据到数据库中
            head.setCoreServerId(coreServerId);
            head.setIsEnable(true);
            head.setIsOnline(isOnline);
            head.setUpdateTime(new Date());
            head.setLocation("NA");
            head.setStatus(status);
            probeDBService.addProbes(Arrays.asList(head));
            if (LogPrint.LogProbeInfo)
                logger.info("[addProbe] coreServerId:{},probe:{}", coreServerId, Utils.obj2JsonStr(head));

        } else {
            // For an existing probe, the stored name and location are kept unless they are empty.
            // The network address, OS, listener ports and listen statuses are always overwritten
            // from the report, and the upgrade status is reset to "success".
            pe.setCoreServerId(coreServerId);
            pe.setIsOnline(isOnline);
            pe.setStatus(status);
            pe.setUpdateTime(new Date());
            if (Utils.isEmpty(pe.getProbeName())) {
                pe.setProbeName(head.getProbeName());
            }
            if (Utils.isEmpty(pe.getLocation())) {
                pe.setLocation(head.getLocation());
            }
            // 修改操作系统名称
            pe.setOsName(head.getOsName());
            pe.setIp(head.getIp());
            pe.setPort(head.getPort());
            pe.setCoreServerIp(head.getCoreServerIp());
            pe.setSysDescription(head.getSysDescription());
            pe.setUpgradeStatus("success");
            pe.setSyslogPort(head.getSyslogPort());
            pe.setSyslogListenStatus(head.getSyslogListenStatus());
            pe.setSflowPort(head.getSflowPort());
            pe.setSflowListenStatus(head.getSflowListenStatus());
            pe.setTftpPort(head.getTftpPort());
            pe.setTftpListenStatus(head.getTftpListenStatus());
            pe.setTrapPort(head.getTrapPort());
            pe.setTrapListenStatus(head.getTrapListenStatus());
            probeDBService.modifyProbe(pe);
            if (LogPrint.LogProbeInfo)
                logger.info("[modifyProbe] coreServerId:{},probe:{}", coreServerId, Utils.obj2JsonStr(pe));
        }
        // The cache gets the same isOnline value that was just written to the database, but only
        // for online messages.
        if (onlineMessage) {
            coreServerCacheService.updateProbeStatus(probeId, isOnline);
        }

        // This runs only when both the version rule and the message type allow it. Alarms are
        // archived first, then devices are set offline, and only then are discovery tasks queued
        // for the probe's networks.
        if (isOnline && onlineMessage) {
            systemLogDBService.insertSystemLog("Probe", status, head.getIp(), "Server Online");

            // 探针上线清除（该探针业务设备）响应时间告警
            archiveProbeAlarms(probeId);
            // 将所有设备状态设置为离线
            setProbeDevicesOffline(probeId);
            if (LogPrint.LogProbeInfo) logger.info("[{}] Probe({}) set devices offline.", probeId, head.getIp());
            addDiscoveryTasks(probeId);
            if (LogPrint.LogProbeInfo) logger.info("[{}] Probe({}) add discover device task.", probeId, head.getIp());
            logger.info("[{}] Probe({}) ONLINE.\n", probeId, head.getIp());
        }
        // Elapsed time in milliseconds; only runs slower than 3000 ms are logged.
        long endTime = System.currentTimeMillis() - startTime;
        if (endTime > 3000) {
            logger.info("[{}] Probe Info Handle Time:{},isOnlineMessage:{}", probeId, endTime, onlineMessage);
        }

        // On completion handle() returns true, so postHandle() marks the task as SUCCESS.
        return true;
    }

    // 探针上线，将该探针业务设备告警自动恢复
    private void archiveProbeAlarms(String probeId) {
        // Collects network ids only, querying just the "networkId" field and skipping null entries
        // in the result.
        List<String> networkIds = new ArrayList<>();
        List<Network> networkList = networkDBService.queryByProbeId(probeId, new String[]{"networkId"});
        if (!Utils.isEmpty(networkList)) {
            for (Network network : networkList) {
                if (network == null) continue;
                networkIds.add(network.getNetworkId());
            }
        }


        // 获取网络下的所有设备
        List<String> devices = deviceDBService.queryByNetworkIds(networkIds);
        // Archives the response-time alarms of every device under those networks with the reason
        // "Probe Online.". Nothing is archived when the device lookup comes back empty.
        if (!Utils.isEmpty(devices)) {
            cleanerDBService.archiveMonitorAlarms(devices, MonitorCategoryEnum.RESPONSE_TIME.getValue(), "Probe Online.", "-1");
        }
    }

    @Override
    public void postHandle(Boolean arg) {
        // Loads the stored task by the job's task id. A true arg gives SUCCESS, while false or
        // null gives FAILED, and the job's message and result are copied in. If no stored task is
        // found, nothing is written.
        Task job = getJob();
        String taskId = job.getTaskId();
        Task dbTask = taskDBService.queryTaskById(taskId);
        if (dbTask != null) {
            if (arg != null && arg) {
                dbTask.setTaskStatus(TaskStatus.SUCCESS.getValue());
            } else {
                dbTask.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            dbTask.setErrorMessage(getMsg());
            dbTask.setUpdateTime(new Date());
            dbTask.setResult(job.getResult());
            taskDBService.modifyTaskById(dbTask);
        }
    }

    /**
     * For each of the probe's networks, closes the previous discovery task if it is still in one
     * of the listed states, queues a new add-discovery task and points the network at that task.
     */
    private void addDiscoveryTasks(String probeId) {
        long startTime = System.currentTimeMillis();
        // Full network rows are fetched here because many of their fields are copied into the
        // discovery input below.
        List<Network> networks = networkDBService.queryByProbeId(probeId, new String[0]);
        if (!Utils.isEmpty(networks)) {
            for (Network network : networks) {
                // Each network has its own try block, so a failure on one is logged and the loop
                // moves on to the next network.
                try {
                    // 支持核心重启后，没有执行的任务状态改变
                    Task dbTask = taskDBService.queryTaskById(network.getTaskId());
                    // If the network's previous task is stored with one of the four status codes
                    // listed, it is marked FAILED with error code -1 and a restart message before
                    // a new task replaces it.
                    if (dbTask != null &&
                            ("0".equalsIgnoreCase(dbTask.getTaskStatus()) ||
                                    "1".equalsIgnoreCase(dbTask.getTaskStatus()) ||
                                    "8".equalsIgnoreCase(dbTask.getTaskStatus()) ||
                                    "9".equalsIgnoreCase(dbTask.getTaskStatus())
                            )
                    ) {
                        dbTask.setTaskStatus(TaskStatus.FAILED.getValue());
                        dbTask.setUpdateTime(new Date());
                        dbTask.setErrorCode(-1);
                        dbTask.setErrorMessage("The core stop task after restart.");
                        taskDBService.modifyTaskById(dbTask);
                    }
                    // The discovery input carries the network's site, schedule, scope and ip
                    // count. It is serialized to JSON and becomes the new task's context.
                    DiscoveryInput taskCurrent = new DiscoveryInput();
                    taskCurrent.setAutoManaged(network.getAutoManaged());
                    taskCurrent.setProbeId(network.getProbeId());
                    taskCurrent.setNetworkId(network.getNetworkId());
                    taskCurrent.setNetworkName(network.getNetworkName());
                    taskCurrent.setSiteId(network.getSiteId());
                    taskCurrent.setSite(network.getSite());
                    taskCurrent.setTaskId(network.getTaskId());
                    taskCurrent.setImmediatelyExecute(network.getImmediatelyExecute());
                    taskCurrent.setScheduleId(network.getScheduleId());
                    taskCurrent.setRecurrent(network.getRecurrent());
                    taskCurrent.setSpecificDatestamp(network.getSpecificDatestamp());
                    taskCurrent.setIpCount(network.getIpCount());

                    taskCurrent.setDiscoveryScope(network.getDiscoveryScope());
                    // A discovery scope with no method set defaults to "range" before
                    // serialization.
                    if (taskCurrent.getDiscoveryScope().getDiscoveryMethod() == null) {
                        taskCurrent.getDiscoveryScope().setDiscoveryMethod("range");
                    }
                    Task task = TaskUtils.buildTask("add-discovery", network.getProbeId());
                    String context = Utils.obj2JsonStr(taskCurrent);
                    // The task's expiry time is derived from the network's ip count.
                    Date expectedTime = NetworkUtil.getExpireTime(network.getIpCount());
                    task.setContext(context);
                    task.setExecuteTime(new Date());
                    task.setCreateTime(new Date());
                    task.setExpireTime(expectedTime);
                    // The business id ties the task to its network. The task starts in CREATE
                    // status with an execute time of now.
                    task.setBusinessId(network.getNetworkId());
                    task.setTaskStatus(TaskStatus.CREATE.getValue());
                    taskDBService.addTask(task);
                    // The network stores the new task id, so the next online pass finds this task
                    // as the previous one to check and close.
                    network.setLatestDiscoveryTime(new Date());
                    network.setTaskId(task.getTaskId());
                    networkDBService.updateNetwork(network);
                } catch (Exception e) {
                    logger.error("ProbeInfoAddSouthJob:{}", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        long endTime = System.currentTimeMillis() - startTime;
        logger.info("[{}] add discovery task.networks:{},times:{}", probeId, networks.size(), endTime);
    }

    /**
     * Sets the devices of all the probe's networks to OFFLINE with one bulk call keyed by network
     * id, then logs the elapsed time.
     */
    private void setProbeDevicesOffline(String probeId) {
        long startTime = System.currentTimeMillis();
        List<Network> discoveryInputList = networkDBService.queryAllByProbeId(probeId, null);
        // 将所有设备状态设置为离线
        if (!Utils.isEmpty(discoveryInputList)) {
            // Only the network ids are passed on, because the device status update takes a list of
            // network ids.
            List<String> networkList = discoveryInputList.stream().map(item -> item.getNetworkId()).collect(Collectors.toList());
            deviceDBService.setAllDeviceStatus(networkList, DeviceStatusEnum.OFFLINE);
        }
        long endTime = System.currentTimeMillis() - startTime;
        logger.info("[{}] Set networks({}) device offline.time:{}", probeId, discoveryInputList.size(), endTime);

    }

    public SystemLogDBService getSystemLogDBService() {
        return systemLogDBService;
    }

    public void setSystemLogDBService(SystemLogDBService systemLogDBService) {
        this.systemLogDBService = systemLogDBService;
    }

    public boolean isOnlineMessage() {
        return onlineMessage;
    }

    public void setOnlineMessage(boolean onlineMessage) {
        this.onlineMessage = onlineMessage;
    }

    public ProbeDBService getProbeDBService() {
        return probeDBService;
    }

    public void setProbeDBService(ProbeDBService probeDBService) {
        this.probeDBService = probeDBService;
    }

    public TaskDBService getTaskDBService() {
        return taskDBService;
    }

    public void setTaskDBService(TaskDBService taskDBService) {
        this.taskDBService = taskDBService;
    }

    public FailureTaskDBService getFailureTaskDBService() {
        return failureTaskDBService;
    }

    public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }

    public ServerService getServerService() {
        return serverService;
    }

    public void setServerService(ServerService serverService) {
        this.serverService = serverService;
    }

    public LocalCacheConfig getLocalCache() {
        return localCache;
    }

    public void setLocalCache(LocalCacheConfig localCache) {
        this.localCache = localCache;
    }

    public NetworkDBService getNetworkDBService() {
        return networkDBService;
    }

    public void setNetworkDBService(NetworkDBService networkDBService) {
        this.networkDBService = networkDBService;
    }

    public DeviceDBService getDeviceDBService() {
        return deviceDBService;
    }

    public void setDeviceDBService(DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }

    public CleanerDBService getCleanerDBService() {
        return cleanerDBService;
    }

    public void setCleanerDBService(CleanerDBService cleanerDBService) {
        this.cleanerDBService = cleanerDBService;
    }

    public CoreServerDiscoveryService getCoreServerDiscoveryService() {
        return coreServerDiscoveryService;
    }

    public void setCoreServerDiscoveryService(CoreServerDiscoveryService coreServerDiscoveryService) {
        this.coreServerDiscoveryService = coreServerDiscoveryService;
    }

    public CoreServerCacheService getCoreServerCacheService() {
        return coreServerCacheService;
    }

    public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
        this.coreServerCacheService = coreServerCacheService;
    }
}
