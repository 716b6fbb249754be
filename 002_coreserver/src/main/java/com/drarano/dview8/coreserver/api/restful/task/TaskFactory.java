/*
 * Routes tasks sent down from the web server to core-server services, choosing the handler by the
 * task's type string in one switch. Most handlers follow the same path: return early on a null
 * task, deserialize the task's JSON context into a model with Utils, and pass that model together
 * with the original task to a service's north-job method. A few handlers work on the task directly
 * instead, by writing a new status through TaskDBService or by forwarding the raw task to
 * ServerService. The injected serverId decides whether a heartbeat or shutdown task is meant for
 * this server. A shutdown task for this server ends the JVM.
 */
package com.drarano.dview8.coreserver.api.restful.task;

import com.drarano.dview8.common.model.basic.CacheType;
import com.drarano.dview8.common.model.credit.AccountCreditEx;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.credit.Credits;
import com.drarano.dview8.common.model.credit.ToolCommand;
import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.device.BasicDevices;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.FirmwareUpgradeConfig;
import com.drarano.dview8.common.model.mib.QuickComplexConfigWork;
import com.drarano.dview8.common.model.mib.SnmpImmediate;
import com.drarano.dview8.common.model.monitor.RealDeviceMonitors;
import com.drarano.dview8.common.model.monitor.RealTimeMonitorInfo;
import com.drarano.dview8.common.model.network.NetworkProbes;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplates;
import com.drarano.dview8.common.model.template.config.DeviceDataGet;
import com.drarano.dview8.common.utils.ScriptUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.config.LocalCacheConfig;
import com.drarano.dview8.coreserver.service.command.CoreServerCommandService;
import com.drarano.dview8.coreserver.service.device.CoreServerDeviceService;
import com.drarano.dview8.coreserver.service.discovery.CoreServerDiscoveryService;
import com.drarano.dview8.coreserver.service.license.CoreServerLicenseService;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerBatchConfigService;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerConfigManagementService;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerFirmwareUpgradeService;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerMaintenanceToolService;
import com.drarano.dview8.coreserver.service.monitor.CoreServerMonitorService;
import com.drarano.dview8.coreserver.service.server.ServerService;
import com.drarano.dview8.coreserver.service.settings.credit.CoreServerCreditService;
import com.drarano.dview8.coreserver.service.template.CoreServerTemplateService;
import com.drarano.dview8.coreserver.service.topology.CoreServerTopologyService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

/**
 * Spring component whose only mutable-looking state is its injected collaborators and
 * configuration, so one instance can serve every incoming task.
 */
@Component
public final class TaskFactory {
    private static final Logger log = LoggerFactory.getLogger(TaskFactory.class);

    @Value(value = "${server.serverId:127.0.0.1}")
    private String serverId;

    @Autowired
    private CoreServerCommandService coreServerCommandService;
    @Autowired
    private CoreServerDeviceService coreServerDeviceServcie;
    @Autowired
    private CoreServerDiscoveryService coreServerDiscoveryService;
    @Autowired
    private CoreServerTopologyService coreServerTopologyService;
    @Autowired
    private CoreServerCreditService coreServerCreditService;
    @Autowired
    private CoreServerTemplateService coreServerTemplateService;
    @Autowired
    private CoreServerMonitorService coreServerMonitorService;
    @Autowired
    private ServerService serverService;
    @Autowired
    private CoreServerBatchConfigService coreServerBatchConfigService;
    @Autowired
    private CoreServerConfigManagementService coreServerConfigMgrService;
    @Autowired
    private CoreServerFirmwareUpgradeService coreServerFirmwareUpgradeService;
    @Autowired
    private CoreServerMaintenanceToolService maintenanceToolService;
    @Autowired
    private CoreServerLicenseService coreServerLicenseService;
    @Autowired
    private TaskDBService taskDBService;
    /**
     * Used only to read the system version for the shutdown log line.
     */
    @Resource
    private LocalCacheConfig localCache;
    /**
     * Executor handed to ScriptUtils.callScript when the shutdown script is run.
     */
    @Resource(name = "cs_script")
    private ThreadPoolTaskExecutor scriptPoolTaskExecutor;

