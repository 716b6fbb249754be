/*
 * Accepts probe commands through ProbeService and turns most of them into asynchronous jobs. For
 * each such call it builds a new API task object, gives it the injected services it needs, and
 * calls create to get a Future tied to the input and the Task. It then submits the task to one of
 * several named thread pools and returns that Future straight away. The pools separate the work by
 * kind: discovery, monitoring and credits, configuration maintenance, topology, tool detection,
 * immediate actions and upgrade scripts. A few calls run inline instead: clearing the static
 * in-memory caches, dropping maintenance cache entries by file name, and starting a probe upgrade.
 */
package com.drarano.dview8.probe.api.service;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.enums.CacheTypeEnum;
import com.drarano.dview8.common.model.basic.CacheType;
import com.drarano.dview8.common.model.credit.AccountCreditEx;
import com.drarano.dview8.common.model.credit.Credits;
import com.drarano.dview8.common.model.device.BasicDevices;
import com.drarano.dview8.common.model.device.DiscoveryDevices;
import com.drarano.dview8.common.model.device.ManagedDevices;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.FirmwareUpgradeConfig;
import com.drarano.dview8.common.model.maintenance.MaintenanceTool;
import com.drarano.dview8.common.model.mib.QuickComplexConfigWork;
import com.drarano.dview8.common.model.mib.SnmpImmediate;
import com.drarano.dview8.common.model.monitor.RealDeviceMonitors;
import com.drarano.dview8.common.model.monitor.RealTimeMonitorInfo;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.server.CoreServers;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.DeviceTemplates;
import com.drarano.dview8.common.model.template.config.DeviceDataGet;
import com.drarano.dview8.common.model.topology.TopologyInfos;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.task.credit.AddAccountCreditApiTask;
import com.drarano.dview8.probe.api.task.credit.AddCreditApiTask;
import com.drarano.dview8.probe.api.task.credit.RemoveCreditApiTask;
import com.drarano.dview8.probe.api.task.discovery.AddDiscoveryApiTask;
import com.drarano.dview8.probe.api.task.maintenance.AddBatchConfigApiTask;
import com.drarano.dview8.probe.api.task.maintenance.AddBatchConfigBackupApiTask;
import com.drarano.dview8.probe.api.task.maintenance.AddBatchConfigRestoreApiTask;
import com.drarano.dview8.probe.api.task.maintenance.AddBatchFirmwareRebootApiTask;
import com.drarano.dview8.probe.api.task.maintenance.AddBatchFirmwareUpgradeApiTask;
import com.drarano.dview8.probe.api.task.maintenance.AddPingApiTask;
import com.drarano.dview8.probe.api.task.maintenance.AddToolCliApiTask;
import com.drarano.dview8.probe.api.task.monitor.AddDeviceMonitorsModifyApiTask;
import com.drarano.dview8.probe.api.task.monitor.AddMonitorDevicesApiTask;
import com.drarano.dview8.probe.api.task.monitor.RemoveMonitorDevicesApiTask;
import com.drarano.dview8.probe.api.task.probe.ModifyProbePortTask;
import com.drarano.dview8.probe.api.task.probe.UpgradeProbeTask;
import com.drarano.dview8.probe.api.task.realtime.monitor.AddRealTimeMonitorApiTask;
import com.drarano.dview8.probe.api.task.realtime.monitor.ImmediatelyMonitorApiTask;
import com.drarano.dview8.probe.api.task.realtime.monitor.RemoveRealTimeMonitorApiTask;
import com.drarano.dview8.probe.api.task.script.ExecuteActionScriptApiTask;
import com.drarano.dview8.probe.api.task.template.AddDeviceTemplatesApiTaskPro;
import com.drarano.dview8.probe.api.task.tool.DeviceDataGetApiTask;
import com.drarano.dview8.probe.api.task.tool.QuickComplexConfigApiTask;
import com.drarano.dview8.probe.api.task.tool.SnmpToolDetectApiTask;
import com.drarano.dview8.probe.api.task.topology.AddTopoInfoCollectApiTask;
import com.drarano.dview8.probe.base.cache.CreditCache;
import com.drarano.dview8.probe.base.cache.MaintenanceCache;
import com.drarano.dview8.probe.base.cache.MonitorCache;
import com.drarano.dview8.probe.base.cache.TemplateCache;
import com.drarano.dview8.probe.model.monitor.SendCount;
import com.drarano.dview8.probe.model.topology.IpCredit;
import com.drarano.dview8.probe.service.discovery.DiscoveryService;
import com.drarano.dview8.probe.service.maintenance.MaintenanceService;
import com.drarano.dview8.probe.service.maintenance.ToolsService;
import com.drarano.dview8.probe.service.monitor.MonitorService;
import com.drarano.dview8.probe.service.netflow.ProbeNetflowCollectorProvider;
import com.drarano.dview8.probe.service.oneself.ProbeInfoServiceImpl;
import com.drarano.dview8.probe.service.realtime.monitor.ImmediatelyMonitorService;
import com.drarano.dview8.probe.service.realtime.monitor.RealTimeMonitorService;
import com.drarano.dview8.probe.service.script.ProbeActionScriptMgrProvider;
import com.drarano.dview8.probe.service.sflow.ProbeSflowCollectorProvider;
import com.drarano.dview8.probe.service.syslog.ProbeSyslogCollectorProvider;
import com.drarano.dview8.probe.service.tool.ProbeDateGetMgrProvider;
import com.drarano.dview8.probe.service.tool.QuickComplexConfigMgrProvider;
import com.drarano.dview8.probe.service.tool.SnmpToolMgrProvider;
import com.drarano.dview8.probe.service.topology.TopologyService;
import com.drarano.dview8.probe.service.trap.ProbeTrapCollectorProviderPro;
import com.drarano.dview8.probe.utils.ProbeUtils;

