/*
 * Turns a JSON-encoded task string into a Task, restores its zlib-compressed context as text, and
 * routes the task by type to a ProbeService call, with the context decoded into that call's input
 * model. A heartbeat is acknowledged through ProbeOutputProvider before any other check; a task
 * with an empty context stops after that, and an unknown type is logged and dropped. Two kinds of
 * task are handled here directly: network ids are added to or removed from ActivatedCache's
 * invalid-network collection, and a core server address change goes to ProbeProvider followed by a
 * success reply. Every failure from parsing through dispatch is caught and logged, so classifyTask
 * never throws.
 */
package com.drarano.dview8.probe.api.task;

import com.drarano.dview8.common.dto.template.DeviceTemplateDTO;
import com.drarano.dview8.common.model.basic.CacheType;
import com.drarano.dview8.common.model.credit.AccountCreditEx;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.credit.Credits;
import com.drarano.dview8.common.model.device.BasicDevices;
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
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.DeviceTemplates;
import com.drarano.dview8.common.model.template.config.DeviceDataGet;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.ZlibUtils;
import com.drarano.dview8.probe.ProbeProvider;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.service.ProbeService;
import com.drarano.dview8.probe.base.cache.ActivatedCache;
import com.drarano.dview8.probe.utils.LogPrint;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component whose three injected collaborators share the work: ProbeService does the task
 * work, ProbeOutputProvider sends success replies, and ProbeProvider receives core server address
 * changes.
 */
@Component
public class TaskFactory {

    private static final Logger log = LoggerFactory.getLogger(TaskFactory.class);

    /**
     * Used only by the "modify_coreserver_address" case.
     */
    @Autowired
    private ProbeProvider probeProvider;

    @Autowired
    private ProbeService probeService;

    /**
     * Replies here are sent only for heartbeats and core server address changes; other task types
     * leave any reply to ProbeService.
     */
    @Autowired
    private ProbeOutputProvider outputProvider;