    /**
     * Dispatches one task by its type and returns result, which no branch assigns, so the return
     * value is null whenever the method returns. The task must be non-null because getTaskType is
     * called before any check, and a null type makes the string switch throw NullPointerException.
     * Exceptions thrown by handlers propagate to the caller.
     */
    public Object handleTask(Task task) throws Exception {
        String taskType = task.getTaskType();
        // The full task is serialized to JSON only when the LogWebServer flag is on, which avoids
        // that cost otherwise.
        if (LogPrint.LogWebServer) {
            log.info("[ReceiveWeb @ {}] {}", taskType, Utils.obj2JsonStr(task));
        }
        Object result = null;
        // Several types share one handler through stacked case labels; each handler receives the
        // whole task, so the original type is still available downstream.
        switch (taskType) {
            case "add-discovery":
                // 1. 增加网络发现任务
                this.addDiscovery(task);
                break;
            case "add-topology-info":
                // 2. 增加设备拓扑
                this.addTopology(task);
                break;
            case "add-managed-devices":
                // 3. 增加设备
                this.addManagedDevices(task);
                break;
            case "remove-managed-devices":
                this.removeManagedDevices(task);
                break;
            case "remove-devices":
                // 4. 删除设备
                this.removeDevices(task);
                break;
            case "add-device-templates":
                // 5. 增加设备模板
                this.addDevcieTemplates(task);
                break;
            case "tool-detect":
                // 6. 向设备下发命令
                this.sendCommand(task);
                break;
            case "snmp-operation":
                // 7. 向设备下发SNMP操作
                this.sendSnmpCommand(task);
                break;
            case "quick-config_complex":
                this.sendQuickComplexConfig(task);
                break;
            case "device_data_get":
                this.sendDeviceDataCommand(task);
                break;
            case "add-account-credit":
                // 9. 增加账户凭据
                this.addAccountCredit(task);
                break;
            case "add-credit":
                // 10-1. 增加凭据
                this.addCredit(task);
                break;
            case "update-credit":
                // 10-2. 更新凭据
                this.updateCredit(task);
                break;
            case "remove-credit":
                // 10-3. 删除凭据
                this.removeCredit(task);
                break;
            case "add-real-device-monitors":
                // 11-1. 增加实时监控
                this.addRealDeviceMonitors(task);
                break;
            case "remove-real-device-monitors":
                // 11-2. 删除实时监控
                this.removeRealDeviceMonitors(task);
                break;
            case "update-real-device-monitors":
                // 11-3. 更新实时监控
                this.updateRealDeviceMonitors(task);
                break;
            case "update-core-server-caches":
                this.updateCSCaches(task);
                break;
            // Adding and removing a real-time monitor go to the same method, which always calls
            // addRealTimeMonitorNorthJob; the task type carried on the task is the only thing that
            // tells the two apart.
            case "add-real-time-monitor":
            case "remove-real-time-monitor":
                // 12. webServer 下发实时监控
                this.addRealTimeMonitors(task);
                break;
            case "disable-probe":
                // 14-1. 停止Probe
                this.disableProbe(task);
                break;
            case "modify-probe":
                // 14-2. 更新Probe
                this.modifyProbe(task);
                break;
            case "update-network-probes":
                // 14-3. 增删改Probe信息
                this.updateNetworkProbes(task);
                break;
            // Advanced config, quick config, device status updates and action CLI tasks all parse
            // their context as a BatchConfig and become batch-config jobs.
            case "add-advanced-config":
            case "add-quick-config":
            case "update-device-status":
            case "add-action-cli":
                // 15-1. 配置管理 批量配置
                this.addBatchConfig(task);
                break;
            // A plain backup and a restore-check backup share one backup job path.
            case "add-config-backup":
            case "add-restore-check-backup":
                // 15-2. 配置管理 备份 (添加配置备份任务)
                this.addConfigBackup(task);
                break;
            case "add-config-restore":
                // 15-3. 配置管理 恢复
                this.addConfigRestore(task);
                break;
            case "add-firmware-upgrade":
                // 15-4. 增加固件升级
                this.addFirmwareUpgrade(task);
                break;
            case "add-firmware-reboot":
                // 15-5. 增加固件升级重启
                this.addFirmwareReboot(task);
                break;
            // Both execute-ping and tool-cli hand the unparsed task to addPingNorthJob; any
            // context parsing happens in the maintenance tool service.
            case "execute-ping":
                // 16-1. 执行ping
                this.maintenanceToolService.addPingNorthJob(task);
                break;
            case "tool-cli":
                // 16-2. 工具cli
                this.maintenanceToolService.addPingNorthJob(task);
                break;
            // Adding and removing an invalid license network use the same addNorthJob call with
            // the raw task.
            case "add_license_network_Invalid":
                // 17-1 更新licese 增加
                this.coreServerLicenseService.addNorthJob(task);
                break;
            case "remove_license_network_Invalid":
                // 17-2. 更新licese 删除
                this.coreServerLicenseService.addNorthJob(task);
                break;
            // Probe heartbeats and core-server address changes both become probe north jobs on
            // ServerService.
            case "probe_heart":
            case "modify_coreserver_address":
                // 18. 更新probe 心跳
                this.serverService.addProbeNorthJob(task);
                break;
            case "probe-offline":
                // 18-1. probe 离线操作
                this.handleProbeOffline(task);
                break;
            case "core_heart":
                // 19-1. 更新coreserver 心跳
                this.handleCoreServerHeart(task);
                break;
            case "device-info-monitor":
            case "immediately_device_monitor":
                // 20. 立即执行实时监控
                this.handleRealtimeMonitor(task);
                break;
            case "coreservice_action_script":
                // 21. 执行CoreServer脚本
                this.handleCoreserverActionScript(task);
                break;
            case "add-forward-traps":
            case "remove-forward-traps":
                // 22. 转发设备的陷阱
                this.handleForwardTrap(task);
                break;
            // Shutdown applies only when this server's id exactly equals the task's businessId; a
            // null serverId or any mismatch just ends this case, leaving the process running.
            case "shutdown_coreserver":
                // 23. 收到激活成功的消息，关闭Coreserver
                if (serverId == null || !serverId.equals(task.getBusinessId())) {
                    // 非本Server
                    break;
                }
                log.info("[HandleTask from WebServer] XXX---Active System. License is {}, CoreServer is shutdown. ---XXX", localCache.getSysVersion());
                // Runs the service stop command through the script pool with a null second
                // argument and false as the last flag, before the JVM is terminated.
                ScriptUtils.callScript("sc stop DV8Core", null, scriptPoolTaskExecutor,
                    false);
                // Terminates the JVM with status 0, so the break below is never reached at runtime
                // and no result is returned to the caller.
                System.exit(0);
                break;
            // Unknown task types are logged with their full JSON and otherwise ignored, and the
            // method still returns null.
            default:
                log.info("[ReceiveWeb.discarded @ {}] {}", taskType, Utils.obj2JsonStr(task));
                break;
        }
        return result;
    }

