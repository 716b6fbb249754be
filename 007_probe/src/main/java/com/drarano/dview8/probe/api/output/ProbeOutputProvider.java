/*
 * Turns each kind of probe output into one encrypted POST to the CoreServer. Most typed send
 * methods first add their item count to the shared SendCount, with a null list counting as 0;
 * several others, such as the WMI, ping, tool, SNMP and device-data sends, count nothing. Then
 * send serializes the output to JSON, a step that handleSuccess, handleFailed and
 * sendActionScriptRs skip. Every path builds a fresh Task in copyTask, so the caller's Task is not
 * modified, and ends in postResult, which compresses, encrypts and posts on the calling thread.
 * Exceptions while compressing, encrypting or posting are logged there and not rethrown.
 */
package com.drarano.dview8.probe.api.output;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.credit.ToolCommand;
import com.drarano.dview8.common.model.device.DeviceInterfaces;
import com.drarano.dview8.common.model.device.DiscoveryDevices;
import com.drarano.dview8.common.model.log.SystemLog;
import com.drarano.dview8.common.model.maintenance.DviewFile;
import com.drarano.dview8.common.model.maintenance.PingResult;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSet;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSets;
import com.drarano.dview8.common.model.monitor.DevicePingStatuses;
import com.drarano.dview8.common.model.monitor.DevicePortsSet;
import com.drarano.dview8.common.model.monitor.SyslogItems;
import com.drarano.dview8.common.model.monitor.TrapItems;
import com.drarano.dview8.common.model.monitor.WmiWin32Info;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.sflow.UdpPackets;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.model.topology.TopologyInfos;
import com.drarano.dview8.common.utils.AesUtilForProbe;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.ZlibUtils;
import com.drarano.dview8.probe.ProbeProvider;
import com.drarano.dview8.probe.base.request.CoreServerClient;
import com.drarano.dview8.probe.model.monitor.SendCount;
import com.drarano.dview8.probe.utils.LogPrint;
import com.google.common.collect.Maps;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Sends the probe's results to the CoreServer (POST /dview8/core/result). Each result travels in
 * a copy of its Task: the given status, the output as JSON, zlib-compressed into resultArray, the
 * whole task encrypted like the task requests. The post is made on the calling thread;
 * ResultsSendThread drains the probe queues and calls the send methods in batches.
 */
@Component
public class ProbeOutputProvider {

    private static final Logger log = LoggerFactory.getLogger(ProbeOutputProvider.class);

    /**
     * Results whose JSON is longer than this are recorded in length2ValueMap.
     */
    private static final int LARGE_DATA_LENGTH = 1024 * 1024;

    /**
     * At most this many large results are kept; the map starts again when it is full.
     */
    private static final int MAX_LARGE_DATA_COUNT = 100;

    /**
     * JSON length of large results sent -> the task that carried it (type and id).
     */
    private static final Map<Integer, String> length2ValueMap = Maps.newConcurrentMap();

    @Autowired
    private CoreServerClient coreClient;

    /**
     * Running totals of sent items per result kind. Each typed send adds its count before posting,
     * so a send whose post later fails is still counted.
     */
    @Autowired
    private SendCount sendCount;

    /**
     * Returns the live static map, not a copy, so readers see later puts and the clear done in
     * postResult.
     */
    public static Map<Integer, String> getLength2ValueMap() {
        return length2ValueMap;
    }

    /**
     * Reports the task as done, without a result.
     */
    public void handleSuccess(Task task) {
        // The copy keeps any errorCode and errorMessage already on the task, even though the
        // status is SUCCESS.
        Task output = copyTask(task, TaskStatus.SUCCESS.getValue());
        // A null result leaves resultArray unset, so only the task fields and status reach the
        // CoreServer.
        postResult(output, null);
    }

