/*
 * Tracks this core server's health and moves network device data between probes. The scheduled
 * entry point monitorServers loads the native library, then initCoreServer checks the license and
 * inserts or refreshes this server's database row and caches it in coreServer.
 * saveOnlineServerStatus then writes hourly status rows for matching online probes and web servers
 * and for the core server itself. That cached field must be set before saveOnlineServerStatus or
 * getServerStatusOneHour runs. Probe online, disable and network reassignment flows all end in
 * pushRemovedDevices and pushNetworkDevices/pushNetwork2Probe, while task-driven work is wrapped
 * in job objects and submitted to the injected thread pools.
 */
package com.drarano.dview8.coreserver.service.server.impl;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.ServerStatusHour;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.network.NetworkProbes;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.probe.ProbeRelational;
import com.drarano.dview8.common.model.server.CoreServer;
import com.drarano.dview8.common.model.server.WebApi;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.ScriptUtils;
import com.drarano.dview8.common.utils.ServerUtil;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.cache.config.LocalCacheConfig;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.TaskSendService;
import com.drarano.dview8.coreserver.service.server.ServerService;
import com.drarano.dview8.coreserver.service.server.job.ProbeInfoAddSouthJob;
import com.drarano.dview8.coreserver.service.server.job.ProbeOfflineJob;
import com.drarano.dview8.coreserver.service.server.job.ServerScriptExecutionSouthJob;
import com.drarano.dview8.coreserver.service.server.job.ServerStatusToSouthJob;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.coreserver.utils.SpringContextUtil;
import com.drarano.dview8.database.service.clean.CleanerDBService;
import com.drarano.dview8.database.service.coreserver.CoreServerDBService;
import com.drarano.dview8.database.service.coreserver.ServerStatusHourDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.log.SystemLogDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.webapi.WebApiDBService;
import com.google.common.collect.Maps;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.hyperic.sigar.Sigar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * Spring creates this service as a bean, and it hands itself to ProbeInfoAddSouthJob. Its methods
 * can therefore be re-entered from pool threads while scheduled calls are running.
 */
@Service
public class ServerServiceImpl implements ServerService {
    private static final Logger logger = LoggerFactory
            .getLogger(ServerServiceImpl.class);

    public static Map<String, ServerStatusHour> serverMap = new HashMap<String, ServerStatusHour>();

    public SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * Connection and identity values come from the server.* configuration properties.
     * initCoreServer writes them into the core server row, and refreshCoreServer uses serverId.
     */
    @Value("${server.port}")
    private Integer serverPort;

    @Value("${server.serverId}")
    private String serverId;

    @Value("${server.serverName}")
    private String serverName;

    @Value("${server.ip}")
    private String serverIp;

    @Value("${server.location}")
    private String serverLocation;

    /**
     * Status and script jobs and probe-offline jobs go to this pool. Probe info jobs have a
     * separate pool, so a backlog of one kind does not hold up the other.
     */
    @Resource(name = "cs_south")
    private ThreadPoolTaskExecutor southExecutor;

    @Resource(name = "cs_probeInfo")
    private ThreadPoolTaskExecutor probeInfoExecutor;

    /**
     * Used both by initCoreServer to run its shutdown command and, inside
     * ServerScriptExecutionSouthJob, for the script itself.
     */
    @Resource(name = "cs_script")
    private ThreadPoolTaskExecutor scriptExecutor;

    @Autowired
    private CoreServerDBService coreServerDBService;

    @Autowired
    private ServerStatusHourDBService serverStatusHourDBService;

    @Autowired
    private ServerMonitorUtil serverMonitorUtil;

    @Autowired
    private ProbeDBService probeDBService;

    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private TaskDBService taskDBService;
    /**
     * Has the same type as serverStatusHourDBService. The local hourly saves go through the other
     * field, and this one is only handed to ServerStatusToSouthJob.
     */
    @Autowired
    private ServerStatusHourDBService serverStatusOneHourDBService;

    @Autowired
    private FailureTaskDBService failureTaskDBService;

    @Autowired
    private CoreServerAlarmService coreServerAlarmService;

    @Autowired
    private SystemLogDBService systemLogDBService;

    @Autowired
    private TaskSendService taskSendService;

    /**
     * Supplies the system version, which sets the log text on license shutdown and the ack text in
     * handleProbeOnline. It is also handed to the probe info job.
     */
    @Autowired
    private LocalCacheConfig localCacheConfig;

    @Autowired
    private CoreServerCacheService coreServerCacheService;

    @Autowired
    private CleanerDBService cleanerDBService;

    @Autowired
    private WebApiDBService webApiDBService;
    
    /**
     * Null until the first initCoreServer call and assigned only on that call. Later calls update
     * the database row but keep the first object, so fields such as ip reflect the first load.
     */
    private CoreServer coreServer;
    
