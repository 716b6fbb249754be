/*
 * Receives each task a probe reports back and routes it, by its exact task type string, to the
 * core-server service that owns that kind of work. handleTask is the single entry point: it may
 * log the task, records it with the debug service, then switches on the type. Most branches parse
 * the task's JSON result into a model object or list and pass it, together with the task, to a
 * service's south-job method. Several monitoring branches wipe the task's context and result
 * fields after parsing, so the service gets the parsed data separately and the task only as
 * metadata. Probe status reports also update the cached online flag and produce an hourly
 * server-status record.
 */
package com.drarano.dview8.coreserver.api.restful.task;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.credit.ToolCommand;
import com.drarano.dview8.common.model.device.DeviceInterfaces;
import com.drarano.dview8.common.model.device.DiscoveryDevices;
import com.drarano.dview8.common.model.log.SystemLog;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.DviewFile;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.monitor.DeviceAllMonitors;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSet;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSets;
import com.drarano.dview8.common.model.monitor.DevicePingStatuses;
import com.drarano.dview8.common.model.monitor.DevicePortsSet;
import com.drarano.dview8.common.model.monitor.ServerStatusHour;
import com.drarano.dview8.common.model.monitor.SyslogItems;
import com.drarano.dview8.common.model.monitor.TrapItems;
import com.drarano.dview8.common.model.monitor.WmiWin32Info;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.sflow.UdpPackets;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.model.topology.TopologyInfos;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.utils.BusinessSwitch;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.command.CoreServerCommandService;
import com.drarano.dview8.coreserver.service.debug.CoreServerDebugService;
import com.drarano.dview8.coreserver.service.device.CoreServerDeviceService;
import com.drarano.dview8.coreserver.service.discovery.CoreServerDiscoveryService;
import com.drarano.dview8.coreserver.service.log.CoreServerLogService;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerBatchConfigService;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerConfigManagementService;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerFirmwareUpgradeService;
import com.drarano.dview8.coreserver.service.monitor.CoreServerMonitorService;
import com.drarano.dview8.coreserver.service.netflow.CoreServerNetflowService;
import com.drarano.dview8.coreserver.service.server.ServerService;
import com.drarano.dview8.coreserver.service.settings.credit.CoreServerCreditService;
import com.drarano.dview8.coreserver.service.sflow.CoreServerSflowService;
import com.drarano.dview8.coreserver.service.template.CoreServerTemplateService;
import com.drarano.dview8.coreserver.service.topology.CoreServerTopologyService;
import com.drarano.dview8.coreserver.service.wmiInfo.WmiInfoService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

// 按task类型分发probe上报的数据
@Component
public class ProbeTaskFactory {

    private static final Logger log = LoggerFactory.getLogger(ProbeTaskFactory.class);

    /**
     * Persists task updates; used directly by the branches that only need the stored task
     * refreshed, such as the license, ping and CLI types.
     */
    @Autowired
    private TaskDBService taskService;

    @Autowired
    private CoreServerAlarmService alarmService;

    @Autowired
    private CoreServerCommandService commandService;

    @Autowired
    private CoreServerDeviceService deviceService;

    @Autowired
    private CoreServerDiscoveryService discoveryService;

    @Autowired
    private CoreServerLogService logService;

    @Autowired
    private CoreServerBatchConfigService batchConfigService;

    @Autowired
    private CoreServerConfigManagementService configManagementService;

    @Autowired
    private CoreServerFirmwareUpgradeService firmwareUpgradeService;

    @Autowired
    private CoreServerMonitorService monitorService;

    @Autowired
    private WmiInfoService wmiInfoService;

    @Autowired
    private CoreServerCreditService creditService;

    @Autowired
    private CoreServerSflowService sflowService;

    @Autowired
    private CoreServerNetflowService netflowService;

    @Autowired
    private CoreServerTemplateService templateService;

    @Autowired
    private CoreServerTopologyService topologyService;

    @Autowired
    private ServerService serverService;
    
    /**
     * Every incoming non-null task is recorded here before dispatch, including types the switch
     * later discards.
     */
    @Autowired
    private CoreServerDebugService debugService;
    
    /**
     * Holds each probe's online flag; read and set when a probe reports its details or comes
     * online.
     */
    @Autowired
    private CoreServerCacheService cacheService;

