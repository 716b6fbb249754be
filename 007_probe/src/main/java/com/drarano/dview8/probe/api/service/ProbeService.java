/*
 * Declares the operations the probe carries out for incoming tasks; each takes an input model
 * decoded from a task's context and, for most, the originating Task, and returns a Future of a
 * Result. In this document, TaskFactory.classifyTask is the caller: it decodes the task, picks one
 * of these methods by task type, and neither keeps nor waits on the returned Future. The four void
 * members (core server info update, probe data clearing, cache clearing, probe upgrade) hand
 * nothing back to the caller.
 */
package com.drarano.dview8.probe.api.service;

import com.drarano.dview8.common.core.base.Result;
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
import com.drarano.dview8.probe.model.topology.IpCredit;

import java.util.List;
import java.util.concurrent.Future;

public interface ProbeService {
    /**
     * TaskFactory calls this for "add-discovery" tasks with the DiscoveryInput decoded from the
     * task context.
     */
    Future<Result<DiscoveryDevices>> addDiscovery(DiscoveryInput param, Task inputTask);

    /**
     * devicesLst may be null: the "add-topology-info" task calls this with only the DiscoveryInput
     * and a null list, so an implementation cannot assume a device list is supplied.
     */
    Future<Result<TopologyInfos>> addTopoInfoCollect(DiscoveryInput param, List<IpCredit> devicesLst, Task inputTask);

    /**
     * managedDeviceAdd
     * @param addDeviceDomain
     * @param inputTask
     * @return
     */
    Future<Result<Void>> addManagedDevices(ManagedDevices addDeviceDomain, Task inputTask);

    /**
     * managedDeviceRemove
     * @param basicDeviceDomain
     * @param inputTask
     * @return
     */
    Future<Result<Void>> removeManagedDevices(BasicDevices basicDeviceDomain, Task inputTask);

    /**
     * handleSnmpToolDetect
     * @param snmpImmediate
     * @param inputTask
     * @return
     */
    Future<Result<SnmpImmediate>> snmpToolDetect(SnmpImmediate snmpImmediate, Task inputTask);

    /**
     * doQuickComplexConfig
     * @param complexConfigWork
     * @param inputTask
     * @return
     */
   Future<Result<QuickComplexConfigWork>> doQuickComplexConfig(QuickComplexConfigWork complexConfigWork, Task inputTask);

    /**
     * addDeviceTemplates
     * @param deviceTemplates
     * @param inputTask
     */
    Future<Result<Void>> addDeviceTemplates(DeviceTemplates deviceTemplates, Task inputTask);

    /**
     *  handleAddDeviceMonitors
     * @param addDeviceDomain
     * @param inputTask
     * @return
     */
    Future<Result<Void>> addDeviceMonitors(RealDeviceMonitors addDeviceDomain, Task inputTask);

    /**
     * handleAddCredit
     * @param credits
     * @param inputTask
     * @return
     */
    Future<Result<Void>> addCredit(Credits credits, Task inputTask);

    /**
     * TaskFactory calls this only when the "add-account-credit" context decodes to a non-empty
     * list, so an empty or missing list never reaches it from there.
     */
    Future<Result<Void>> addAccountCreditExs(List<AccountCreditEx> creditExs, Task inputTask);

    /**
     * Takes the same Credits container that addCredit receives.
     */
    Future<Result<Void>> removeCredit(Credits credits, Task inputTask);

    /**
     * 添加实时监控
     * @param realTimeMonitorInfo
     * @param task
     * @return
     */
    Future<Result<Void>> addRealTimeMonitor(RealTimeMonitorInfo realTimeMonitorInfo, Task task);

    /**
     * 移除实时监控
     * @param realTimeMonitorInfo
     * @param task
     * @return
     */
    Future<Result<Void>> removeRealTimeMonitor(RealTimeMonitorInfo realTimeMonitorInfo, Task task);

    /**
     * handleAddBatchConfig
     * @param batchConfig
     * @param inputTask
     */
    Future<Result<Void>> addBatchConfig(BatchConfig batchConfig, Task inputTask);

    /**
     *handleAddBatchConfigBackup
     * @param batchConfig
     * @param inputTask
     */
    Future<Result<Void>> addBatchConfigBackup(BatchConfig batchConfig, Task inputTask);

    /**
     * handleAddBatchConfigRestore
     * @param batchConfig
     * @param inputTask
     */
    Future<Result<Void>> addBatchConfigRestore(BatchConfig batchConfig, Task inputTask);

    /**
     *  handleAddBatchFirmwareUpgrade
     * @param config
     * @param inputTask
     * @return
     */
    Future<Result<Void>> addBatchFirmwareUpgrade(FirmwareUpgradeConfig config, Task inputTask);

    /**
     * handleAddFirmwareReboot
     * @param batchConfig
     * @param inputTask
     * @return
     */
    Future<Result<Void>> addFirmwareReboot(BatchConfig batchConfig, Task inputTask);

    /**
     * Receives the MaintenanceTool decoded from an "execute-ping" task; executeCli below takes the
     * same model type for "tool-cli" tasks.
     */
    Future<Result<Void>> executePing(MaintenanceTool pingReq, Task inputTask);

    Future<Result<Void>> executeCli(MaintenanceTool cliReq, Task task);

    /**
     * Takes no Task and returns nothing, so a caller gets no Result or Future to report back with.
     */
    void updateCoreserverInfo(CoreServers coreServers);

    /**
     * Reached from "modify-probe" tasks with the Probe decoded from the task context.
     */
    Future<Result<Void>> modifyProbe(Probe probe, Task inputTask);

    /**
     * 清除探针数据
     */
    void clearProbeData();

    /**
     * Input and result share the DeviceDataGet type; TaskFactory passes the object decoded from a
     * "device_data_get" task context.
     */
    Future<Result<DeviceDataGet>> getDeviceData(DeviceDataGet deviceDataGet, Task task);

    /**
     * actionScript is the task context decoded by Utils.jsonStr2Obj as a String, not the raw
     * context text that handleImmediatelyMonitor is given.
     */
    Future<Result<String>> executeActionScript(String actionScript , Task task);

    /**
     * 处理立即设备监测
     * @param data
     * @param task
     * @return
     */
    Future<Result<Void>> handleImmediatelyMonitor(String data, Task task);

    /**
     * 清理缓存信息
     * @param cacheType
     */
    void clearCache(CacheType cacheType);

    /**
     * Invoked for "coreserver-ack-probe-online" tasks and given the Task itself rather than a
     * decoded input, yet TaskFactory only gets this far when that task's context is non-empty.
     */
    void upgradeProbe(Task task);
}