    @Override
    public void addCoreOneHourAndUpdateCoreInfo() {
        
        // Load native library
        ServerUtil scu = new ServerUtil();
        // Sigar, used by fillSystemUsage, works through a native library, so the library is loaded
        // before any status is collected.
        scu.loadDll();

        // 获取当前CoreServer的serverId和status
        initCoreServer();
        
        // 获取心跳状态数据并入库
        saveOnlineServerStatus();
    }
    
    
    /**
     * Saves the hourly status of the core server and of the online probes
     * and web servers whose id contains the last 17 characters of the core
     * server id.
     */
    private void saveOnlineServerStatus() {
        // Probe and web server ids are matched against the last 17 characters of the core server
        // id. For a 20-character id, substring(3, 20) is used. When the id is empty, null or 17
        // characters or fewer, trimedId stays empty and only the core server row is written.
        String trimedId = "";
        if (coreServer !=null && !Utils.isEmpty(coreServer.getServerId()) && coreServer.getServerId().length() > 17) {
            int len = coreServer.getServerId().length();
            trimedId = coreServer.getServerId().substring(len - 17, len);
        }
        // Passing null only builds and fills a snapshot of this machine's usage, without saving
        // it. That one snapshot is then reused for every row written below, so each probe and web
        // server row carries the core server's own CPU, memory, disk and traffic figures.
        ServerStatusHour statusHour = createServerStatusHour(null, null, null);
        
        if (!Utils.isEmpty(trimedId)) {

            // check probes online status
            List<Probe> probeList = probeDBService.queryAll();
            if (!Utils.isEmpty(probeList)) {
                for (Probe probe : probeList) {
                    // A contains test, not a suffix test, so the 17 characters may appear anywhere
                    // in the probe id.
                    if (!probe.getProbeId().contains(trimedId))
                        continue;

                    // A null online flag counts as offline, so such probes get no row.
                    if (probe.getIsOnline() != null && probe.getIsOnline()) {
                        createServerStatusHour(statusHour, probe.getProbeId(), "probe");
                    }
                }
            }
            
            // check web server online status
            List<WebApi> webApiList = webApiDBService.queryAllWebApi();
            if (!Utils.isEmpty(webApiList)) {
                for (WebApi webApi : webApiList) {
                    // Web servers follow the same contains rule and the same null-means-offline
                    // rule as probes.
                    if (!webApi.getServerId().contains(trimedId))
                        continue;

                    if (webApi.getIsOnline() != null && webApi.getIsOnline()) {
                        createServerStatusHour(statusHour, webApi.getServerId(), "WebServer");
                    }
                }
            }            
        }
        
        // The core server's own row is written last, after all matching probes and web servers.
        createServerStatusHour(statusHour, coreServer.getServerId(), "CoreServer");
    }
    
    
    /**
     * Works in two modes. With null it creates and fills a new snapshot and saves nothing.
     * Otherwise it overwrites id, type and serverId on the given object with a fresh UUID and the
     * arguments, then inserts it, so one object yields one database row per call.
     */
    private ServerStatusHour createServerStatusHour(ServerStatusHour statusHour, String serverId, String serverType) {
        if (statusHour == null) {
            statusHour = new ServerStatusHour();
            // sync core system usage
            fillSystemUsage(statusHour);
        } else {
            // save one hour status for the given server
            statusHour.setId(UUID.randomUUID().toString());
            statusHour.setServerType(serverType);
            statusHour.setServerId(serverId);
            serverStatusHourDBService.addServerStatusOneHour(statusHour);
        }        
        return statusHour;
    }

    @Override
    public void addProbeInfoSouthJob(Probe probe, Task task, boolean onlineType) {
        // Task is dereferenced for the log message, so callers must pass a non-null task even when
        // the probe is null.
        if (probe == null) {
            logger.error("No probe is include in the job(id:{}, type:{})",
                    task.getTaskId(), task.getTaskType());
            return;
        }
        // The job receives every dependency it needs through setters, including this service. It
        // runs later on probeInfoExecutor, so this method returns before the job has finished.
        ProbeInfoAddSouthJob deviceAddSouthJob = new ProbeInfoAddSouthJob();
        deviceAddSouthJob.setJob(task);
        deviceAddSouthJob.setJobContent(probe);
        deviceAddSouthJob.setOnlineMessage(onlineType);
        deviceAddSouthJob.setTaskDBService(taskDBService);
        deviceAddSouthJob.setProbeDBService(probeDBService);
        deviceAddSouthJob.setServerService(this);
        deviceAddSouthJob.setSystemLogDBService(systemLogDBService);
        deviceAddSouthJob.setLocalCache(localCacheConfig);
        deviceAddSouthJob.setFailureTaskDBService(failureTaskDBService);
        deviceAddSouthJob.setNetworkDBService(networkDBService);
        deviceAddSouthJob.setCleanerDBService(cleanerDBService);
        deviceAddSouthJob.setDeviceDBService(deviceDBService);
        deviceAddSouthJob.setCoreServerCacheService(coreServerCacheService);
        probeInfoExecutor.submit(deviceAddSouthJob);
    }

    @Override
    public void addServerStatusOneHourJob(ServerStatusHour serverStatusOneHour,
            Task task) {
        if (serverStatusOneHour == null) {
            logger.error(
                    "No serverStatusOneHour is include in the job(id:{}, type:{})");
            return;
        }
        // The job is queued on southExecutor, and the status row is saved or sent by the job
        // rather than here.
        ServerStatusToSouthJob CoreServerStatusToSouthJob = new ServerStatusToSouthJob();
        CoreServerStatusToSouthJob.setJobContent(serverStatusOneHour);
        CoreServerStatusToSouthJob.setJob(task);
        CoreServerStatusToSouthJob.setTaskDBService(taskDBService);
        CoreServerStatusToSouthJob
                .setServerStatusOneHourDBService(serverStatusOneHourDBService);
        CoreServerStatusToSouthJob.setFailureTaskDBService(failureTaskDBService);
        southExecutor.submit(CoreServerStatusToSouthJob);
    }