    /**
     * Dispatches one reported task by type and returns null on every path, since o is never
     * assigned. A null task is logged and ignored. Types are matched exactly and case-sensitively,
     * and any type with no case falls to the default branch, which logs the task and drops it.
     */
    public Object handleTask(Task task) {
        Object o = null;

        if (task == null) {
            log.info("[Receive @ Probe] Received NULL task from probe");
            return o;
        }

        String taskType = task.getTaskType();
        String result = task.getResult();
        // 如果设置的LogPrint.LogTaskType有效 or LogPrint.LogReceiveProbe打开 直接输出日志
        if (LogPrint.LogReceiveProbe || (!Utils.isEmpty(LogPrint.LogTaskType) && LogPrint.LogTaskType.equalsIgnoreCase(taskType))) {
            // The filter compares the type ignoring case, unlike the switch below: with
            // LogTaskType set to device-ping, a task typed Device-Ping is logged here yet
            // discarded by the switch.
            log.info("[ReceiveProbe @ {}] {}", taskType, Utils.obj2JsonStr(task));
        }

        // 记录当前msg的相关信息
        debugService.recordProbeMsgInfo(task);

        // Types that share handling are grouped either by fall-through labels or by repeated
        // identical cases; for example, the six batch types from Quick Config through Device
        // Status all go to sendBatchConfig.
        switch (taskType) {
        case "probe_action_script": {
            processAlarmScript(task);
            break;
        }
        case "tool-detect": {
            sendToolCommand(task);
            break;
        }
        case "snmp-operation": {
            sendSnmpCommand(task);
            break;
        }
        case "quick-config_complex": {
            sendQuickComplexConfig(task);
            break;
        }
        case "device_data_get": {
            forwardDeviceMonitorsSet(task);
            break;
        }
        case "add-managed-devices": {
            deviceService.addManagedDeviceSouthJob(task);
            break;
        }
        case "remove-managed-devices": {
            deviceService.removeManagedDeviceSouthJob(task);
            break;
        }
        case "add-discovery": {
            addDiscovery(task);
            break;
        }
        case "add-interfaces": {
            addInterfaces(task);
            break;
        }
        // Both license types only write the task back to storage as received; no result is parsed.
        case "add_license_network_Invalid": {
            taskService.modifyTaskById(task);
            break;
        }
        case "remove_license_network_Invalid": {
            taskService.modifyTaskById(task);
            break;
        }
        case "probe_system_log": {
            addSystemLog(task);
            break;
        }
        
        // The batch types carry the same result model, so only the task itself tells the service
        // which of the six operations it was.
        case "Quick Config": {
            sendBatchConfig(task);
            break;
        }

        case "Advanced Config": {
            sendBatchConfig(task);
            break;
        }

        case "Backup": {
            sendBatchConfig(task);
            break;
        }

        case "Restore": {
            sendBatchConfig(task);
            break;
        }
        case "Action Cli": {
            sendBatchConfig(task);
            break;
        }
        case "Device Status": {
            sendBatchConfig(task);
            break;
        }
        case "add-config-backup": {
            addConfigBackup(task);
            break;
        }
        case "add-config-restore": {
            addConfigRestore(task);
            break;
        }
        case "Check Restore": {
            // Unlike the firmware branches below, Check Restore calls its service even when the
            // result is empty, passing a null result object.
            SingleExecutionConfigResult checkRestoreResult = null;
            if (result != null && !result.isEmpty()) {
                checkRestoreResult = Utils.jsonStr2Obj(result, SingleExecutionConfigResult.class);
            }
            configManagementService.addCheckRestoreSouthJob(checkRestoreResult, task);
            break;
        }
        case "Firmware Upgrade": {
            SingleExecutionConfigResult upgradeResult = null;
            if (result != null && !result.isEmpty()) {
                upgradeResult = Utils.jsonStr2Obj(result, SingleExecutionConfigResult.class);
                // The upgrade job runs only when a result is present; an empty result leaves the
                // task unprocessed.
                firmwareUpgradeService.addFirmwareUpgradeSouthJob(upgradeResult, task);
            }
            break;
        }
        // Firmware Reboot and plain Reboot fall through to the same reboot job, which also runs
        // only for a non-empty result.
        case "Firmware Reboot":
        case "Reboot": {
            SingleExecutionConfigResult rebootResult = null;
            if (result != null && !result.isEmpty()) {
                rebootResult = Utils.jsonStr2Obj(result, SingleExecutionConfigResult.class);
                firmwareUpgradeService.addFirmwareRebootSouthJob(rebootResult, task);
            }
            break;
        }
        case "execute-ping": {
        	// Ping and CLI tool tasks have nothing to parse: they are marked successful and saved
        	// with whatever result the probe sent, without a new update time.
        	task.setTaskStatus(TaskStatus.SUCCESS.getValue());
        	taskService.modifyTaskById(task);
            break;
        }
        case "tool-cli": {
        	task.setTaskStatus(TaskStatus.SUCCESS.getValue());
        	taskService.modifyTaskById(task);
            break;
        }
        
        case "add-real-device-monitors": {
            monitorService.addRealDeviceMonitorSouthJob(task);
            break;
        }
        case "remove-real-device-monitors": {
            monitorService.removeRealDeviceMonitorSouthJob(task);
            break;
        }
        case "update-real-device-monitors": {
            monitorService.updateRealDeviceMonitorSouthJob(task);
            break;
        }
        case "device-trap": {
            TrapItems trapitem = Utils.jsonStr2Obj(result, TrapItems.class);
            // Copying into a fresh list means the service always gets a non-null list, empty when
            // the trap payload is absent; unlike syslog, this branch keeps the task's payload
            // fields.
            List trapItem = new ArrayList<>();
            if (trapitem!= null && !Utils.isEmpty(trapitem.getTrapItem())) {
            	trapItem.addAll(trapitem.getTrapItem());
            }
            monitorService.receiveSnmpTrap(trapItem, task);
            break;
        }
        case "device-syslog": {
            SyslogItems syslogItems = Utils.jsonStr2Obj(result, SyslogItems.class);
            List syslogItem = new ArrayList<>();
            if (syslogItems!= null && !Utils.isEmpty(syslogItems.getSyslogItems())) {
            	syslogItem.addAll(syslogItems.getSyslogItems());
            }
            // Cleared after parsing and before the service call, so the service sees the parsed
            // items but a task whose context and result are null.
            clearTaskPayload(task);
            monitorService.receiveSyslog(syslogItem, task);
            
            break;
        }
        case "device-monitor": {
            // When the monitor switch is off, the payload is dropped without parsing and nothing
            // further happens for the task.
            if (!BusinessSwitch.getInstance().isOpenMonitor()) {
                break;
            }
            DeviceMonitorsSets deviceMonitorsSets = Utils.jsonStr2Obj(result, DeviceMonitorsSets.class);
            List<DeviceMonitorsSet> deviceMonitorsSet = new ArrayList<DeviceMonitorsSet>();
            if (deviceMonitorsSets!= null && !Utils.isEmpty(deviceMonitorsSets.getDeviceMonitorsSets())) {
            	deviceMonitorsSet.addAll(deviceMonitorsSets.getDeviceMonitorsSets());
            }
            clearTaskPayload(task);
            monitorService.deviceMonitors(deviceMonitorsSet, task);
            break;
        }
        case "device-port": {
            if (!BusinessSwitch.getInstance().isOpenPort()) {
                break;
            }
            // The port list goes to the service straight from the parser, with no copy into a
            // fresh list as in the monitor branch.
            List<DevicePortsSet> devicePortsSets = Utils.jsonStr2List(result, DevicePortsSet.class);
            clearTaskPayload(task);
            monitorService.monitorPorts(devicePortsSets, task);
            break;
        }
        // Add and remove acknowledgments share one path; the real-time job at the end runs for
        // both, with an empty list when no monitor data was parsed.
        case "remove-real-time-monitor":
        case "add-real-time-monitor": {
            DeviceMonitorsSets deviceMonitorsSets = Utils.jsonStr2Obj(result, DeviceMonitorsSets.class);
            List<DeviceMonitorsSet> deviceMonitorsSet = new ArrayList<DeviceMonitorsSet>();
            // The probe acknowledges an add or a remove with no result: only the task's status changes.
            if (deviceMonitorsSets != null) {
                deviceMonitorsSet.addAll(deviceMonitorsSets.getDeviceMonitorsSets());
                // When the probe did send monitor data, it is first processed as ordinary monitor
                // readings, then the real-time job receives the same list.
                monitorService.deviceMonitors(deviceMonitorsSet, task);
            }
            monitorService.addRealTimeMonitorSouthJob(deviceMonitorsSet, task);
            break;
        }
        case "device-ping": {
            if (!BusinessSwitch.getInstance().isOpenPing()) {
                break;
            }
            // Starts from an empty holder so a blank result still yields an object; a non-empty
            // result replaces it with the parsed value.
            DevicePingStatuses devicePingStatuss = new DevicePingStatuses();
            if (result != null && !result.isEmpty()) {
                devicePingStatuss = Utils.jsonStr2Obj(result, DevicePingStatuses.class);
            }
            List devicePingStatus = new ArrayList<>();
            devicePingStatus.addAll(devicePingStatuss.getDevicePingStatuses());
            clearTaskPayload(task);
            monitorService.pingSouthJob(devicePingStatus, task);
            
            
            break;
        }
        // Both types carry a full monitor snapshot; if parsing yields null, the task is skipped
        // without logging.
        case "device-info-monitor":
        case "immediately_device_monitor": {
            DeviceAllMonitors deviceAllMonitors = Utils.jsonStr2Obj(result, DeviceAllMonitors.class);
            if (null != deviceAllMonitors) {
                monitorService.handleRealTimeMonitorSouthJob(deviceAllMonitors, task);
            }
            break;
        }
        case "add-credit": {
            creditService.addCreditSouthJob(task);
            break;
        }
        case "remove-credit": {
            creditService.removeCreditSouthJob(task);
            break;
        }
        case "add-flowdatagrams": {
            // sFlow and NetFlow datagrams are parsed into the same UdpPackets model and differ
            // only in the receiving service; the parsed value is passed on even if null.
            UdpPackets udpPackets = Utils.jsonStr2Obj(result, UdpPackets.class);
            sflowService.addSflowSouthJob(udpPackets, task);
            break;
        }
        case "add-newflow": {
            UdpPackets netflowPackets = Utils.jsonStr2Obj(result, UdpPackets.class);
            netflowService.addNetflowSouthJob(netflowPackets, task);
            break;
        }
        case "add-device-templates": {
            templateService.addDeviceTemplateSouthJob(task);
            break;
        }
        case "add-topology-info": {
            addTopology(task);
            break;
        }
        // Heartbeats and core-server address changes only mark the task done through completeTask.
        case "probe_heart": {
        	completeTask(task);
        	break;
        }
        case "modify_coreserver_address": {
        	completeTask(task);
        	break;
        }
        case "modify-probe":
        case "probe-details": {//Task 对象的result可找到数据
        	// 此处的对象为result
            Probe probe = Utils.jsonStr2Obj(task.getResult(), Probe.class);
            // The arrival time stamped here becomes the creation time of the hourly status record
            // built in addServerStatus.
            probe.setUpdateTime(new Date());
            // The result has already been parsed into probe, so the payload is cleared before the
            // task goes on to the server service.
            clearTaskPayload(task);
            String probeId = task.getProbeId();
            // isUpdate records whether this report changed the cached state from offline to
            // online; a probe already marked online passes false.
            boolean isUpdate = false;
            // update probe status
            if (!cacheService.probeIsOnline(probeId)) {
                cacheService.updateProbeStatus(probeId, true);
                isUpdate = true;
            }
            //update server status
            serverService.addProbeInfoSouthJob(probe, task, isUpdate);
            
            addServerStatus(probe, task);            
            break;
        }
        // Same flow as probe-details, except that the probe is flagged online explicitly and the
        // task's payload is kept rather than cleared.
        case "probe-online": {
        	Probe probe = Utils.jsonStr2Obj(task.getResult(), Probe.class);
            probe.setUpdateTime(new Date());
            
            probe.setIsOnline(true);
            String probeId = task.getProbeId();
            boolean isUpdate = false;    
            if (!cacheService.probeIsOnline(probeId)) {
                cacheService.updateProbeStatus(probeId, true);
                isUpdate = true;
            }
            serverService.addProbeInfoSouthJob(probe, task, isUpdate);
            
            addServerStatus(probe, task);
            break;
        }
        case "Wmi-Win32-Info": {
            // Both WMI types parse a list of host records and clear the payload; one stores the
            // info and the other feeds discovery.
            List<WmiWin32Info> wmiWin32InfoList = Utils.jsonStr2List(result, WmiWin32Info.class);
            clearTaskPayload(task);
            wmiInfoService.addWmiInfoSouthJob(wmiWin32InfoList, task);
            break;
        }
        case "Wmi-Discovery": {
            List<WmiWin32Info> wmiWin32InfoList = Utils.jsonStr2List(result, WmiWin32Info.class);
            clearTaskPayload(task);
            wmiInfoService.addDiscoveryByWmiJob(wmiWin32InfoList, task);
            break;
        }
        default: {
            log.info("[ReceiveProbe.discarded @ {}] {}", taskType, Utils.obj2JsonStr(task));
            break;
        }
        }
        return o;
    }