    /**
     * Parses the context as a JSON array of AccountCreditEx and passes the list on without an
     * emptiness check, so empty or unparsed input still reaches the credit service.
     */
    private void addAccountCredit(Task task) {
        if (task == null) {
            return;
        }
        List<AccountCreditEx> input = Utils.jsonStr2List(task.getContext(), AccountCreditEx.class);
        coreServerCreditService.addAccountCreditNorthJob(input, task);
    }

    /**
     * Does no forwarding work here; it only records the task as status "8" with the current time.
     * The taskId check is needed because modifyTaskById locates the row by that id.
     */
    private void handleForwardTrap(Task task) {
        if (task == null || Utils.isEmpty(task.getTaskId())) {
            // 任务信息错误
            return;
        }
        // 更新任务状态
        task.setTaskStatus("8");
        task.setUpdateTime(new Date());
        taskDBService.modifyTaskById(task);
    }

    /**
     * Updates only heartbeats addressed to this server, matched without regard to case: with
     * serverId "core-A", a businessId of "CORE-A" is accepted while "core-B" is ignored. An empty
     * serverId ignores every heartbeat. An accepted heartbeat is stored as status "2" with the
     * current time.
     */
    private void handleCoreServerHeart(Task task) {
        if (task == null) {
            return;
        }
        if (Utils.isEmpty(serverId) || !serverId.equalsIgnoreCase(task.getBusinessId())) {
            // 非本Server的心跳
            return;
        }
        // 更新任务状态
        task.setTaskStatus("2");
        task.setUpdateTime(new Date());
        taskDBService.modifyTaskById(task);
    }