    @Override
    @Deprecated
    public void disableProbe(Task task) {
        // Order matters here. The probe is marked disabled and saved, removal requests are sent
        // while it may still be online, and its networks are reassigned or alarmed. The task is
        // set to "2" only if all of that succeeds. Any exception is logged and leaves the task
        // status unchanged.
        try {

            //判断当前Probe是否存在
            Probe probe = probeDBService.queryIsOnlineById(task.getProbeId());
            // A missing or already disabled probe returns without touching the task status.
            if (probe == null || !probe.getIsEnable()) {
                return;
            }

            probe.setIsEnable(false);
            probeDBService.modifyProbe(probe);
            // Sends nothing when the stored probe is offline, because pushRemovedProbeDevices
            // returns early in that case.
            pushRemovedProbeDevices(probe);
            handleProbeOffline(probe);

            //更新本地任务状态
            taskDBService.modifyTaskStatus(task.getTaskId(), "2");
        } catch (Exception e) {
            logger.error(
                    "Failed disable the probe(task id : {}, reason: {})",
                    task.getTaskId(), e.toString());
        }
    }
    
    /**     
    * Method Name : modifyProbe         
    * Description : 修改Probe返回的响应
    * @param task
    */
    @Override
    public void modifyProbe(Task task) {
        // Only the task status changes to "8". The probe record is not read or written.
        try {
            //更新本地任务状态
            taskDBService.modifyTaskStatus(task.getTaskId(), "8");
        } catch (Exception e) {
            logger.error(
                    "Failed modify the probe(task id : {}, reason: {})",
                    task.getTaskId(), e.toString());
        }
    }

    @Override
    public void startProbe(Probe probe) {

        // Avoids querying the same peer probe twice when several networks share it. Only non-null
        // results are cached, so a missing probe is queried again for every network that names it.
        Map<String, Probe> probeCache = Maps.newHashMap();
        List<Network> needSendNetworkList = new ArrayList<Network>();
        List<String> needChangeProbeList = new ArrayList<String>();

        // handle with probe as primary
        List<Network> networksAsPrimary = networkDBService
                .queryAllByPrimaryProbeId(probe.getProbeId());
        // Networks where this probe is primary always come back to it. If their standby is usable,
        // the standby is first told to drop the network's devices, because it may have been
        // carrying them while this probe was away.
        if (!Utils.isEmpty(networksAsPrimary)) {
            for (Network network : networksAsPrimary) {
                Probe standbyProbe = null;
                // get standby probe in cache
                if (probeCache.containsKey(network.getStandbyProbeId())) {
                    standbyProbe = probeCache.get(network.getStandbyProbeId());
                } else {
                    // put new query standby probe object in cache
                    standbyProbe = probeDBService
                            .queryIsOnlineById(network.getStandbyProbeId());
                    if (standbyProbe != null) {
                        probeCache.put(standbyProbe.getProbeId(), standbyProbe);
                    }
                }

                // delete old standby probe devices
                if (serverMonitorUtil.isUseable(standbyProbe)) {
                    pushRemovedDevices(network, standbyProbe);
                }

                // Both lists receive every network together, so needChangeProbeList holds exactly
                // the ids of the networks in needSendNetworkList.
                needSendNetworkList.add(network);
                needChangeProbeList.add(network.getNetworkId());
            }
        }

        // handle with probe as standby
        List<Network> networksAsStandby = networkDBService
                .queryAllByStandbyProbeId(probe.getProbeId());

        // Networks where this probe is standby are taken over only when their primary is not
        // usable. A usable primary keeps its data and the network is left out of both lists.
        if (!Utils.isEmpty(networksAsStandby)) {
            for (Network network : networksAsStandby) {
                Probe primaryProbe = null;

                // get primary probe in cache
                if (probeCache.containsKey(network.getPrimaryProbeId())) {

                    primaryProbe = probeCache.get(network.getPrimaryProbeId());
                } else {
                    // put new query primary probe object in cache
                    primaryProbe = probeDBService
                            .queryIsOnlineById(network.getPrimaryProbeId());
                    if (primaryProbe != null) {
                        probeCache.put(primaryProbe.getProbeId(), primaryProbe);
                    }
                }

                // primary probe is offline, changing probe to new one to sned
                // data
                if (!serverMonitorUtil.isUseable(primaryProbe)) {

                    needSendNetworkList.add(network);

                    // change probeId to changing probe when finished handling
                    // with data
                    needChangeProbeList.add(network.getNetworkId());
                }
            }
        }

        if (LogPrint.LogSyncData) {
            logger.info("[{}] Send Network List:{}", probe.getProbeId(),
                    needSendNetworkList.size());
        }

        List<Device> allNeedSendManagedDevices = new ArrayList<>();

        // pushNetworkDevices also writes this probe's id into each network record before sending
        // managed devices and WMI credits. Networks with no devices are still reassigned.
        for (Network network : needSendNetworkList) {
            // query the managed devices of networks then sync the
            // data to probe
            List<Device> needSendMngedDevices = pushNetworkDevices(network, probe);

            if (!Utils.isEmpty(needSendMngedDevices)) {
                // collect each network's managed devices
                allNeedSendManagedDevices.addAll(needSendMngedDevices);
            }
        }

        // 推送设备模板
        taskSendService.pushTemplates2Probe(allNeedSendManagedDevices,
                "(Probe online)Batch Push Multi Networks", probe.getProbeId(),
                true);
        
        // The network id is null because the collected devices can span several networks.
        taskSendService.pushRealDeviceMonitors(allNeedSendManagedDevices, null, probe.getProbeId());

        // modify the networks' change probe
        networkDBService.modifyProbeId(needChangeProbeList, probe.getProbeId());

        // Push ForwardTrap conf to Probe
        taskSendService.pushForwardTrap2Probe(probe.getProbeId());
    }