    /**
     * 告警脚本
     */
    private void processAlarmScript(Task task) {
        // The script result stays a raw JSON string; no model parsing is done before handing it to
        // the alarm service.
        String result = task.getResult();
        alarmService.alarmScriptNorthJob(result, task);
    }

    /**
     * 发送device命令
     */
    private void sendToolCommand(Task task) {
        String result = task.getResult();

        // Stays null for an empty result, and the command service is still called with that null.
        ToolCommand toolCommand = null;
        if (!Utils.isEmpty(result)) {
            toolCommand = Utils.jsonStr2Obj(result, ToolCommand.class);
        }
        commandService.sendCommandSouthJob(toolCommand, task);
    }

    /**
     * 发送snmp命令
     */
    private void sendSnmpCommand(Task task) {
        String result = task.getResult();

        // Same pattern as sendToolCommand: an empty result reaches the command service as a null
        // SnmpReturn.
        SnmpReturn snmpReturn = null;
        if (!Utils.isEmpty(result)) {
            snmpReturn = Utils.jsonStr2Obj(result, SnmpReturn.class);
        }
        commandService.sendSnmpCommandSouthJob(snmpReturn, task);
    }

    /**
     * Hands a generic JSON object to the command service, so the result needs no fixed model
     * shape; an empty result passes null.
     */
    private void sendQuickComplexConfig(Task task) {
        String result = task.getResult();

        JSONObject jobj = null;
        if (!Utils.isEmpty(result)) {
            jobj = Utils.jsonStr2Obj(result, JSONObject.class);
        }
        commandService.sendQuickComplexConfigSouthJob(jobj, task);
    }