    /**
     * A firmware reboot reads its context as a BatchConfig, not as the FirmwareUpgradeConfig used
     * by addFirmwareUpgrade.
     */
    private void addFirmwareReboot(Task task) throws Exception {
        if (task == null) {
            return;
        }
        BatchConfig input = Utils.jsonStr2Obj(task.getContext(), BatchConfig.class);
        coreServerFirmwareUpgradeService.addFirmwareRebootNorthJob(input, task);
    }

    /**
     * Parses the discovery parameters and queues them as a discovery job; a null parse result is
     * passed through unchanged.
     */
    private void addDiscovery(Task task) throws Exception {
        if (task == null) {
            return;
        }
        String contextJson = task.getContext();
        DiscoveryInput input = Utils.jsonStr2Obj(contextJson,
            DiscoveryInput.class);
        // 向北抛出的Job
        coreServerDiscoveryService.addDiscoveryNorthJob(input, task);
    }

    /**
     * Topology requests reuse the DiscoveryInput model, so the context has the same JSON shape as
     * a discovery task.
     */
    private void addTopology(Task task) throws Exception {
        if (task == null) {
            return;
        }
        DiscoveryInput input = Utils.jsonStr2Obj(task.getContext(),
            DiscoveryInput.class);
        coreServerTopologyService.addTopologyNorthJob(input, task);
    }

    /**
     * The context is a JSON array of device id strings, such as ["d1","d2"]. A null or empty array
     * ends the task here without creating any removal job.
     */
    private void removeDevices(Task task) throws Exception {
        if (task == null) {
            return;
        }
        List<String> input = Utils.jsonStr2List(task.getContext(), String.class);
        if (input == null || Utils.isEmpty(input)) {
            return;
        }
        // 向北抛出的Job
        coreServerDeviceServcie.addRemoveDeviceNorthJob(input, task);
    }

    /**
     * Copies the parsed devices into a new ArrayList, so the service gets its own list rather than
     * the one held by the BasicDevices object. A missing or empty device list skips the job
     * entirely.
     */
    private void addManagedDevices(Task task) throws Exception {
        if (task == null) {
            return;
        }
        BasicDevices input = Utils.jsonStr2Obj(task.getContext(),
            BasicDevices.class);
        if (input == null || Utils.isEmpty(input.getDevices())) {
            return;
        }
        List<BasicDevice> devices = new ArrayList<>();
        devices.addAll(input.getDevices());
        // 向北抛出的Job
        coreServerDeviceServcie.addManagedDeviceNorthJob(devices, task);
    }

    /**
     * Mirrors addManagedDevices: the same BasicDevices input and emptiness guard, but it calls the
     * removal job.
     */
    private void removeManagedDevices(Task task) throws Exception {
        if (task == null) {
            return;
        }
        BasicDevices input = Utils.jsonStr2Obj(task.getContext(),
            BasicDevices.class);
        if (input == null || Utils.isEmpty(input.getDevices())) {
            return;
        }
        List<BasicDevice> devices = new ArrayList<>();
        devices.addAll(input.getDevices());
        // 向北抛出的Job
        coreServerDeviceServcie.removeManagedDeviceNorthJob(devices, task);
    }

    /**
     * Skips the job when the context yields no template domains; otherwise it queues a copied list
     * of the templates.
     */
    private void addDevcieTemplates(Task task) throws Exception {
        if (task == null) {
            return;
        }
        DeviceTemplates input = Utils.jsonStr2Obj(task.getContext(),
            DeviceTemplates.class);
        if (input == null || Utils.isEmpty(input.getDeviceTemplateDomains())) {
            return;
        }
        List<DeviceTemplate> templates = new ArrayList<>();
        templates.addAll(input.getDeviceTemplateDomains());
        // 向北抛出的Job
        coreServerTemplateService.addDeviceTemplateNorthJob(templates, task);
    }

    /**
     * Parses the context as a ToolCommand and queues it as a command job without validating it
     * here.
     */
    private void sendCommand(Task task) throws Exception {
        if (task == null) {
            return;
        }
        ToolCommand input = Utils.jsonStr2Obj(task.getContext(),
            ToolCommand.class);
        // 向北抛出的Job
        coreServerCommandService.sendCommandNorthJob(input, task);
    }