    /**
     * <p>
     * Description : when a probe is going to offline, core server will handle
     * the consequence.<br>
     * </p>
     * 
     * @param probe
     */
    @Deprecated
    private void handleProbeOffline(Probe probe) {

        // query all need to change probe networks
        List<Network> needChangeProbeNetworks = networkDBService
                .queryAllByProbeId(probe.getProbeId(), null);

        // With no networks tied to the probe, nothing is reassigned and no alarm is raised.
        if (Utils.isEmpty(needChangeProbeNetworks)) {
            return;
        }

        // alarm need to add probe networks
        List<String> needAlarmProbeList = new ArrayList<String>();

        // For each network, a usable primary is preferred, then a usable standby. If neither is
        // usable, the network id is collected for the alarm.
        for (Network needChangeProbeNetwork : needChangeProbeNetworks) {
            // Both probes are looked up on every pass, although at most one of them is used.
            Probe primaryProbe = probeDBService
                    .queryIsOnlineById(needChangeProbeNetwork
                            .getPrimaryProbeId());
            Probe standbyProbe = probeDBService
                    .queryIsOnlineById(needChangeProbeNetwork
                            .getStandbyProbeId());

            // modify status when probe status has changed and push network to
            // probe
            if (probeDBService.checkIsUseable(needChangeProbeNetwork
                    .getPrimaryProbeId())) {
                pushNetwork2Probe(needChangeProbeNetwork, primaryProbe);
            } else if (probeDBService.checkIsUseable(needChangeProbeNetwork
                    .getStandbyProbeId())) {
                pushNetwork2Probe(needChangeProbeNetwork, standbyProbe);
            } else {
                needAlarmProbeList.add(needChangeProbeNetwork.getNetworkId());
            }
        }

        // both primary and standby probe are not useable, handle generate probe
        // alarm
        if (!Utils.isEmpty(needAlarmProbeList)) {
            // All networks left without a usable probe go into a single alarm request keyed by the
            // probe being handled.
            ProbeRelational probeRelational = new ProbeRelational();
            probeRelational.setProbeId(probe.getProbeId());
            probeRelational.setNetworkIds(needAlarmProbeList);

            coreServerAlarmService.generateProbeOfflineAlarms(probeRelational);
        }

    }

    /**
     * delete managed devices in network under ths probe.
     * 
     * @param probe
     *            probe info that under delete devices.
     */
    private void pushRemovedProbeDevices(Probe probe) {

        // Removal requests are sent only to a probe recorded as online. An offline probe returns
        // without querying networks.
        if (!probe.getIsOnline()) {

            return;
        }

        List<Network> networks = networkDBService
                .queryAllByProbeId(probe.getProbeId(), null);

        if (Utils.isEmpty(networks)) {
            return;
        }
        // send delete data request to probe to delete data under network
        for (Network network : networks) {
            // Each network of the probe results in its own removal request, even when the device
            // query finds nothing.
            List<Device> needRemovedDevices = deviceDBService
                    .queryDeviceByNetworkIdUndressed(network.getNetworkId());
            taskSendService.pushRemovedManagedDevs2Probe(needRemovedDevices,
                    network.getNetworkId(), probe.getProbeId());
        }
    }