    /**
     * Uses the command service's sendCommandSouthJob, the same entry as tool-detect, but with a
     * parsed monitor set instead of a ToolCommand.
     */
    private void forwardDeviceMonitorsSet(Task task) {
        String result = task.getResult();

        DeviceMonitorsSet deviceMonitorsSet = null;
        if (!Utils.isEmpty(result)) {
            deviceMonitorsSet = Utils.jsonStr2Obj(result, DeviceMonitorsSet.class);
        }
        commandService.sendCommandSouthJob(deviceMonitorsSet, task);
    }

    /**
     * add in the new discovery
     * 
     */
    public void addDiscovery(Task task) {
        String result = task.getResult();
        // The empty default plus the copy into a fresh list mean the discovery service always
        // receives a list, empty when the result is blank or lists no devices.
        DiscoveryDevices devices = new DiscoveryDevices();
        if (result != null && !result.isEmpty()) {
            devices = Utils.jsonStr2Obj(result, DiscoveryDevices.class);
        }
        List dDevices = new ArrayList<>();
        if (devices!= null && !Utils.isEmpty(devices.getDevices())) {
        	dDevices.addAll(devices.getDevices());
        }
        discoveryService.addDiscoverySouthJob(dDevices, task);
    }

    /**
     * Process interfaces information
     * 
     * @param task
     */
    public void addInterfaces(Task task) {
        String result = task.getResult();
        DeviceInterfaces deviceInterfaces = new DeviceInterfaces();
        if (result != null && !result.isEmpty()) {
            deviceInterfaces = Utils.jsonStr2Obj(result, DeviceInterfaces.class);
        }
        // Unlike addDiscovery, an absent or empty interface list skips the service call entirely.
        if(deviceInterfaces!= null && !Utils.isEmpty(deviceInterfaces.getInterfaces())){
            List infs = deviceInterfaces.getInterfaces();
            discoveryService.addInterfacesSouthJob(infs, task);
        }
        
    }