import java.util.List;
import java.util.concurrent.Future;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * Holds only injected beans and keeps no per-request state. Every call builds its own task object,
 * so no task instance is shared between concurrent requests.
 */
@Service
public class ProbeApiProvider implements ProbeService {

    private static final Logger log = LoggerFactory.getLogger(ProbeApiProvider.class);

    /**
     * Trap collector given to AddCreditApiTask in addCredit. modifyProbe uses the separately
     * injected trapCollectorrProvider of the same type.
     */
    @Autowired
    private ProbeTrapCollectorProviderPro trapCollector;

    @Autowired
    private ProbeSflowCollectorProvider sflowCollectorrProvider;

    @Autowired
    private ProbeNetflowCollectorProvider netflowCollectorrProvider;

    @Autowired
    private ProbeSyslogCollectorProvider syslogCollectorrProvider;

    /**
     * Passed to ModifyProbePortTask alongside the sflow, netflow and syslog providers, so that
     * task can act on every collector.
     */
    @Autowired
    private ProbeTrapCollectorProviderPro trapCollectorrProvider;

    /**
     * Given to ModifyProbePortTask as its output provider in place of the shared outputProvider.
     */
    @Autowired
    private ProbeInfoServiceImpl probeInfoMgrProvider;

    @Autowired
    private DiscoveryService discoveryService;

    @Autowired
    private MaintenanceService maintenanceService;

    @Autowired
    private ToolsService toolsService;

    @Autowired
    private RealTimeMonitorService realTimeMonitorMgrProvider;

    @Autowired
    private MonitorService monitorService;

    @Autowired
    private SnmpToolMgrProvider snmpToolMgrProvider;

    @Autowired
    private QuickComplexConfigMgrProvider quickComplexConfigMgrProvider;

    @Autowired
    private TopologyService topologyService;

    @Autowired
    private ProbeDateGetMgrProvider deviceDataMgrProvider;

    /**
     * Output sink shared by almost every task. addAccountCreditExs does not receive it, and
     * modifyProbe receives probeInfoMgrProvider instead.
     */
    @Autowired
    private ProbeOutputProvider outputProvider;

    @Autowired
    private ProbeActionScriptMgrProvider actionScriptMgrProvider;

    /**
     * Serves two tasks: AddAccountCreditApiTask in addAccountCreditExs and
     * ImmediatelyMonitorApiTask in handleImmediatelyMonitor.
     */
    @Autowired
    private ImmediatelyMonitorService immediatelyMonitorMgrProvider;

    /**
     * Only AddDeviceTemplatesApiTaskPro in addDeviceTemplates receives this counter.
     */
    @Autowired
    private SendCount sendCount;

    /**
     * Pool for the configuration maintenance jobs: batch config, backup, restore, firmware
     * upgrade, reboot, CLI and ping.
     */
    @Resource(name = "config-task")
    private ThreadPoolTaskExecutor configThreadTaskExecutor;

    /**
     * Pool used only by addDiscovery.
     */
    @Resource(name = "dis-dev-task")
    private ThreadPoolTaskExecutor discoveryThreadTaskExecutor;