    /**
     * receiveTask
     *
     * @param strTask
     */
    public void classifyTask(String strTask) {
        // The whole decode and dispatch sits in one try block, so a malformed task string, a
        // failed decompression or a failed service call ends in a single log line at the catch
        // below.
        try {
            Task inputTask = Utils.jsonStr2Obj(strTask, Task.class);
            // The context can arrive as compressed bytes instead of text; it is inflated with
            // ZlibUtils and turned into a String using the platform default charset.
            byte[] contextArray = inputTask.getContextArray();
            if (contextArray != null) {
                contextArray = ZlibUtils.decompress(contextArray);
                String context = new String(contextArray);
                inputTask.setContext(context);
                // Clearing the byte form leaves the task carrying only the text context when it is
                // logged or handed to the service.
                inputTask.setContextArray(null);
            }

            // There is no return after the heartbeat reply, so a heartbeat still goes on to the
            // checks below: with an empty context it stops at the empty check, and with a context
            // it reaches the switch, matches no case and is logged as discarded.
            if ("probe_heart".equals(inputTask.getTaskType())) {
                if (LogPrint.LogHeartbeat) {
                    log.info("[ReceiveHeartbeat @ {}] {}", inputTask.getTaskType(), Utils.obj2JsonStr(inputTask));
                }
                outputProvider.handleSuccess(inputTask);
            }

            // Every case below, including those that never read the context such as
            // "clear-probe-data" and "coreserver-ack-probe-online", needs a non-empty context to
            // be reached.
            if (Utils.isEmpty(inputTask.getContext())) {
                log.info("[Receive @ {}] Task context is empty: {}",
                        inputTask.getTaskType(), Utils.obj2JsonStr(inputTask));
                return;
            }

            if (LogPrint.LogReceiver) {
                log.info("[Receive @ {}] {}", inputTask.getTaskType(), Utils.obj2JsonStr(inputTask));
            }

            // Switching on a String throws NullPointerException when the task type is null; the
            // outer catch absorbs it. Each case ignores the Future the service returns, so
            // classifyTask does not wait for the work to finish.
            switch (inputTask.getTaskType()) {
                case "coreserver-ack-probe-online": {
                    probeService.upgradeProbe(inputTask);
                    break;
                }
                case "add-discovery": {
                    DiscoveryInput input = Utils.jsonStr2Obj(inputTask.getContext(), DiscoveryInput.class);
                    probeService.addDiscovery(input, inputTask);
                    break;
                }
                case "add-managed-devices": {
                    ManagedDevices input = Utils.jsonStr2Obj(inputTask.getContext(), ManagedDevices.class);
                    probeService.addManagedDevices(input, inputTask);
                    break;
                }
                case "remove-managed-devices": {
                    BasicDevices input = Utils.jsonStr2Obj(inputTask.getContext(), BasicDevices.class);
                    probeService.removeManagedDevices(input, inputTask);
                    break;
                }
                case "snmp-operation": {
                    SnmpImmediate input = Utils.jsonStr2Obj(inputTask.getContext(), SnmpImmediate.class);
                    probeService.snmpToolDetect(input, inputTask);
                    break;
                }
                case "quick-config_complex": {
                    QuickComplexConfigWork input = Utils.jsonStr2Obj(inputTask.getContext(), QuickComplexConfigWork.class);
                    probeService.doQuickComplexConfig(input, inputTask);
                    break;
                }
                case "add-device-templates": {
                    // The context here is a JSON array of templates, which is wrapped into a
                    // DeviceTemplates container before the call.
                    List<DeviceTemplateDTO> deviceTempaltes = Utils.jsonStr2List(inputTask.getContext(), DeviceTemplateDTO.class);
                    DeviceTemplates input = new DeviceTemplates();
                    input.setDeviceTemplates(deviceTempaltes);
                    probeService.addDeviceTemplates(input, inputTask);
                    break;
                }
                case "update-real-device-monitors": {
                    RealDeviceMonitors input = Utils.jsonStr2Obj(inputTask.getContext(), RealDeviceMonitors.class);
                    probeService.addDeviceMonitors(input, inputTask);
                    break;
                }
                case "add-real-time-monitor": {
                    RealTimeMonitorInfo input = Utils.jsonStr2Obj(inputTask.getContext(), RealTimeMonitorInfo.class);
                    probeService.addRealTimeMonitor(input, inputTask);
                    break;
                }
                case "remove-real-time-monitor": {
                    RealTimeMonitorInfo input = Utils.jsonStr2Obj(inputTask.getContext(), RealTimeMonitorInfo.class);
                    probeService.removeRealTimeMonitor(input, inputTask);
                    break;
                }
                case "add-topology-info": {
                    DiscoveryInput input = Utils.jsonStr2Obj(inputTask.getContext(), DiscoveryInput.class);
                    // Topology collection is started from the DiscoveryInput alone; null is passed
                    // for the device list.
                    probeService.addTopoInfoCollect(input, null, inputTask);
                    break;
                }
                case "add-credit": {
                    List<Credit> credits = Utils.jsonStr2List(inputTask.getContext(), Credit.class);
                    Credits input = new Credits();
                    // The list is always created, so addCredit receives an empty container rather
                    // than null when the context holds no credits, and it is still called in that
                    // case.
                    input.setCreditDomains(new ArrayList<>());
                    if (!Utils.isEmpty(credits)) {
                        input.getCreditDomains().addAll(credits);
                    }
                    probeService.addCredit(input, inputTask);
                    break;
                }
                case "add-account-credit":{
                    List<AccountCreditEx> credits = Utils.jsonStr2List(inputTask.getContext(), AccountCreditEx.class);
                    // Unlike "add-credit", an empty or missing list stops here and nothing is sent
                    // to the service.
                    if (!Utils.isEmpty(credits)) {
                        probeService.addAccountCreditExs(credits, inputTask);
                    }
                    break;
                }
                case "update-credit":{
                    // A single credit is wrapped in a one-element Credits so updates reuse the
                    // addCredit path; a null decode gives an empty container that is still passed
                    // on.
                    Credit credit = Utils.jsonStr2Obj(inputTask.getContext(), Credit.class);
                    Credits input = new Credits();
                    input.setCreditDomains(new ArrayList<>());
                    if (credit != null) {
                        input.getCreditDomains().add(credit);
                    }
                    probeService.addCredit(input, inputTask);
                    break;
                }
                // These four task types share one model and one service call; only the task type
                // inside inputTask tells them apart.
                case "add-advanced-config":
                case "add-quick-config":
                case "update-device-status":
                case "add-action-cli":{
                    BatchConfig input = Utils.jsonStr2Obj(inputTask.getContext(), BatchConfig.class);
                    probeService.addBatchConfig(input, inputTask);
                    break;
                }
                case "add-config-backup":{
                    BatchConfig input = Utils.jsonStr2Obj(inputTask.getContext(), BatchConfig.class);
                    probeService.addBatchConfigBackup(input, inputTask);
                    break;
                }
                case "add-config-restore":{
                    BatchConfig input = Utils.jsonStr2Obj(inputTask.getContext(), BatchConfig.class);
                    probeService.addBatchConfigRestore(input, inputTask);
                    break;
                }
                case "add-firmware-upgrade":{
                    FirmwareUpgradeConfig input = Utils.jsonStr2Obj(inputTask.getContext(), FirmwareUpgradeConfig.class);
                    probeService.addBatchFirmwareUpgrade(input, inputTask);
                    break;
                }
                case "add-firmware-reboot":{
                    BatchConfig input = Utils.jsonStr2Obj(inputTask.getContext(), BatchConfig.class);
                    probeService.addFirmwareReboot(input, inputTask);
                    break;
                }
                // A restore-check backup is sent down the same addBatchConfigBackup path as
                // "add-config-backup".
                case "add-restore-check-backup":{
                    BatchConfig input = Utils.jsonStr2Obj(inputTask.getContext(), BatchConfig.class);
                    probeService.addBatchConfigBackup(input, inputTask);
                    break;
                }
                case "execute-ping":{
                    MaintenanceTool input = Utils.jsonStr2Obj(inputTask.getContext(), MaintenanceTool.class);
                    probeService.executePing(input, inputTask);
                    break;
                }
                case "tool-cli":{
                    MaintenanceTool input = Utils.jsonStr2Obj(inputTask.getContext(), MaintenanceTool.class);
                    probeService.executeCli(input, inputTask);
                    break;
                }
                // 获取设备数据
                case "device_data_get": {
                    DeviceDataGet deviceDataGet = Utils.jsonStr2Obj(inputTask.getContext(), DeviceDataGet.class);
                    probeService.getDeviceData(deviceDataGet, inputTask);
                    break;
                }
                case "modify-probe": {
                    Probe probe = Utils.jsonStr2Obj(inputTask.getContext(), Probe.class);
                    probeService.modifyProbe(probe, inputTask);
                    break;
                }
                // 更新invaild netowrkId
                case "add_license_network_Invalid": {
                    List<String> invaildNetworkIds = Utils.jsonStr2List(inputTask.getContext(), String.class);
                    // Returning here has the same effect as break, since nothing follows the
                    // switch.
                    if (Utils.isEmpty(invaildNetworkIds)) {
                        return;
                    }
                    // Each id is added one by one to the shared collection in ActivatedCache; the
                    // remove case below mirrors this with the same list shape.
                    for (String networkId: invaildNetworkIds) {
                        ActivatedCache.getInvaildNetworkIds().add(networkId);
                    }
                    break;
                }
                // 更新invaild netowrkId
                case "remove_license_network_Invalid": {
                    List<String> invaildNetworkIds = Utils.jsonStr2List(inputTask.getContext(), String.class);
                    if (Utils.isEmpty(invaildNetworkIds)) {
                        return;
                    }
                    for (String networkId: invaildNetworkIds) {
                        ActivatedCache.getInvaildNetworkIds().remove(networkId);
                    }
                    break;
                }
                // 清除探针数据
                case "clear-probe-data": {
                    probeService.clearProbeData();
                    break;
                }
                // 清除探针Cache
                case "clear-cache": {
                    CacheType cacheType = Utils.jsonStr2Obj(inputTask.getContext(), CacheType.class);
                    probeService.clearCache(cacheType);
                    break;
                }
                // 执行动作脚本
                case "probe_action_script": {
                    // The context is decoded as a JSON string value, so the script text must
                    // arrive as a quoted JSON string, unlike the monitor cases below, which pass
                    // the raw context.
                    String actionScript = Utils.jsonStr2Obj(inputTask.getContext(), String.class);
                    probeService.executeActionScript(actionScript, inputTask);
                    break;
                }
                // 处理立即设备监测
                case "immediately_device_monitor": {
                    String data = inputTask.getContext();
                    // When LogPrint.LogCloseRealTimeMonitor is set, this task type is dropped
                    // without any reply, while "device-info-monitor" below reaches the same
                    // handler with no such check.
                    if (!LogPrint.LogCloseRealTimeMonitor) {
                        probeService.handleImmediatelyMonitor(data, inputTask);
                    }

                    break;
                }
                // 实时信息监控
                case "device-info-monitor": {
                    String data = inputTask.getContext();
                    probeService.handleImmediatelyMonitor(data, inputTask);
                    break;
                }
                case "modify_coreserver_address":{
                    // The address is stored through ProbeProvider and acknowledged at once from
                    // here, because no ProbeService call handles this type.
                    String modifyCoreAddrInfo = Utils.jsonStr2Obj(inputTask.getContext(), String.class);
                    probeProvider.setCoreServerAddress(modifyCoreAddrInfo);
                    outputProvider.handleSuccess(inputTask);
                    break;
                }

                default: {
                    // Unknown task types get no reply, only this log line.
                    log.info("[Receive.discarded @ {}] {}", inputTask.getTaskType(), Utils.obj2JsonStr(inputTask));
                    break;
                }
            }
        } catch (Throwable e) {
            // Any Throwable, Errors included, is caught and logged at info level, and no failure
            // reply is sent for the task.
            log.info("TaskFactory Submit Task Meet Exception. -{}", e);
        }
    }
}