    /**
     * add in new system log
     */
    public void addSystemLog(Task task) {
        String result = task.getResult();
        // A blank result writes nothing; otherwise the whole JSON array becomes system log
        // entries.
        if (result != null && !result.isEmpty()) {
            List<SystemLog> sysLogs = Utils.jsonStr2List(result, SystemLog.class);
            logService.addSystemLogSouthJob(sysLogs, task);
        }
    }

    /**
     * send Batch config
     * 
     * @param task
     */
    private void sendBatchConfig(Task task) {
        // Shared by all six batch types; when the probe sent no result, the service gets a null
        // result object with the task.
        String result = task.getResult();
        SingleExecutionConfigResult sec = null;
        if (result != null && !result.isEmpty()) {
            sec = Utils.jsonStr2Obj(result, SingleExecutionConfigResult.class);
        }
        batchConfigService.addBatchConfigSouthJob(sec, task);
    }

    /**
     * add config backUp
     * 
     * @param task
     */
    public void addConfigBackup(Task task) {
        String result = task.getResult();
        // An empty result passes a null backup file to the config management service, which is
        // still called.
        DviewFile dviewFile = null;
        if (result != null && !result.isEmpty()) {
            dviewFile = Utils.jsonStr2Obj(result, DviewFile.class);
        }
        configManagementService.addConfigBackupSouthJob(dviewFile, task);
    }