    /**
     * An SNMP operation is parsed as a SnmpImmediate and sent through its own job method on the
     * command service.
     */
    private void sendSnmpCommand(Task task) throws Exception {
        if (task == null) {
            return;
        }
        SnmpImmediate input = Utils.jsonStr2Obj(task.getContext(),
            SnmpImmediate.class);
        // 向北抛出的Job
        coreServerCommandService.sendSnmpCommandNorthJob(input, task);
    }

    /**
     * Quick complex configuration is parsed as a QuickComplexConfigWork and queued on the command
     * service.
     */
    private void sendQuickComplexConfig(Task task) throws Exception {
        if (task == null) {
            return;
        }
        QuickComplexConfigWork input = Utils.jsonStr2Obj(task.getContext(),
            QuickComplexConfigWork.class);
        // 向北抛出的Job
        coreServerCommandService.sendQuickComplexConfigNorthJob(input, task);
    }

    /**
     * Uses the same sendCommandNorthJob name as sendCommand, but the overload is chosen at compile
     * time from the declared type DeviceDataGet.
     */
    private void sendDeviceDataCommand(Task task) throws Exception {
        if (task == null) {
            return;
        }
        DeviceDataGet input = Utils.jsonStr2Obj(task.getContext(),
            DeviceDataGet.class);
        // 向北抛出的Job
        coreServerCommandService.sendCommandNorthJob(input, task);
    }

    /**
     * The context is a JSON array of credits; whatever list the parser returns is passed straight
     * to the service.
     */
    private void addCredit(Task task) throws Exception {
        if (task == null) {
            return;
        }
        List<Credit> credits = Utils.jsonStr2List(task.getContext(), Credit.class);
        // 向北抛出的Job
        coreServerCreditService.addCreditNorthJob(credits, task);
    }

    /**
     * Updating takes a single Credit object, not a list as addCredit does.
     */
    private void updateCredit(Task task) throws Exception {
        if (task == null) {
            return;
        }
        Credit input = Utils.jsonStr2Obj(task.getContext(), Credit.class);
        // 向北抛出的Job
        coreServerCreditService.updateCreditNorthJob(input, task);
    }

    /**
     * Always calls the removal job, even when the parse fails or creditDomains is empty. For
     * example, a context whose creditDomains is an empty array results in an empty list being
     * passed to the service.
     */
    private void removeCredit(Task task) throws Exception {
        if (task == null) {
            return;
        }
        Credits input = Utils.jsonStr2Obj(task.getContext(),
            Credits.class);
        List<Credit> credits = new ArrayList<>();
        if (input != null && !Utils.isEmpty(input.getCreditDomains())) {
            credits.addAll(input.getCreditDomains());
        }
        // 向北抛出的Job
        coreServerCreditService.removeCreditNorthJob(credits, task);
    }

    /**
     * Parsed monitors are passed on without a null check, so how missing input is handled depends
     * on the monitor service.
     */
    private void addRealDeviceMonitors(Task task) throws Exception {
        if (task == null) {
            return;
        }
        RealDeviceMonitors monitors = Utils.jsonStr2Obj(task.getContext(),
            RealDeviceMonitors.class);
        // 向北抛出的Job
        coreServerMonitorService.addRealDeviceMonitorNorthJob(monitors, task);
    }

    /**
     * Uses the same RealDeviceMonitors model as add and update and differs only in the service
     * method it calls.
     */
    private void removeRealDeviceMonitors(Task task) throws Exception {
        if (task == null) {
            return;
        }
        RealDeviceMonitors monitors = Utils.jsonStr2Obj(task.getContext(),
            RealDeviceMonitors.class);
        // 向北抛出的Job
        coreServerMonitorService.removeRealDeviceMonitorNorthJob(monitors, task);
    }

    /**
     * Same parsing as add and remove; the update job receives both the monitors and the task.
     */
    private void updateRealDeviceMonitors(Task task) throws Exception {
        if (task == null) {
            return;
        }
        RealDeviceMonitors monitors = Utils.jsonStr2Obj(task.getContext(),
            RealDeviceMonitors.class);
        // 向北抛出的Job
        coreServerMonitorService.updateRealDeviceMonitorNorthJob(monitors, task);
    }

    /**
     * Cache refresh requests are parsed as a CacheType and handled by the monitor service rather
     * than by a cache-specific service.
     */
    private void updateCSCaches(Task task) throws Exception {
        if (task == null) {
            return;
        }
        CacheType cacheType = Utils.jsonStr2Obj(task.getContext(),
            CacheType.class);
        coreServerMonitorService.updateCSCacheJob(cacheType, task);
    }