    @Deprecated
    @Override
    public void updateProbeInNetwork(Network network) {
        // A null network or one without a network id is ignored, so no database lookups happen.
        if (network == null) {
            return;
        }
        if (Utils.isEmpty(network.getNetworkId())) {
            return;
        }

        try {

            // The stored network supplies the old primary and standby. The incoming network
            // supplies the new ones and is the object pushed to probes.
            Network savedNetwork = networkDBService
                    .selectSimpleNetworkById(network.getNetworkId());

            // prepare all of new probes
            String newPrimaryId = (network.getPrimaryProbeId() == null)
                    ? ""
                    : network.getPrimaryProbeId();
            Probe newPrimaryProbe = probeDBService
                    .queryIsOnlineById(newPrimaryId);
            String newStandbyId = (network.getStandbyProbeId() == null)
                    ? ""
                    : network.getStandbyProbeId();
            Probe newStandbyProbe = probeDBService
                    .queryIsOnlineById(newStandbyId);

            // get all of old old probes
            String oldPrimaryId = (savedNetwork.getPrimaryProbeId() == null)
                    ? ""
                    : savedNetwork.getPrimaryProbeId();
            Probe oldPrimaryProbe = probeDBService
                    .queryIsOnlineById(oldPrimaryId);
            String oldStandbyId = (savedNetwork.getStandbyProbeId() == null)
                    ? ""
                    : savedNetwork.getStandbyProbeId();
            Probe oldStandbyProbe = probeDBService
                    .queryIsOnlineById(oldStandbyId);

            // handle when edit probe as primary
            if (!Utils.isEqual(newPrimaryId, oldPrimaryId)
                    && Utils.isEqual(newStandbyId, oldStandbyId)) {

                // new, old primary probe are online
                if (serverMonitorUtil.isUseable(newPrimaryProbe)
                        && serverMonitorUtil.isUseable(oldPrimaryProbe)) {
                    // remove old probe devices and push devices to new probe
                    removeAndPushNetwork(network, oldPrimaryProbe,
                            newPrimaryProbe);
                } else if (!serverMonitorUtil.isUseable(newPrimaryProbe)
                        && serverMonitorUtil.isUseable(oldPrimaryProbe)) {
                    // remove old probe devices
                    pushRemovedDevices(network, oldPrimaryProbe);
                } else if (serverMonitorUtil.isUseable(newPrimaryProbe)
                        && !serverMonitorUtil.isUseable(oldPrimaryProbe)) {
                    // The old primary is unusable. A usable standby holds the data and hands it to
                    // the new primary; otherwise the new primary gets the data directly.
                    if (serverMonitorUtil.isUseable(newStandbyProbe)) {
                        // old probe is offline, remove the
                        // devices and push devices to new probe
                        removeAndPushNetwork(network, newStandbyProbe,
                                newPrimaryProbe);
                    } else {
                        pushNetwork2Probe(network, newPrimaryProbe);
                    }
                }

                return;
            }

            // handle when edit standby probe
            if (Utils.isEqual(newPrimaryId, oldPrimaryId)
                    && !Utils.isEqual(newStandbyId, oldStandbyId)) {

                if (serverMonitorUtil.isUseable(newStandbyProbe)
                        && serverMonitorUtil.isUseable(oldStandbyProbe)) {
                    // change new probe devices and push all to new probe
                    if (!serverMonitorUtil.isUseable(newPrimaryProbe)) {
                        removeAndPushNetwork(network, oldStandbyProbe,
                                newStandbyProbe);
                    }
                } else if (!serverMonitorUtil.isUseable(newStandbyProbe)
                        && serverMonitorUtil.isUseable(oldStandbyProbe)) {
                    // remove old devices
                    if (!serverMonitorUtil.isUseable(newPrimaryProbe)) {
                        pushRemovedDevices(network, oldStandbyProbe);
                    }
                } else if (serverMonitorUtil.isUseable(newStandbyProbe)
                        && !serverMonitorUtil.isUseable(oldStandbyProbe)
                        && !serverMonitorUtil.isUseable(newPrimaryProbe)) {
                    // when old probe is offline, transfer all
                    // devices data to new probe
                    pushNetwork2Probe(network, newStandbyProbe);
                }

                return;
            }

            // change both of them
            // new primary probe is online
            if (serverMonitorUtil.isUseable(newPrimaryProbe)
                    && serverMonitorUtil.isUseable(oldPrimaryProbe)) {
                // change new probe devices and push all to new probe
                removeAndPushNetwork(network, oldPrimaryProbe, newPrimaryProbe);
            } else if (!serverMonitorUtil.isUseable(newPrimaryProbe)
                    && serverMonitorUtil.isUseable(oldPrimaryProbe)) {
                // The new primary cannot take the data, so a usable new standby receives it from
                // the old primary. Otherwise the old primary only has it removed.
                if (serverMonitorUtil.isUseable(newStandbyProbe)) {
                    // push newStandby probe
                    removeAndPushNetwork(network, oldPrimaryProbe, newStandbyProbe);
                } else {
                    // remove old devices
                    pushRemovedDevices(network, oldPrimaryProbe);
                }
            } else if (serverMonitorUtil.isUseable(newPrimaryProbe)
                    && !serverMonitorUtil.isUseable(oldPrimaryProbe)) {
                // The old primary is unusable, so any usable old standby is assumed to hold the
                // data and gives it up to the new primary.
                if (serverMonitorUtil.isUseable(oldStandbyProbe)) {
                    // remove oldStandby probe devices and push newPrimary
                    // probe devices
                    removeAndPushNetwork(network, oldStandbyProbe, newPrimaryProbe);
                } else {
                    // when old probe is offline, transfer all
                    // devices data to newPrimary probe
                    pushNetwork2Probe(network, newPrimaryProbe);
                }
            } else {
                // Only reached when neither primary is usable, so the data moves between the
                // standbys. If both standbys are unusable, nothing is sent.
                if (!serverMonitorUtil.isUseable(newPrimaryProbe)
                        && !serverMonitorUtil.isUseable(oldPrimaryProbe)) {
                    // case two probe are offline
                    if (serverMonitorUtil.isUseable(oldStandbyProbe)
                            && serverMonitorUtil.isUseable(newStandbyProbe)) {
                        // remove old standby and push new standby
                        removeAndPushNetwork(network, oldStandbyProbe, newStandbyProbe);
                    } else if (serverMonitorUtil.isUseable(oldStandbyProbe)
                            && !serverMonitorUtil.isUseable(newStandbyProbe)) {
                        // remove old standby
                        pushRemovedDevices(network, oldStandbyProbe);
                    } else if (!serverMonitorUtil.isUseable(oldStandbyProbe)
                            && serverMonitorUtil.isUseable(newStandbyProbe)) {
                        // only push new standby
                        pushNetwork2Probe(network, newStandbyProbe);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Failed modify Probe in network -{}", e);
        }

    }

    @Override
    public void handleProbeOnline(Probe probe, boolean redirectAck) {
        // check probe isn't online or used to be off line
        try {
            // The decision uses the stored probe's state, while startProbe receives the incoming
            // probe object.
            Probe oldProbe = probeDBService.queryIsOnlineById(probe.getProbeId());
            
            // Data is synced when the stored probe exists and either the caller asks for it with
            // redirectAck or the stored probe is offline or has no online flag. An already online
            // probe without redirectAck only gets the ack.
            if (oldProbe != null && (redirectAck || oldProbe.getIsOnline() == null || !oldProbe.getIsOnline())) {
                // 已禁用的Probe不下发数据
                if (oldProbe.getIsEnable() != null && !oldProbe.getIsEnable()) {
                    // A disabled probe returns here, before the ack below, so it receives no ack
                    // at all.
                    return;
                }
                if (LogPrint.LogSyncData) {
                    logger.info("[{}] Start data synchronization.",
                            oldProbe.getProbeId());
                }

                startProbe(probe);

                if (LogPrint.LogSyncData) {
                    logger.info("[{}] End data synchronization.",
                            oldProbe.getProbeId());
                }
            }
            
            // Response probe for core server
            String responseMsg = "CanUseProbe";
            
            // Every probe that reaches this point gets an ack, including unknown probes. The text
            // is "Standard" when the system version is "standard" and "CanUseProbe" otherwise. If
            // startProbe throws, the ack is skipped.
            if ("standard".equals(this.localCacheConfig.getSysVersion())) {
                responseMsg = "Standard";
            }
            
            serverMonitorUtil.sendCoreServerAck(probe, responseMsg);
        } catch (Exception e) {
            logger.error("probe data sync failed -{}", e);
        }
    }

    /**
     * remove old probe devices and push devices to new probe when edit probe
     * config of network.
     * 
     * @param network
     * @param oldProbe
     * @param newProbe
     */
    private void removeAndPushNetwork(Network network, Probe oldProbe,
            Probe newProbe) {
        // Removal is sent before the push, so the old probe is told to drop the devices before the
        // new probe starts managing them.
        pushRemovedDevices(network, oldProbe);
        pushNetwork2Probe(network, newProbe);
    }

    /**
     * remove probe devices.
     * 
     * @param network
     * @param oldProbe
     */
    private void pushRemovedDevices(Network network, Probe oldProbe) {
        // A null network or probe returns without sending anything. The probe's online state is
        // not checked here.
        if (oldProbe == null || network == null) {
            return;
        }
        List<Device> needMasterRemovedDevs = null;

        // Selects the network's devices with run type "1" and only the listed fields. This is the
        // same filter pushNetworkDevices uses, but the credential fields are left out because
        // removal does not need them.
        needMasterRemovedDevs = deviceDBService.queryByNetworkAndRunType(
                network.getNetworkId(), "1",
                new String[]{"macAddr", "networkId", "networkName", "ipAddr", "siteName", "discoveryStatus",
                        "sysObjectId", "deviceTemId", "interfaceIps"});

        taskSendService.pushRemovedManagedDevs2Probe(needMasterRemovedDevs,
                network.getNetworkId(), oldProbe.getProbeId());
    }

    /**
     * push new probe devices.
     * 
     * @param network
     * @param probe
     */
    private List<Device> pushNetworkDevices(Network network, Probe probe) {
        List<Device> devices = new ArrayList<>();
        // Returns an empty list on null input. When the query finds nothing, it returns whatever
        // the query gave, so callers must check with Utils.isEmpty rather than for null.
        if (probe == null || network == null) {
            return devices;
        }

        // update probe info in network
        network.setProbeId(probe.getProbeId());
        networkDBService.updateNetwork(network);

        List<Device> needMasterAddedDevs = null;
        // Unlike the removal query, this one also fetches credit and wmiCredit, because the
        // devices and WMI credits are sent to the probe.
        needMasterAddedDevs = deviceDBService.queryByNetworkAndRunType(
                network.getNetworkId(), "1",
                new String[]{"macAddr", "networkId", "networkName", "ipAddr", "siteName", "discoveryStatus",
                        "sysObjectId", "deviceTemId", "credit", "interfaceIps", "wmiCredit"});

        if (Utils.isEmpty(needMasterAddedDevs)) {
            if (LogPrint.LogSyncData) {
                logger.info(
                        "[{}] Network {} does not have any data to synchronize to Probe {}",
                        probe.getProbeId(), network.getNetworkName(),
                        probe.getProbeName());
            }
            return needMasterAddedDevs;
        }

        // Push managed devices to probe
        taskSendService.pushManagedDevs2Probe(needMasterAddedDevs,
                network.getNetworkId(), probe.getProbeId());

        // push wmi credit to probe
        taskSendService.pushWmiCredits2Probe(needMasterAddedDevs,
                network.getNetworkId(), probe.getProbeId());
        
        return needMasterAddedDevs;
    }

    public ServerStatusHour getServerStatusOneHour() {
        // Builds a fresh core server row with its own UUID and current usage but does not save it.
        // It needs coreServer to have been set by initCoreServer.
        ServerStatusHour serverStatusOneHour = new ServerStatusHour();
        serverStatusOneHour.setId(UUID.randomUUID().toString());
        serverStatusOneHour.setServerType("CoreServer");
        serverStatusOneHour.setServerId(coreServer.getServerId());
        fillSystemUsage(serverStatusOneHour);
        logger.info(serverStatusOneHour.toString());
        return serverStatusOneHour;
    }

    private void fillSystemUsage(ServerStatusHour serverStatusOneHour) {
        // Catches Throwable, so a native library failure inside Sigar is logged instead of
        // propagated. Fields set before the failure keep their values, and later ones, including
        // createTime, stay unset.
        try {
            // get server usage core info
            Sigar sigar = new Sigar();
            serverStatusOneHour.setCpuUsage(ServerUtil.getCpuUsage(sigar));
            serverStatusOneHour
                    .setMemoryUsage(ServerUtil.getMemoryUsage(sigar));
            serverStatusOneHour.setDiskUsage(ServerUtil.getDiskUsage(sigar));
            // The local host address picks which interface the traffic figures are read from.
            InetAddress addr = InetAddress.getLocalHost();
            serverStatusOneHour.setCurrentRxTraffic(
                    ServerUtil.getRxTraffic(sigar, addr.getHostAddress()));
            serverStatusOneHour.setCurrentTxTraffic(
                    ServerUtil.getTxTraffic(sigar, addr.getHostAddress()));
            Map<String, Long> traffic = ServerUtil.getTraffic(sigar,
                    addr.getHostAddress());
            // The traffic map's rxBytes and txBytes entries go into the speed fields. The Rx and
            // Tx traffic fields above come from separate calls.
            serverStatusOneHour.setCurrentRxSpeed(traffic.get("rxBytes"));
            serverStatusOneHour.setCurrentTxSpeed(traffic.get("txBytes"));
            serverStatusOneHour.setCreateTime(new Date());
        } catch (Throwable e) {
            logger.error("getServerStatusInfo failed -{}", e);
        }

    }

    @Override
    public void monitorServers() {
        // Exceptions are logged and swallowed, so one failed run does not propagate to the
        // scheduler that calls this method.
        try {
            addCoreOneHourAndUpdateCoreInfo();
        } catch (Exception e) {
            logger.error("Monitor servers scheduled task excute failed: {}",
                    Utils.getErrorMsg(e));
        }
    }

    @Override
    public void initCoreServer() {
        final boolean coreServerOnlineTag = true;
        final String status = "online";

        // Check the license
        if (!serverMonitorUtil.isCoreOnlineByLicenseType(false)) {

            // stop the core service when the license does not allow it to run
            int exitCode = 0;
            final String reason = "offline";
            logger.info("XXX---License is {}, CoreServer is shutdown. ---XXX",
                    localCacheConfig.getSysVersion());
            ScriptUtils.callScript("sc stop DV8Core", null, scriptExecutor,
                    false);
            System.exit(exitCode);
            return;
        }

        // The row is found by the configured serverId. A new row takes every configured value. An
        // existing row only has online, status, ip, port and update time refreshed, so its name
        // and location are not changed.
        CoreServer coreServerInDB = coreServerDBService
                .queryCoreServerById(serverId);

        if (null == coreServerInDB) {
            coreServerInDB = new CoreServer();
            coreServerInDB.setServerId(serverId);
            coreServerInDB.setServerName(serverName);
            coreServerInDB.setLocation(serverLocation);
            coreServerInDB.setIp(serverIp);
            coreServerInDB.setPort(serverPort);
            coreServerInDB.setStatus(status);
            coreServerInDB.setIsOnline(coreServerOnlineTag);
            coreServerInDB.setServerType("CoreServer");
            coreServerInDB.setOsName(System.getProperties().getProperty("os.name"));
            coreServerInDB.setUpdateTime(new Date());
            // insert into db
            coreServerDBService.saveCoreServer(coreServerInDB);
            logger.info("Server({})({}) - ONLINE", "CoreServer",
                    coreServerInDB.getIp());
            systemLogDBService.insertSystemLog("CoreServer",
                    "online", coreServerInDB.getIp(),
                    "Server Online");
        } else {
            // The online log and system log entry are written only on a transition from offline or
            // unknown, not on every hourly call.
            if (coreServerInDB.getIsOnline() == null || !coreServerInDB.getIsOnline()) {
                logger.info("Server({})({}) - ONLINE",
                        "CoreServer", coreServerInDB.getIp());
                systemLogDBService.insertSystemLog("CoreServer",
                        "online", coreServerInDB.getIp(),
                        "Server Online");
            }
            coreServerInDB.setIsOnline(coreServerOnlineTag);
            coreServerInDB.setStatus(status);
            coreServerInDB.setIp(serverIp);
            coreServerInDB.setUpdateTime(new Date());
            coreServerInDB.setPort(serverPort);
            // modify in db
            coreServerDBService.modifyBasicInfo(coreServerInDB);
        }
        // Only the first call caches the row. Later calls still refresh the database but leave the
        // cached object untouched.
        if (this.coreServer == null) {
            this.coreServer = coreServerInDB;
        }
    }

    @Override
    public void pushNetwork2Probe(Network network, Probe probe) {
        // Templates and monitors follow only when devices were found. With a null probe or
        // network, pushNetworkDevices returns an empty list and nothing else is sent.
        List<Device> needMasterAddedDevs = pushNetworkDevices(network, probe);
        // push network related things to Probe if have any managed elements
        if (!Utils.isEmpty(needMasterAddedDevs)) {
            // 推送设备模板
            taskSendService.pushTemplates2Probe(needMasterAddedDevs,
                    network.getNetworkId(), probe.getProbeId(), true);
            
            taskSendService.pushRealDeviceMonitors(needMasterAddedDevs, network.getNetworkId(), probe.getProbeId());
        }
    }

    @Override
    public void updateProbeInNetwork(NetworkProbes networkProbes, Task task) {
        // Input that fails check() or names a network that is not in the database is ignored, and
        // the task status is left unchanged.
        if (null == networkProbes || !networkProbes.check()) {
            return;
        }

        String networkId = networkProbes.getNetworkId();
        Network curNetwork = networkDBService.queryNetworkById(networkId);
        if (null == curNetwork) {
            return;
        }

        String originProbeId = networkProbes.getOriginProbeId();
        String targetProbeId = networkProbes.getTargetProbeId();

        try {
            // Both probes are looked up with queryById and used without any usability check. A
            // missing origin or target probe only skips its own step.
            Probe originProbe = probeDBService.queryById(originProbeId);
            if (originProbe != null)
                pushRemovedDevices(curNetwork, originProbe);
            
            Probe targetProbe = probeDBService.queryById(targetProbeId);
            if (targetProbe != null)
                pushNetwork2Probe(curNetwork, targetProbe);

            //更新本地任务状态
            taskDBService.modifyTaskStatus(task.getTaskId(), "2");
        } catch (Exception e) {
            logger.error("Switch probe of network failed {}",
                    Utils.getErrorMsg(e));
        }
    }

    @Override
    public void addProbeNorthJob(Task task) {
        try {
            // Only sets the task status to "8" and saves the whole task. No job is created or
            // queued here.
            task.setTaskStatus("8");
            taskDBService.modifyTaskById(task);
        } catch (Exception e) {
            logger.error("CoreServerServiceImpl meet exception. -{}",
                    Utils.getErrorMsg(e));
        }
    }

    @Override
    public void handleCoreServerScript(Task task) {
        if (task == null) {
            return;
        }

        // get remote script content
        String scriptContent = Utils.jsonStr2Obj(task.getContext(),
                String.class);

        // The job runs on southExecutor but is given scriptExecutor, which it can use for running
        // the script itself.
        ServerScriptExecutionSouthJob serverScriptExecutionSouthJob = new ServerScriptExecutionSouthJob();
        serverScriptExecutionSouthJob.setJob(task);
        serverScriptExecutionSouthJob.setJobContent(scriptContent);
        serverScriptExecutionSouthJob.setScriptThreadPoolTaskExecutor(scriptExecutor);
        serverScriptExecutionSouthJob.setTaskDBService(taskDBService);
        serverScriptExecutionSouthJob
                .setFailureTaskDBService(failureTaskDBService);
        serverScriptExecutionSouthJob
                .setSystemLogDBService(systemLogDBService);
        serverScriptExecutionSouthJob.setServerIp(serverIp);
        southExecutor.submit(serverScriptExecutionSouthJob);
    }

    /**
     * CoreServer have probes without network in DB, clean them
     */
    @Override
    public void cleanInvaildProbe() {
        List<Probe> probes = probeDBService.queryAll();
        if (Utils.isEmpty(probes))
            return;

        for (Probe probe : probes) {
            List<Network> networks = networkDBService
                    .queryAllByPrimaryProbeIdOrStandbyProbeId(
                            probe.getProbeId(), null);
            // A probe is deleted only when no network uses it as primary or standby, its online
            // flag is explicitly false and its source is not "DView7". A probe whose online flag
            // is null is never deleted.
            if (Utils.isEmpty(networks) && probe.getIsOnline() != null && !probe.getIsOnline() && !"DView7".equals(probe.getSource())) {
                // delete invalid probe in System
                probeDBService.deleteProbeById(probe.getProbeId());
            }
        }
    }

    @Override
    public void addProbeOfflineJob(List<String> probeIds, Task task) {
        // An empty probe id list is logged with the task's fields and no job is queued, so task
        // must be non-null.
        if (Utils.isEmpty(probeIds)) {
            logger.error("No probe is include in the job(id:{}, type:{})",
                    task.getTaskId(), task.getTaskType());
            return;
        }
        
        // Unlike the other jobs, this one is taken from the Spring context, so its dependencies
        // are not set here and only the task and probe ids are passed in.
        ProbeOfflineJob job = SpringContextUtil.getBean(ProbeOfflineJob.class);
        job.setJob(task);
        job.setJobContent(probeIds);
        southExecutor.submit(job);
    }

    @Override
    public void refreshCoreServer() {
        // Uses the configured serverId and the current time directly, so it does not depend on
        // initCoreServer having set coreServer.
        coreServerDBService.refreshCoreServer(serverId, new Date());        
    }

}