    /**
     * Reports the task as failed, with the error code and message.
     */
    public void handleFailed(int code, String msg, Task task) {
        Task output = copyTask(task, TaskStatus.FAILED.getValue());
        // These replace the error fields that copyTask carried over from the incoming task.
        output.setErrorCode(code);
        output.setErrorMessage(msg);
        postResult(output, null);
    }

    public void sendDiscoveryDevices(DiscoveryDevices output, Task task, String status) {
        // A null device list counts as 0, but a null output itself throws here, before anything is
        // posted.
        sendCount.addsendDiscoveryDeviceCount(output.getDevices() == null ? 0 : output.getDevices().size());
        send(output, task, status);
    }

    public void sendInterfaces(DeviceInterfaces output, Task task, String status) {
        sendCount.addsendInterfaceCount(output.getInterfaces() == null ? 0 : output.getInterfaces().size());
        send(output, task, status);
    }

    public void sendDiscoveryTopoInfos(TopologyInfos output, Task task, String status) {
        sendCount.addsendTopologyInfoCount(output.getTopologyInfos() == null ? 0 : output.getTopologyInfos().size());
        send(output, task, status);
    }

    public void sendDeviceMonitorsSets(DeviceMonitorsSets output, Task task, String status) {
        sendCount.addsendDeviceMonitorsSetsCount(output.getDeviceMonitorsSets() == null ? 0 : output.getDeviceMonitorsSets().size());
        send(output, task, status);
    }

    public void sendDevicePanelPortsSets(List<DevicePortsSet> output, Task task, String status) {
        // The list must not be null, because size() is called on it before send.
        sendCount.addsendDevicePanelPortsSetsCount(output.size());
        send(output, task, status);
    }

    public void sendDevicePingStatuses(DevicePingStatuses output, Task task, String status) {
        sendCount.addsendDevicePingStatusesCount(output.getDevicePingStatuses() == null ? 0 : output.getDevicePingStatuses().size());
        send(output, task, status);
    }

    public void sendWmiWin32Info(List<WmiWin32Info> output, Task task, String status) {
        send(output, task, status);
    }

    public void sendSyslogs(SyslogItems output, Task task, String status) {
        sendCount.addsendSyslogsCount(output.getSyslogItems() == null ? 0 : output.getSyslogItems().size());
        send(output, task, status);
    }

    public void sendTraps(TrapItems output, Task task, String status) {
        sendCount.addsendTrapsCount(output.getTrapItem() == null ? 0 : output.getTrapItem().size());
        send(output, task, status);
    }

    public void sendSystemLogs(List<SystemLog> output, Task task, String status) {
        sendCount.addsendSystemLogsCount(output.size());
        send(output, task, status);
    }

    public void sendFlowDatagram(UdpPackets output, Task task, String status) {
        sendCount.addsendFlowDatagramCount(output.getUdpPacketList() == null ? 0 : output.getUdpPacketList().size());
        send(output, task, status);
    }

    public void sendConfigFile(DviewFile output, Task task, String status) {
        // A file always counts as one item, whatever its size.
        sendCount.addsendConfigFileCount(1);
        send(output, task, status);
    }

    public void sendDeviceConfigResult(SingleExecutionConfigResult output, Task task, String status) {
        sendCount.addsendDeviceConfigResultCount(output.getConfigResults() == null ? 0 : output.getConfigResults().size());
        send(output, task, status);
    }

    public void sendProbeDetails(Probe output, Task task, String status) {
        send(output, task, status);
    }

    public void sendPingResult(PingResult output, Task task, String status) {
        send(output, task, status);
    }

    /**
     * The CLI output goes as a JSON string, which the webapi decodes back to text.
     */
    public void sendToolCli(String output, Task task, String status) {
        send(output, task, status);
    }

    public void sendToolCommand(ToolCommand output, Task task, String status) {
        send(output, task, status);
    }

    public void sendSnmpCommandResult(SnmpReturn output, Task task, String status) {
        send(output, task, status);
    }