    /**
     * add config Restore
     * 
     * @param task
     */
    public void addConfigRestore(Task task) {
        String result = task.getResult();
        // An empty result passes a null restore result to the config management service, which is
        // still called.
        DeviceConfigResult deviceConfig = null;
        if (result != null && !result.isEmpty()) {
            deviceConfig = Utils.jsonStr2Obj(result, DeviceConfigResult.class);
        }
        configManagementService.addConfigRestoreSouthJob(deviceConfig, task);
    }

    /**
     * 添加拓扑信息
     * 
     * @param task
     */
    public void addTopology(Task task) {
        String result = task.getResult();
        // The empty default covers a blank result; infos is always a fresh list, empty when no
        // topology entries were parsed.
        TopologyInfos topologyInfos = new TopologyInfos();
        if (result != null && !result.isEmpty()) {
            topologyInfos = Utils.jsonStr2Obj(result, TopologyInfos.class);
        }
        List infos = Lists.newArrayList();
        if (!Utils.isEmpty(topologyInfos.getTopologyInfos())) {
            infos.addAll(topologyInfos.getTopologyInfos());
        }
        topologyService.addTopologySouthJob(infos, task);
    }

    /**
     * Nulls both the single and array forms of context and result, so the task passed on no longer
     * holds the payload in any of these four fields; a null task is ignored.
     */
    private void clearTaskPayload(Task task) {
        if (task == null) {
            return;
        }
        task.setContext(null);
        task.setResult(null);
        task.setResultArray(null);
        task.setContextArray(null);
    }

    /**
     * Skips probes with no id and any id containing LocalProbe, so only other probes get hourly
     * status rows; for example, an id of LocalProbe-1 is skipped.
     */
    private void addServerStatus(Probe probe, Task task) {
        if (probe == null) {
            return;
        } 
        if (Utils.isEmpty(probe.getProbeId())) {
            return;
        }
        if (probe.getProbeId().contains("LocalProbe")) {
            return;
        }
    	ServerStatusHour serverStatusOneHour = buildServerStatusOneHour(probe);
    	serverService.addServerStatusOneHourJob(serverStatusOneHour, task);        	
    }
    
    /**
     * Marks success and stamps the update time before saving; a null task is ignored.
     */
    private void completeTask(Task task) {
    	if (task == null) {
            return;
        } 
    	if (task != null) {
    		task.setTaskStatus(TaskStatus.SUCCESS.getValue());
    		task.setUpdateTime(new Date());
	        taskService.modifyTaskById(task);        	
        }
    }
    
    /**
     * Each call creates a new record with a random UUID, so repeated reports produce separate rows
     * of type probe, created at the probe's update time.
     */
    public ServerStatusHour buildServerStatusOneHour(Probe probe) {
        ServerStatusHour serverStatus = new ServerStatusHour();
        serverStatus.setId(UUID.randomUUID().toString());
        serverStatus.setServerType("probe");
        serverStatus.setServerId(probe.getProbeId());
        serverStatus.setCreateTime(probe.getUpdateTime());
        serverStatus.setCpuUsage(probe.getCpuUsage());
        serverStatus.setMemoryUsage(probe.getMemoryUsage());
        serverStatus.setDiskUsage(probe.getDiskUsage());
        serverStatus.setCurrentRxTraffic(probe.getCurrentRxTraffic());
        serverStatus.setCurrentTxTraffic(probe.getCurrentTxTraffic());
        serverStatus.setCurrentRxSpeed(probe.getCurrentRxTraffic());
        serverStatus.setCurrentTxSpeed(probe.getCurrentTxTraffic());
        return serverStatus;
    }
}