    /**
     * Unlike the other monitor handlers, this one drops the task when the context does not parse
     * to a RealTimeMonitorInfo.
     */
    private void addRealTimeMonitors(Task task) throws Exception {
        if (task == null) {
            return;
        }
        RealTimeMonitorInfo timeMonitorInfo = Utils.jsonStr2Obj(task.getContext(),
            RealTimeMonitorInfo.class);
        if (timeMonitorInfo != null) {
            // 向北抛出的Job
            coreServerMonitorService.addRealTimeMonitorNorthJob(timeMonitorInfo, task);
        }
    }

    /**
     * Passes the raw task to ServerService, which is responsible for reading the context.
     */
    private void disableProbe(Task task) {
        if (task == null) {
            return;
        }
        serverService.disableProbe(task);
    }

    /**
     * Same pattern as disableProbe: no parsing in this class.
     */
    private void modifyProbe(Task task) {
        if (task == null) {
            return;
        }
        serverService.modifyProbe(task);
    }

    /**
     * Parses the context as NetworkProbes and passes it to ServerService along with the task.
     */
    private void updateNetworkProbes(Task task) {
        if (task == null) {
            return;
        }
        NetworkProbes networkProbes = Utils.jsonStr2Obj(task.getContext(),
            NetworkProbes.class);
        serverService.updateProbeInNetwork(networkProbes, task);
    }

    /**
     * Shared by four task types; each one's context must be a BatchConfig.
     */
    private void addBatchConfig(Task task) throws Exception {
        if (task == null) {
            return;
        }
        BatchConfig batchConfig = Utils.jsonStr2Obj(task.getContext(),
            BatchConfig.class);
        // 向北抛出的Job
        coreServerBatchConfigService.addBatchConfigNorthJob(batchConfig, task);
    }

    /**
     * Used for both add-config-backup and add-restore-check-backup with the same BatchConfig
     * input.
     */
    private void addConfigBackup(Task task) throws Exception {
        if (task == null) {
            return;
        }
        BatchConfig input = Utils.jsonStr2Obj(task.getContext(), BatchConfig.class);
        // 向北抛出的Job
        coreServerConfigMgrService.addConfigBackupNorthJob(input, task);
    }

    /**
     * Restore reads the same BatchConfig model as backup but queues a restore job.
     */
    private void addConfigRestore(Task task) throws Exception {
        if (task == null) {
            return;
        }
        BatchConfig input = Utils.jsonStr2Obj(task.getContext(), BatchConfig.class);
        coreServerConfigMgrService.addConfigRestoreNorthJob(input, task);
    }

    /**
     * Parses a FirmwareUpgradeConfig and queues the upgrade job.
     */
    private void addFirmwareUpgrade(Task task) throws Exception {
        if (task == null) {
            return;
        }
        FirmwareUpgradeConfig input = Utils.jsonStr2Obj(task.getContext(), FirmwareUpgradeConfig.class);
        coreServerFirmwareUpgradeService.addFirmwareUpgradeNorthJob(input, task);
    }

    private void setExtParams4Task(Task task) {
        if (task == null) {
            return;
        }
        taskDBService.modifyTaskById(task);
    }

    /**
     * The context is used as the device id itself, with no JSON parsing, so it must hold the bare
     * id.
     */
    private void handleRealtimeMonitor(Task task) throws Exception {
        if (task == null) {
            return;
        }
        String deviceId = task.getContext();
        coreServerMonitorService.handleImmediatelyMonitorNorthJob(deviceId, task);
    }

    /**
     * Passes the task through unchanged; script details are read by ServerService.
     */
    private void handleCoreserverActionScript(Task task) {
        if (task == null) {
            return;
        }
        serverService.handleCoreServerScript(task);
    }

    /**
     * The context is a JSON string literal: a context of "p1" in quotes yields probeId p1, which
     * is wrapped in a one-element list because addProbeOfflineJob takes a list.
     */
    private void handleProbeOffline(Task task) throws Exception {
        if (task == null) {
            return;
        }
        String probeId = Utils.jsonStr2Obj(task.getContext(), String.class);
        serverService.addProbeOfflineJob(Lists.newArrayList(probeId), task);
    }

}