    public void sendSnmpWorkResult(JSONObject output, Task task, String status) {
        send(output, task, status);
    }

    public void sendDeviceData(DeviceMonitorsSet output, Task task, String status) {
        send(output, task, status);
    }

    /**
     * The result is already JSON (the script or monitor output) and goes as it is.
     */
    public void sendActionScriptRs(String result, Task task, String status) {
        // Unlike sendToolCli, the string is not passed through obj2JsonStr, so it is compressed
        // exactly as given.
        Task output = copyTask(task, status);
        postResult(output, result);
    }

    private void send(Object output, Task task, String status) {
        Task result = copyTask(task, status);
        // A null output is passed on as a null result rather than being serialized.
        postResult(result, output == null ? null : Utils.obj2JsonStr(output));
    }

    /**
     * The task as sent: its own fields and the new status, without its context.
     */
    private Task copyTask(Task task, String status) {
        // A new Task keeps the caller's task unchanged; any field not set below stays at the value
        // a new Task holds.
        Task output = new Task();
        output.setTaskId(task.getTaskId());
        output.setBusinessId(task.getBusinessId());
        output.setProbeId(task.getProbeId());
        output.setTaskType(task.getTaskType());
        // The status is the caller's string and is not checked here; handleSuccess and
        // handleFailed pass TaskStatus values.
        output.setTaskStatus(status);
        output.setRunStatus(task.getRunStatus());
        output.setExecuteTime(task.getExecuteTime());
        output.setExpireTime(task.getExpireTime());
        output.setCreateTime(task.getCreateTime());
        output.setUpdateTime(task.getUpdateTime());
        output.setTaskVersion(task.getTaskVersion());
        output.setExtTimestamp(task.getExtTimestamp());
        output.setHandlerIds(task.getHandlerIds());
        output.setErrorCode(task.getErrorCode());
        output.setErrorMessage(task.getErrorMessage());
        return output;
    }

    private void postResult(Task task, String result) {
        // The URL is read before the try block so the failure log can name it.
        String url = ProbeProvider.getResultUrl();
        try {
            if (!Utils.isEmpty(result)) {
                // The limit counts String characters, not UTF-8 bytes. For example, a
                // 2,000,000-character JSON for task type X with id 5 is over 1,048,576, so it is
                // recorded as 2000000 -> "X@5".
                if (result.length() > LARGE_DATA_LENGTH) {
                    // When 100 entries are held, the next large result empties the map first,
                    // leaving the map with that one entry afterwards.
                    if (length2ValueMap.size() >= MAX_LARGE_DATA_COUNT) {
                        length2ValueMap.clear();
                    }
                    // The map is keyed by length, so two large results of equal length keep only
                    // the later task.
                    length2ValueMap.put(result.length(), task.getTaskType() + "@" + task.getTaskId());
                }
                // The CoreServer unpacks resultArray into result (UTF-8).
                task.setResultArray(ZlibUtils.compress(result.getBytes(StandardCharsets.UTF_8)));
            }
            // Serialized after setResultArray, so the compressed bytes travel inside this JSON.
            String strSend = Utils.obj2JsonStr(task);
            if (LogPrint.LogSender) {
                // When enabled, this logs the uncompressed result, which may be over a megabyte.
                log.info("[Send @ {}] {}, result:{}", task.getTaskType(), task.toSimpleString(), result);
            }

            // Encryption and decryption use the same key, so the calls must be changed together.
            strSend = AesUtilForProbe.encrypt("PROBE_AES_KEY_PLACEHOLDER", strSend);

            // The post blocks the calling thread until the client returns.
            coreClient.postCoreServer(strSend, url);
        } catch (Exception e) {
            // Only the exception message is logged, at info level. The caller gets no signal and
            // nothing here retries.
            log.info("[Sender @ {}] Send result to CoreServer({}) failed. -- {}", task.getTaskType(), url, e.getMessage());
        }
    }
}