    /**
     * Pool for action scripts and immediate monitor requests.
     */
    @Resource(name = "immediate-task")
    private ThreadPoolTaskExecutor immediateThreadTaskExecutor;

    /**
     * Pool used only by addTopoInfoCollect.
     */
    @Resource(name = "dis-topo-task")
    private ThreadPoolTaskExecutor topoThreadTaskExecutor;

    /**
     * Pool shared by the managed device, template, device monitor, credit, account credit and
     * real-time monitor tasks. Long jobs of one kind can therefore delay the others.
     */
    @Resource(name = "monitor-task")
    private ThreadPoolTaskExecutor monitorThreadTaskExecutor;

    /**
     * Pool for SNMP detection, device data reads, quick complex configuration and probe port
     * changes.
     */
    @Resource(name = "tool_detect_task")
    private ThreadPoolTaskExecutor toolDetectThreadTaskExecutor;

    @Resource(name = "dis-pool-t")
    private ThreadPoolTaskExecutor discoveryThPoolTaskExecutor;

    /**
     * Pool passed into UpgradeProbeTask; it is never submitted to directly here.
     */
    @Resource(name = "script-pool")
    private ThreadPoolTaskExecutor scriptThPoolTaskExecutor;

    @Override
    public Future<Result<DiscoveryDevices>> addDiscovery(DiscoveryInput input, Task inputTask) {
        // Each task is created per call and wired through setters before create is called, so it
        // holds all its collaborators before any pool thread can run it.
        final AddDiscoveryApiTask task = new AddDiscoveryApiTask();
        task.setDiscoveryService(discoveryService);
        task.setOutputProvider(outputProvider);
        // create is called before submit, so the Future exists and is tied to this input and Task
        // before execution starts. The third argument is null for calls that do not compute a log
        // flag.
        Future<Result<DiscoveryDevices>> future = task.create(input, inputTask, null);
        // The submit result is discarded; callers wait on the Future returned by create instead.
        discoveryThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public Future<Result<Void>> addManagedDevices(ManagedDevices input, Task inputTask) {
        final AddMonitorDevicesApiTask task = new AddMonitorDevicesApiTask();
        task.setMonitorService(monitorService);
        task.setOutputProvider(outputProvider);
        Future<Result<Void>> future = task.create(input, inputTask, null);
        monitorThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public Future<Result<Void>> removeManagedDevices(BasicDevices input, Task inputTask) {
        // Only the output provider is supplied here, unlike the add path, which also receives
        // monitorService.
        final RemoveMonitorDevicesApiTask task = new RemoveMonitorDevicesApiTask();
        task.setOutputProvider(outputProvider);
        Future<Result<Void>> future = task.create(input, inputTask, null);
        monitorThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public Future<Result<Void>> addDeviceTemplates(DeviceTemplates input,
                                                   Task inputTask) {
        final AddDeviceTemplatesApiTaskPro task = new AddDeviceTemplatesApiTaskPro();
        task.setOutputProvider(outputProvider);
        // This is the only task that is given the SendCount bean.
        task.setSendCount(sendCount);
        Future<Result<Void>> future = task.create(input, inputTask, null);
        monitorThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public Future<Result<Void>> addDeviceMonitors(RealDeviceMonitors input,
                                                  Task inputTask) {
        final AddDeviceMonitorsModifyApiTask task = new AddDeviceMonitorsModifyApiTask();
        task.setMonitorService(monitorService);
        task.setOutputProvider(outputProvider);
        Future<Result<Void>> future = task.create(input, inputTask, null);
        monitorThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public Future<Result<Void>> addCredit(Credits input, Task inputTask) {
        final AddCreditApiTask task = new AddCreditApiTask();
        task.setOutputProvider(outputProvider);
        // The credit task receives the trap collector along with the output sink.
        task.setTrapCollector(trapCollector);
        Future<Result<Void>> future = task.create(input, inputTask, null);
        monitorThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public Future<Result<Void>> addAccountCreditExs(List<AccountCreditEx> input, Task inputTask) {
        final AddAccountCreditApiTask task = new AddAccountCreditApiTask();
        // Receives the immediate monitor service but no output provider, unlike the other credit
        // tasks.
        task.setImmediatelyMonitorService(immediatelyMonitorMgrProvider);
        Future<Result<Void>> future = task.create(input, inputTask, null);
        monitorThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public Future<Result<Void>> removeCredit(Credits input, Task inputTask) {
        final RemoveCreditApiTask task = new RemoveCreditApiTask();
        task.setOutputProvider(outputProvider);
        Future<Result<Void>> future = task.create(input, inputTask, null);
        monitorThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public Future<Result<Void>> addRealTimeMonitor(RealTimeMonitorInfo input, Task inputTask) {
        final AddRealTimeMonitorApiTask task = new AddRealTimeMonitorApiTask();
        task.setRealTimeMonitorMgrProvider(realTimeMonitorMgrProvider);
        task.setOutputProvider(outputProvider);
        Future<Result<Void>> future = task.create(input, inputTask, null);
        monitorThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public Future<Result<Void>> removeRealTimeMonitor(RealTimeMonitorInfo input, Task inputTask) {
        final RemoveRealTimeMonitorApiTask task = new RemoveRealTimeMonitorApiTask();
        task.setRealTimeMonitorMgrProvider(realTimeMonitorMgrProvider);
        task.setOutputProvider(outputProvider);
        Future<Result<Void>> future = task.create(input, inputTask, null);
        monitorThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public Future<Result<TopologyInfos>> addTopoInfoCollect(DiscoveryInput input, List<IpCredit> ips, Task inputTask) {
        final AddTopoInfoCollectApiTask task = new AddTopoInfoCollectApiTask();
        // The IP and credit list is set on the task separately, before create, because create
        // takes only the DiscoveryInput and the Task.
        task.setIpList(ips);
        task.setOutputProvider(outputProvider);
        task.setTopologyService(topologyService);
        Future<Result<TopologyInfos>> future = task.create(input, inputTask, null);
        topoThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public Future<Result<Void>> addBatchConfig(BatchConfig input, Task inputTask) {
        final AddBatchConfigApiTask task = new AddBatchConfigApiTask();
        task.setMaintenanceService(maintenanceService);
        task.setOutputProvider(outputProvider);
        // The third argument to create is the log flag computed from the input's text form, unlike
        // the null passed by the monitor and discovery calls.
        Future<Result<Void>> future = task.create(input, inputTask, isShowBatchCofigLog(input));
        configThreadTaskExecutor.submit(task);
        return future;
    }

    /**
     * Chooses the Boolean flag passed to the config tasks by scanning input.toString(). It returns
     * true when the input is null, or when the text is non-empty and either lacks "fileLength=" or
     * contains "fileLength=-1". For example, text holding "fileLength=2048" gives false,
     * "fileLength=-1" gives true, and text with no fileLength marker gives true. When
     * Utils.isEmpty reports the text as empty, the result is false.
     */
    private Boolean isShowBatchCofigLog(Object input) {

        Boolean showLog = false;
        if (input == null
                || (!Utils.isEmpty(input.toString()) && (!input.toString()
                .contains("fileLength=") || input.toString()
                .contains("fileLength=-1")))) {
            showLog = true;
        }
        return showLog;
    }

    @Override
    public Future<Result<Void>> addBatchConfigBackup(BatchConfig input, Task inputTask) {
        final AddBatchConfigBackupApiTask task = new AddBatchConfigBackupApiTask();
        task.setMaintenanceService(maintenanceService);
        task.setOutputProvider(outputProvider);
        Future<Result<Void>> future = task.create(input, inputTask, isShowBatchCofigLog(input));
        configThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public Future<Result<Void>> addBatchConfigRestore(BatchConfig input, Task inputTask) {
        final AddBatchConfigRestoreApiTask task = new AddBatchConfigRestoreApiTask();
        task.setOutputProvider(outputProvider);
        task.setMaintenanceService(maintenanceService);
        Future<Result<Void>> future = task.create(input, inputTask, isShowBatchCofigLog(input));
        configThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public Future<Result<Void>> addBatchFirmwareUpgrade(FirmwareUpgradeConfig input, Task inputTask) {
        final AddBatchFirmwareUpgradeApiTask task = new AddBatchFirmwareUpgradeApiTask();
        task.setMaintenanceService(maintenanceService);
        task.setOutputProvider(outputProvider);
        Future<Result<Void>> future = task.create(input, inputTask, isShowBatchCofigLog(input));
        configThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public Future<Result<Void>> addFirmwareReboot(BatchConfig input, Task inputTask) {
        final AddBatchFirmwareRebootApiTask task = new AddBatchFirmwareRebootApiTask();
        task.setMaintenanceService(maintenanceService);
        task.setOutputProvider(outputProvider);
        Future<Result<Void>> future = task.create(input, inputTask, isShowBatchCofigLog(input));
        configThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public Future<Result<Void>> executeCli(MaintenanceTool input, Task inputTask) {
        final AddToolCliApiTask task = new AddToolCliApiTask();
        task.setToolsService(toolsService);
        task.setOutputProvider(outputProvider);
        // The CLI tool computes the log flag from its MaintenanceTool input, while executePing
        // below passes null.
        Future<Result<Void>> future = task.create(input, inputTask, isShowBatchCofigLog(input));
        configThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public Future<Result<Void>> executePing(MaintenanceTool input, Task inputTask) {
        final AddPingApiTask task = new AddPingApiTask();
        task.setToolsService(toolsService);
        task.setOutputProvider(outputProvider);
        // Ping shares the config pool but passes no log flag.
        Future<Result<Void>> future = task.create(input, inputTask, null);
        configThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public void updateCoreserverInfo(CoreServers input) {
        //更新探针内服务端信息
        //不需要更新
    }

    @Override
    public Future<Result<SnmpImmediate>> snmpToolDetect(SnmpImmediate input, Task inputTask) {
        // SNMP detection returns a Future of the SnmpImmediate result type and runs on the
        // tool-detect pool.
        final SnmpToolDetectApiTask task = new SnmpToolDetectApiTask();
        task.setToolMgrProvider(snmpToolMgrProvider);
        task.setOutputProvider(outputProvider);
        Future<Result<SnmpImmediate>> future = task.create(input, inputTask, null);
        toolDetectThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public void clearProbeData() {
        //清理内存中的数据
        try {
            // The caches are cleared one after another on the caller's thread. If one call throws,
            // the caches after it keep their data, and the error is only logged.
            CreditCache.clear();
            MonitorCache.clear();
            TemplateCache.clear();
        } catch (Exception e) {
            // The exception is logged and not rethrown, so the caller always sees a normal return.
            log.error("clear probe data error, e: {}", e);
        }
    }

    @Override
    public Future<Result<DeviceDataGet>> getDeviceData(DeviceDataGet input, Task inputTask) {
        final DeviceDataGetApiTask task = new DeviceDataGetApiTask();
        task.setDeviceDataMgrProvider(deviceDataMgrProvider);
        task.setOutputProvider(outputProvider);
        Future<Result<DeviceDataGet>> future = task.create(input, inputTask, null);
        toolDetectThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public Future<Result<QuickComplexConfigWork>> doQuickComplexConfig(QuickComplexConfigWork input,
                                                                       Task inputTask) {
        final QuickComplexConfigApiTask task = new QuickComplexConfigApiTask();
        task.setQuickComplexConfigMgrProvider(quickComplexConfigMgrProvider);
        task.setOutputProvider(outputProvider);
        Future<Result<QuickComplexConfigWork>> future = task.create(input, inputTask, null);
        toolDetectThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public Future<Result<String>> executeActionScript(String input, Task inputTask) {
        final ExecuteActionScriptApiTask task = new ExecuteActionScriptApiTask();
        task.setActionScriptMgrProvider(actionScriptMgrProvider);
        task.setOutputProvider(outputProvider);
        Future<Result<String>> future = task.create(input, inputTask, null);
        immediateThreadTaskExecutor.submit(task);
        return future;
    }

    @Override
    public Future<Result<Void>> handleImmediatelyMonitor(String input, Task inputTask) {
        final ImmediatelyMonitorApiTask task = new ImmediatelyMonitorApiTask();
        task.setMgrProvider(immediatelyMonitorMgrProvider);
        task.setOutputProvider(outputProvider);
        Future<Result<Void>> future = task.create(input, inputTask, null);
        immediateThreadTaskExecutor.submit(task);
        return future;
    }

    /**
     * 清理探针缓存
     * 1.配置下发备份
     * 2.配置下发回滚
     * 3.固件升级
     */
    @Override
    public void clearCache(CacheType input) {
        // The same cache type applies to every id in the request.
        CacheTypeEnum type = input.getType();

        // Each id is cleared on its own, in list order, and an empty list does nothing.
        List<String> ids = input.getIds();
        for (String id : ids) {
            clearDeviceCaches(id, type);
        }

    }

    @Override
    public Future<Result<Void>> modifyProbe(Probe input, Task inputTask) {
        // Only this task receives the four collector providers, which lets one request reach the
        // trap, sflow, netflow and syslog collectors.
        final ModifyProbePortTask task = new ModifyProbePortTask();
        task.setNetflowCollectorrProvider(netflowCollectorrProvider);
        task.setTrapCollectorrProvider(trapCollectorrProvider);
        task.setSflowCollectorrProvider(sflowCollectorrProvider);
        task.setSyslogCollectorrProvider(syslogCollectorrProvider);
        task.setOutputProvider(probeInfoMgrProvider);
        Future<Result<Void>> future = task.create(input, inputTask, null);
        // The port change runs on the tool-detect pool, not the monitor pool.
        toolDetectThreadTaskExecutor.submit(task);
        return future;
    }

    /**
     * Removes maintenance cache entries for one file-name id and, for some entries, the matching
     * key in MonitorCache's ip-to-device map. BACKUP and RESTORE treat ids containing "_" followed
     * by either simulator prefix specially and return early for them. FIRMWARE_UPGRADE has no
     * simulator check, and any other type does nothing.
     */
    private void clearDeviceCaches(String id, CacheTypeEnum type) {
        // Both prefixes are read on every call, even when the type needs neither.
        String simulatorIpPrefix = ProbeUtils.getSimulatorIpPrefix();
        String simulator2IpPrefix = ProbeUtils.getSimulator2IpPrefix();

        if (CacheTypeEnum.BACKUP.equals(type)) {
            //模拟器地址, 清理缓存
            if (id.contains("_" + simulatorIpPrefix) || id.contains("_" + simulator2IpPrefix)) {
                // For simulator backups the entry is fetched and removed in one call. The returned
                // list is then read to find the map key to drop.
                List<String> caches = MaintenanceCache.getAndRemoveBackupCacheByFileName(id);
                if (Utils.isEmpty(caches)) {
                    return;
                }
                // The list is copied to an array only to check its size and read its first
                // element.
                String[] temp = caches.toArray(new String[caches.size()]);
                // Only a backup entry of exactly six elements drops its first element from the
                // ip-to-device map. A five-element entry, for example, leaves the map untouched,
                // although the backup entry itself is already gone.
                if (temp.length == 6) {
                    String configTaskId = temp[0];
                    MonitorCache.getIp2DeviceIdMap().remove(configTaskId);
                }
                // Returns early so the simulator path does not also run the plain removal below.
                return;

            }
            //删除指定的数据
            MaintenanceCache.removeBackupCacheByFileName(id);

        } else if (CacheTypeEnum.RESTORE.equals(type)) {
            //模拟器地址, 清理缓存
            if (id.contains("_" + simulatorIpPrefix) || id.contains("_" + simulator2IpPrefix)) {
                // The restore path uses a get call here, not the get-and-remove call used for
                // backups.
                List<String> caches = MaintenanceCache.getRestoreConfigCacheByFileName(id);
                if (Utils.isEmpty(caches)) {
                    return;
                }
                String[] temp = caches.toArray(new String[caches.size()]);
                // Restore entries use a size of four, not six. For example, with four elements,
                // temp[0] is removed as a map key.
                if (temp.length == 4) {
                    String configTaskId = temp[0];
                    MonitorCache.getIp2DeviceIdMap().remove(configTaskId);
                }
                return;

            }
            //删除指定的数据
            MaintenanceCache.removeRestoreConfigCacheByFileName(id);
        }else if(CacheTypeEnum.FIRMWARE_UPGRADE.equals(type)){
            // Firmware upgrade entries are looked up for every id with no prefix check, and
            // nothing here removes the entry itself.
            List<String> caches = MaintenanceCache.getFirmwareUpgardeCacheByFileName(id);
            if (Utils.isEmpty(caches)) {
                return;
            }
            String[] temp = caches.toArray(new String[caches.size()]);
            // As with restore, only a four-element entry drops its first element from the
            // ip-to-device map.
            if (temp.length == 4) {
                String configTaskId = temp[0];
                MonitorCache.getIp2DeviceIdMap().remove(configTaskId);
            }
        }
    }

    @Override
    public void upgradeProbe(Task input) {
        // Runs on the caller's thread and hands the script pool to the upgrade task, which decides
        // what to run there.
        UpgradeProbeTask upgradProbeTask = new UpgradeProbeTask();
        try {
            upgradProbeTask.upgradeProbe(input, scriptThPoolTaskExecutor);
        } catch (Exception e) {
            // Failures are reduced to Utils.getErrorMsg text and logged. The method returns
            // normally whether or not the upgrade started.
            log.error("updateProbe error, e: {}", Utils.getErrorMsg(e));
        }
    }


}
