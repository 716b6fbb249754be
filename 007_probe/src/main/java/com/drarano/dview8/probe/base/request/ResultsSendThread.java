/*
 * Runs forever as a worker for one priority level, draining result queues held in ProbeQueue and
 * forwarding their contents to the output provider in batches. The priority string picks the
 * group. "1" sends discovered devices and interfaces, then waits 3 s. "2" sends configuration
 * results and panel ports, then waits 1 s. "3" sends ping, monitor and WMI results, then waits 1
 * s. With any other value the loop repeats without sending or sleeping. Each send method takes
 * only what is queued at that moment without blocking, returns early when nothing is there, and
 * tags its batches with a Task built for this probe's id.
 */
package com.drarano.dview8.probe.base.request;

import com.drarano.dview8.common.model.device.DeviceInterfaces;
import com.drarano.dview8.common.model.device.Interfaces;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSet;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSets;
import com.drarano.dview8.common.model.monitor.DevicePingStatuses;
import com.drarano.dview8.common.model.monitor.DevicePortsSet;
import com.drarano.dview8.common.model.monitor.PingHourExtension;
import com.drarano.dview8.common.model.monitor.WmiWin32Info;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.ProbeProvider;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.service.discovery.DiscoveryService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ResultsSendThread implements Runnable{
    private static final Logger log = LoggerFactory.getLogger(ResultsSendThread.class);

    /**
     * These are batch limits. Loops that test with > send a batch once it holds one more than the
     * limit, so a limit of 50 sends 51 items at a time.
     */
    private static final int MAX_SMALL_MONITOR_SEND_SIZE = 50;
    private static final int MAX_MONITOR_SEND_SIZE = 4;
    private static final int MAX_PANEL_SEND_SIZE = 10;
    private static final int MAX_PING_SEND_SIZE = 50;
    /**
     * Interface batches are tested with >=, so they hold exactly 96.
     */
    private static final int MAX_INTERFACE_SIZE = 96;
    /**
     * Passed to discoveryService.sendDevices, which decides how the limit is used.
     */
    private static final int MAX_DEVICE_SIZE = 100;
    /**
     * Compared with "1", "2" and "3" in run, and fixed at construction.
     */
    private String priority;

    /**
     * Set by injection or through setOutputProvider. Every send method calls it, so it must be set
     * before run starts.
     */
    @Autowired
    private ProbeOutputProvider outputProvider;
    @Autowired
    private DiscoveryService discoveryService;

    public ResultsSendThread(String priority) {
        this.priority = priority;
    }

    @Override
    public void run() {
        // Nothing ends this loop. A Throwable from any step is logged and followed by a 3 s pause,
        // and the next round starts again from its first send; this includes an interrupt during
        // one of the sends' sleeps.
        while (true) {
            try {
                if ("1".equals(priority)) {
                    sendPriorityProbeResults();
                }
                if ("2".equals(priority)) {
                    sendMediumPriorityProbeResults();
                }
                if ("3".equals(priority)) {
                    sendLowPriorityProbeResults();
                }
            } catch (Throwable e) {
                log.error("Send probe results meet Throwable exceptions. --- {}", e.getMessage());
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e1) {
                    log.error("Send probe results meet Thread.sleep exceptions. --- {}", e1.getMessage());
                }
            }
        }
    }

    /**
     * The order is devices, then interfaces, then a 3 s pause before the next round.
     */
    public void sendPriorityProbeResults() throws Exception {
        discoveryService.sendDevices(MAX_DEVICE_SIZE);
        sendInterfaces();
        Thread.sleep(3000);
    }

    public void sendMediumPriorityProbeResults() throws Exception {
        sendConfigResults();
        sendPanelPortsResults();
        Thread.sleep(1000);
    }

    public void sendLowPriorityProbeResults() throws Exception {
        sendPingResults();
        sendMonitorResults();
        sendWmiMonitors();
        Thread.sleep(1000);
    }

    /**
     * Unlike the ping and monitor sends, this passes the raw list with no wrapper object, and one
     * Task is reused for every batch. With 120 queued items the > test sends 51, then 51, then the
     * last 18.
     */
    private void sendWmiMonitors() {
        BlockingQueue<WmiWin32Info> wmiMonQueue = ProbeQueue.getWmiMonitorQueue();
        Task taskDis = TaskUtils.buildTask("Wmi-Win32-Info", ProbeProvider.getProbeId());
        List<WmiWin32Info> wmiMonCaches = Lists.newArrayList();
        wmiMonQueue.drainTo(wmiMonCaches);

        if (Utils.isEmpty(wmiMonCaches)) {
            return;
        }

        List<WmiWin32Info> wmiSends = Lists.newArrayList();
        for (WmiWin32Info element : wmiMonCaches) {
            wmiSends.add(element);
            if (wmiSends.size() > MAX_SMALL_MONITOR_SEND_SIZE) {
                outputProvider.sendWmiWin32Info(wmiSends, taskDis, TaskStatus.SUCCESS.getValue());
                wmiSends = Lists.newArrayList();
            }
        }
        if (wmiSends.size() > 0) {
            outputProvider.sendWmiWin32Info(wmiSends, taskDis, TaskStatus.SUCCESS.getValue());
        }
    }

    /**
     * Sends drained ping results wrapped in DevicePingStatuses. The list is attached to a wrapper
     * before it is filled, and after each send a new list and a new wrapper replace both. For 101
     * items, 51 are sent inside the loop and the remaining 50 after it.
     */
    private void sendPingResults() {
        // ping
        BlockingQueue<PingHourExtension> pingQueue = ProbeQueue.getPingQueue();
        Task task = TaskUtils.buildTask("device-ping", ProbeProvider.getProbeId());
        List<PingHourExtension> devicePingCaches = Lists.newArrayList();
        pingQueue.drainTo(devicePingCaches);

        if (Utils.isEmpty(devicePingCaches)) {
            return;
        }

        List<PingHourExtension> devicePingSends = Lists.newArrayList();
        DevicePingStatuses output = new DevicePingStatuses();
        output.setDevicePingStatuses(devicePingSends);
        for (PingHourExtension element : devicePingCaches) {
            devicePingSends.add(element);
            if (devicePingSends.size() > MAX_PING_SEND_SIZE) {
                outputProvider.sendDevicePingStatuses(output, task, TaskStatus.SUCCESS.getValue());
                devicePingSends = Lists.newArrayList();
                output = new DevicePingStatuses();
                output.setDevicePingStatuses(devicePingSends);
            }
        }
        if (devicePingSends.size() > 0) {
            outputProvider.sendDevicePingStatuses(output, task, TaskStatus.SUCCESS.getValue());
        }
        devicePingCaches = null;
        devicePingSends = null;
    }

    /**
     * Handles two queues in turn: first the small-monitor queue in batches of up to 51, then the
     * regular monitor queue in batches of up to 5. An empty small queue does not stop the second
     * part; only an empty regular queue returns early.
     */
    private void sendMonitorResults() {
        // small monitor
        BlockingQueue<DeviceMonitorsSet> deviceSmallMonitorsQueue = ProbeQueue.getDevSmallMonitorsQueue();
        Task taskSmall = TaskUtils.buildTask("device-monitor", ProbeProvider.getProbeId());
        List<DeviceMonitorsSet> deviceSmallMonitorsSets = Lists.newArrayList();
        deviceSmallMonitorsQueue.drainTo(deviceSmallMonitorsSets);

        if (!Utils.isEmpty(deviceSmallMonitorsSets)) {
            List<DeviceMonitorsSet> deviceSmallMonitorsSetSends = Lists.newArrayList();
            DeviceMonitorsSets output = new DeviceMonitorsSets();
            output.setDeviceMonitorsSets(deviceSmallMonitorsSetSends);
            for (DeviceMonitorsSet element : deviceSmallMonitorsSets) {
                deviceSmallMonitorsSetSends.add(element);
                if (deviceSmallMonitorsSetSends.size() > MAX_SMALL_MONITOR_SEND_SIZE) {
                    outputProvider.sendDeviceMonitorsSets(output, taskSmall, TaskStatus.SUCCESS.getValue());
                    deviceSmallMonitorsSetSends = Lists.newArrayList();
                    output = new DeviceMonitorsSets();
                    output.setDeviceMonitorsSets(deviceSmallMonitorsSetSends);
                }
            }
            if (deviceSmallMonitorsSetSends.size() > 0) {
                outputProvider.sendDeviceMonitorsSets(output, taskSmall, TaskStatus.SUCCESS.getValue());
            }
            deviceSmallMonitorsSets = null;
            deviceSmallMonitorsSetSends = null;
        }

        BlockingQueue<DeviceMonitorsSet> deviceMonitorsQueue = ProbeQueue.getDeviceMonitorsQueue();
        // Both parts use the same task type but build separate Task objects.
        Task task = TaskUtils.buildTask("device-monitor", ProbeProvider.getProbeId());
        List<DeviceMonitorsSet> deviceMonitorsSets = Lists.newArrayList();
        deviceMonitorsQueue.drainTo(deviceMonitorsSets);

        if (Utils.isEmpty(deviceMonitorsSets)) {
            return;
        }

        List<DeviceMonitorsSet> deviceMonitorsSetSends = Lists.newArrayList();
        DeviceMonitorsSets output = new DeviceMonitorsSets();
        output.setDeviceMonitorsSets(deviceMonitorsSetSends);
        for (DeviceMonitorsSet element : deviceMonitorsSets) {
            deviceMonitorsSetSends.add(element);
            // With a limit of 4 and the > test, 12 results go out as 5, 5, then 2.
            if (deviceMonitorsSetSends.size() > MAX_MONITOR_SEND_SIZE) {
                outputProvider.sendDeviceMonitorsSets(output, task, TaskStatus.SUCCESS.getValue());
                deviceMonitorsSetSends = Lists.newArrayList();
                output = new DeviceMonitorsSets();
                output.setDeviceMonitorsSets(deviceMonitorsSetSends);
            }
        }
        if (deviceMonitorsSetSends.size() > 0) {
            outputProvider.sendDeviceMonitorsSets(output, task, TaskStatus.SUCCESS.getValue());
        }
        deviceMonitorsSets = null;
        deviceMonitorsSetSends = null;
    }

    /**
     * Sends DevicePortsSet lists directly, up to 11 per batch. For example, 25 queued sets go out
     * as 11, 11, then 3.
     */
    private void sendPanelPortsResults() {
        // panel port
        BlockingQueue<DevicePortsSet> devicePanelPortsQueue = ProbeQueue.getDevicePanelPortsQueue();
        Task task = TaskUtils.buildTask("device-port", ProbeProvider.getProbeId());
        List<DevicePortsSet> devicePortsSets = Lists.newArrayList();
        devicePanelPortsQueue.drainTo(devicePortsSets);

        if (Utils.isEmpty(devicePortsSets)) {
            return;
        }

        List<DevicePortsSet> devicePortsSetSends = Lists.newArrayList();
        for (DevicePortsSet element : devicePortsSets) {
            devicePortsSetSends.add(element);
            if (devicePortsSetSends.size() > MAX_PANEL_SEND_SIZE) {
                outputProvider.sendDevicePanelPortsSets(devicePortsSetSends, task, TaskStatus.SUCCESS.getValue());
                devicePortsSetSends = Lists.newArrayList();
            }
        }
        if (devicePortsSetSends.size() > 0) {
            outputProvider.sendDevicePanelPortsSets(devicePortsSetSends, task, TaskStatus.SUCCESS.getValue());
        }
        devicePortsSets = null;
        devicePortsSetSends = null;
    }

    /**
     * Groups drained results by config type and sends one SingleExecutionConfigResult per type,
     * each with a Task whose type is that config type. count covers all types together: every 1000
     * results, all current groups are sent and the map is cleared, so one type can be sent several
     * times per drain. For 2500 results, groups are flushed at 1000 and at 2000, and the last 500
     * are sent after the loop.
     */
    private void sendConfigResults() {
        BlockingQueue<DeviceConfigResult> deviceConfigResultQueue = ProbeQueue.getDeviceConfigResultQueue();
        List<DeviceConfigResult> deviceConfigResults = Lists.newArrayList();
        deviceConfigResultQueue.drainTo(deviceConfigResults);

        if (Utils.isEmpty(deviceConfigResults)) {
            return;
        }

        Map<String,SingleExecutionConfigResult> configTypeOfResultMap = Maps.newHashMap();
        int count = 0;
        for (DeviceConfigResult configResult : deviceConfigResults) {
            SingleExecutionConfigResult singleExecuConfigResult = configTypeOfResultMap.get(configResult.getConfigType());
            if (singleExecuConfigResult == null) {
                singleExecuConfigResult = new SingleExecutionConfigResult();
                singleExecuConfigResult.setConfigResults(Lists.newArrayList());
            }
            singleExecuConfigResult.getConfigResults().add(configResult);
            // Putting an existing group back changes nothing; the put matters only when the group
            // is new.
            configTypeOfResultMap.put(configResult.getConfigType(), singleExecuConfigResult);

            if (++count >= 1000) {
                Set<String> configTypes = configTypeOfResultMap.keySet();
                for (String configType : configTypes) {
                    Task task = TaskUtils.buildTask(configType, ProbeProvider.getProbeId());
                    singleExecuConfigResult = configTypeOfResultMap.get(configType);
                    outputProvider.sendDeviceConfigResult(singleExecuConfigResult, task, TaskStatus.SUCCESS.getValue());
                }
                configTypeOfResultMap.clear();
                count = 0;
            }
        }

        // Sends what is left after the last full 1000. The map is empty here when the total was an
        // exact multiple of 1000.
        Set<String> configTypes = configTypeOfResultMap.keySet();
        for (String configType : configTypes) {
            Task task = TaskUtils.buildTask(configType,ProbeProvider.getProbeId());
            SingleExecutionConfigResult singleExecuConfigResult = configTypeOfResultMap.get(configType);
            outputProvider.sendDeviceConfigResult(singleExecuConfigResult, task, TaskStatus.SUCCESS.getValue());
        }
        deviceConfigResults = null;
    }

    /**
     * Sends drained interfaces wrapped in DeviceInterfaces, in batches of exactly 96, passing "2"
     * as the status argument instead of TaskStatus.SUCCESS. One Task is reused, but its id is
     * replaced with a random UUID before each send, so every batch carries its own id.
     */
    private void sendInterfaces() {
        List<Interfaces> interfaceList = Lists.newArrayList();
        ProbeQueue.getInterfaceQueue().drainTo(interfaceList);

        if (Utils.isEmpty(interfaceList)) {
            return;
        }

        List<Interfaces> interfaceSendList = Lists.newArrayList();
        DeviceInterfaces output = new DeviceInterfaces();
        output.setInterfaces(interfaceSendList);
        Task task = TaskUtils.buildTask("add-interfaces", ProbeProvider.getProbeId());
        for (Interfaces intf : interfaceList) {
            interfaceSendList.add(intf);
            if (interfaceSendList.size() >= MAX_INTERFACE_SIZE) {
                task.setTaskId(UUID.randomUUID().toString());
                outputProvider.sendInterfaces(output, task, "2");
                interfaceSendList = Lists.newArrayList();
                output = new DeviceInterfaces();
                output.setInterfaces(interfaceSendList);
            }
        }

        // This last send runs even when the loop has just flushed. So 192 interfaces give sends of
        // 96, then 96, then an empty wrapper.
        task.setTaskId(UUID.randomUUID().toString());
        outputProvider.sendInterfaces(output, task, "2");
        interfaceList = null;
        interfaceSendList = null;
    }

    /* setter methods ------------------------------------------------------------------------------------------------------------ */

    public void setOutputProvider(final ProbeOutputProvider outputProvider) {this.outputProvider = outputProvider;}

    public void setDiscoveryService(final DiscoveryService discoveryService) {this.discoveryService = discoveryService;}
}
