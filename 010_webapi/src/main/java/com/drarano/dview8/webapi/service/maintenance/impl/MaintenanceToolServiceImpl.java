/*
 * Runs ping, SNMP ping, trace route and device CLI commands against a target IP in a network, and
 * manages each user's saved CLI connections. Every tool call validates its request with
 * checkPingParamDTO, which returns the network's probe only if it is online and enabled, then
 * builds a MaintenanceTool with buildPingCommand. A probe whose id contains LocalProbe runs the
 * tool in this process. Any other probe gets a submitted task whose stored result is polled once a
 * second until it appears or the retries run out. CLI output is cleaned into lines by
 * handleCliResult, and CLI runs on known devices are logged.
 */
package com.drarano.dview8.webapi.service.maintenance.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.maintenance.PingParamDTO;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.log.DeviceConfigLog;
import com.drarano.dview8.common.model.maintenance.CliConnection;
import com.drarano.dview8.common.model.maintenance.MaintenanceTool;
import com.drarano.dview8.common.model.maintenance.PingResult;
import com.drarano.dview8.common.model.maintenance.TraceRouteResult;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.IpPing;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.SnmpPing;
import com.drarano.dview8.common.utils.TraceRt;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.cli.CliUtils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.log.DeviceConfigLogDBService;
import com.drarano.dview8.database.service.maintenance.CliConnectionDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.webapi.service.maintenance.MaintenanceToolService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class MaintenanceToolServiceImpl extends AbstractAuthorityService implements MaintenanceToolService {
    private static final Logger log = LoggerFactory.getLogger(MaintenanceToolServiceImpl.class);

    @Autowired
    private CliUtils cliUtils;
    @Autowired
    private WebApiUtils webApiUtils;
    @Autowired
    private TaskDBService taskDBService;
    @Autowired
    private NetworkDBService networkDBService;
    @Autowired
    private DeviceDBService deviceDBService;
    @Autowired
    private ProbeDBService probeDBService;
    @Autowired
    private MessageSource messageSource;
    @Autowired
    private DeviceConfigLogDBService deviceConfigLogDBService;
    @Autowired
    private CliConnectionDBService cliConnectionDBService;

    /**
     * Provides the access mode passed to Utils.checkVisitorCanAccess, the first step of every
     * operation here except queryCliConnections.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /**
     * Pings the target IP and returns the output lines. A local run uses IpPing with the probe's
     * own IP set as its probe IP, plus the requested count and packet size. A remote run polls up
     * to 40 times, one second apart, about 40 seconds in all, and then throws a localized timeout
     * error.
     */
    @Override
    public Result<List<String>> ping(PingParamDTO ping) throws Exception {
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
        // A plain ping needs neither a credential nor write authority, so both check flags are
        // false.
        Probe probe = checkPingParamDTO(ping, false, false);
        Locale locale = LocaleContextHolder.getLocale();
        PingResult pingResult = new PingResult();
        String message = null;
        MaintenanceTool pingCommand = buildPingCommand(ping, "Ping");

        //1. local execute
        if (probe.getProbeId() != null && probe.getProbeId().contains("LocalProbe")) {
            IpPing ipPing = new IpPing();
            ipPing.setProbeIp(probe.getIp());
            List<String> pingList = ipPing.pingAndGetResult(ping.getIp(), ping.getPingTimes(), ping.getBytes());
            return Utils.success(pingList);
        }

        //2. probe execute
        List<String> probeIds = Lists.newArrayList();
        probeIds.add(probe.getProbeId());
        // The task goes to the core server for this one probe, and its id is the key polled below.
        // snmpPing and traceRoute submit the same task type and differ only in the pingType label
        // carried in the command.
        Task task = webApiUtils.submitTask2CoreServerPro(pingCommand, null, "execute-ping", probeIds, null, null);
        for (int i = 0; i < 40; i++) {
            Task resultTask = taskDBService.queryTaskById(task.getTaskId());
            // An empty result means the probe has not answered yet. The first non-empty result is
            // parsed as PingResult JSON, and only its ping output lines are returned.
            if (resultTask != null && !Utils.isEmpty(resultTask.getResult())) {
                String resultStr = resultTask.getResult();
                pingResult = Utils.jsonStr2Obj(resultStr, PingResult.class);
                return Utils.success(pingResult.getPingResult());
            }
            Thread.sleep(1000);
        }
        message = messageSource.getMessage("common.timeout.error", null, locale);
        throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.timeout.error", null);
    }

    /**
     * SNMP ping requires a credential, so checkPingParamDTO runs with checkCredit true. The local
     * path hands the whole MaintenanceTool to SnmpPing. The remote path polls up to 45 times,
     * about 45 seconds, and returns the full parsed PingResult rather than just its lines.
     */
    @Override
    public Result<PingResult> snmpPing(PingParamDTO ping) throws Exception {
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
        Probe probe = checkPingParamDTO(ping, true, false);
        Locale locale = LocaleContextHolder.getLocale();
        PingResult pingResult = new PingResult();
        MaintenanceTool pingCommand = buildPingCommand(ping, "Snmp Ping");
        String message = null;

        //1. local execute
        if (probe.getProbeId() != null && probe.getProbeId().contains("LocalProbe")) {
            SnmpPing snmpPing = new SnmpPing();
            pingResult = snmpPing.ping(pingCommand);
            return Utils.success(pingResult);
        }

        //2. probe execute
        List<String> probeIds = Lists.newArrayList();
        probeIds.add(probe.getProbeId());
        Task task = webApiUtils.submitTask2CoreServerPro(pingCommand, null, "execute-ping", probeIds, null, null);
        for (int i = 0; i < 45; i++) {
            Task resultTask = taskDBService.queryTaskById(task.getTaskId());
            if (resultTask != null && !Utils.isEmpty(resultTask.getResult())) {
                String resultStr = resultTask.getResult();
                pingResult = Utils.jsonStr2Obj(resultStr, PingResult.class);

                return Utils.success(pingResult);
            }
            Thread.sleep(1000);
        }
        message = messageSource.getMessage("common.timeout.error", null, locale);
        throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.timeout.error", null);
    }

    /**
     * Returns the hop list for the target. It shares the ping task type and is told apart only by
     * the Trace Route label.
     */
    @Override
    public Result<List<TraceRouteResult>> traceRoute(PingParamDTO ping) throws Exception {
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
        Probe probe = checkPingParamDTO(ping, false, false);
        Locale locale = LocaleContextHolder.getLocale();
        PingResult pingResult = new PingResult();
        MaintenanceTool pingCommand = buildPingCommand(ping, "Trace Route");
        // The ping count is forced to 1 only in the command sent to a remote probe. The local
        // TraceRt call below still takes the hop limit and ping count straight from the request.
        pingCommand.setPingTimes(1);
        String message = null;

        //1. local execute
        if (probe.getProbeId() != null && probe.getProbeId().contains("LocalProbe")) {
            TraceRt traceRt = new TraceRt();
            List<TraceRouteResult> traceRoute = traceRt.traceRoute(ping.getIp(), ping.getHops(), ping.getPingTimes());
            return Utils.success(traceRoute);
        }
        //2. probe execute
        List<String> probeIds = Lists.newArrayList();
        probeIds.add(probe.getProbeId());
        Task task = webApiUtils.submitTask2CoreServerPro(pingCommand, null, "execute-ping", probeIds, null, null);
        for (int i = 0; i < 40; i++) {
            Task resultTask = taskDBService.queryTaskById(task.getTaskId());
            if (resultTask != null && !Utils.isEmpty(resultTask.getResult())) {
                String resultStr = resultTask.getResult();
                pingResult = Utils.jsonStr2Obj(resultStr, PingResult.class);
                // A result that arrives with no hops is treated as a failure, not an empty
                // success. The caller then gets the trace.route.failed message instead of an empty
                // list.
                if (Utils.isEmpty(pingResult.getTraceRoute())) {
                    log.error("Failed to trace route----{}", Utils.getLineInfo());
                    message = messageSource.getMessage("trace.route.failed", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "trace.route.failed", null);
                }
                return Utils.success(pingResult.getTraceRoute());
            }
            Thread.sleep(1000);
        }
        message = messageSource.getMessage("common.timeout.error", null, locale);
        throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.timeout.error", null);
    }

    /**
     * Runs one CLI command on the device at the target IP and returns the cleaned output lines.
     * Both a credential and write authority on the network are required. Remote runs poll up to 30
     * times, about 30 seconds.
     */
    @Override
    public Result<List<String>> cli(PingParamDTO param, HttpServletRequest request) throws Exception {
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
        Probe probe = checkPingParamDTO(param, true, true);
        // The token request parameter is written into the credential's userId further down,
        // replacing whatever the client sent there.
        String token = request.getParameter("token");

        Locale locale = LocaleContextHolder.getLocale();
        List<String> result = new ArrayList<>();
        MaintenanceTool maintenanceTool = buildPingCommand(param, "Cli");

        // The device record is used only for the configuration log. When no device matches, the
        // command still runs and no log entry is written.
        Device device = deviceDBService.queryDeviceByIpAddrNetworkIdAndType(param.getIp(),
                param.getNetworkId(), "1", new String[]{"networkId"});

        String message = null;

        // A trailing ω marks a tab request. Every ω in the command is then replaced with a tab
        // character, and the tab flag changes how handleCliResult cleans the output.
        boolean tab = false;
        if (maintenanceTool.getCommand().endsWith("ω")) {
            tab = true;
            maintenanceTool.setCommand(maintenanceTool.getCommand().replace("ω", "\t"));
        }
        maintenanceTool.getCredit().setUserId(token);

        //1. local execute
        if (probe.getProbeId() != null && probe.getProbeId().contains("LocalProbe")) {
            // The executed command is the tab-converted one. That same text is later compared
            // against the echoed first line.
            String resultStr = cliUtils.executeCli(maintenanceTool.getDeviceType(), maintenanceTool.getCommand(),
                    maintenanceTool.getIp(), maintenanceTool.getCredit());
            result = handleCliResult(resultStr, tab, maintenanceTool.getCommand());
            // Raw device output reaches the application log only when LogCliTelnet is enabled.
            if (LogPrintUtils.LogCliTelnet) {
                log.info("[CLI @ Execute] web execute cli.\nip:{}\ncommand:\"{}\"\nrs:{}",
                        maintenanceTool.getIp(), maintenanceTool.getCommand(), resultStr);
            }
            recordDeviceConfigLog(result, device, param);
            return Utils.success(result);
        }

        //2. probe execute
        List<String> probeIds = Lists.newArrayList();
        probeIds.add(probe.getProbeId());
        Task task = webApiUtils.submitTask2CoreServerPro(maintenanceTool, null, "tool-cli", probeIds, null, null);
        for (int i = 0; i < 30; i++) {
            Task resultTask = taskDBService.queryTaskById(task.getTaskId());
            if (resultTask != null && !Utils.isEmpty(resultTask.getResult())) {
                String resultStr = resultTask.getResult();
                // The stored task result is a JSON string value, so it is decoded to plain output
                // text before line handling.
                resultStr = Utils.jsonStr2Obj(resultStr, String.class);
                result = handleCliResult(resultStr, tab, maintenanceTool.getCommand());

                recordDeviceConfigLog(result, device, param);
                return Utils.success(result);
            }
            Thread.sleep(1000);
        }
        // On timeout the result list is still empty, so recordDeviceConfigLog stores a failed
        // entry with Response null before the timeout error is thrown.
        recordDeviceConfigLog(result, device, param);
        message = messageSource.getMessage("common.timeout.error", null, locale);
        throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.timeout.error", null);
    }

    /**
     * Saves a new connection owned by the caller. Any id or user id sent in the request is
     * replaced with a fresh UUID and the current user, and the create and update times share one
     * timestamp.
     */
    @Override
    public Result<CliConnection> addCliConnection(CliConnection cliConnection) {
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
        cliConnection.setId(Utils.getUUID());
        cliConnection.setUserId(getUserId());
        Date date = new Date();
        cliConnection.setCreateTime(date);
        cliConnection.setUpdateTime(date);
        cliConnectionDBService.saveCliConnections(Lists.newArrayList(cliConnection));
        return Utils.success(cliConnection);
    }

    /**
     * Updates a saved connection only if it exists and belongs to the caller. One owned by someone
     * else gets the same not-exist error as a missing one. Owner and creation time are copied from
     * the stored row, so the request cannot change them.
     */
    @Override
    public Result<Void> updateCliConnection(CliConnection param) {
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
        CliConnection cliConnection = cliConnectionDBService.queryById(param.getId());
        Locale locale = LocaleContextHolder.getLocale();
        String message = null;
        if (cliConnection == null || !Objects.equals(cliConnection.getUserId(), this.getUserId())) {
            message = messageSource.getMessage("common.data.not.exist", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }
        param.setUserId(cliConnection.getUserId());
        param.setCreateTime(cliConnection.getCreateTime());
        param.setUpdateTime(new Date());
        cliConnectionDBService.updateCliConnections(Lists.newArrayList(param));
        return Utils.success(null);
    }

    /**
     * Deletes by id after the same existence and ownership check as updateCliConnection.
     */
    @Override
    public Result<Void> deleteCliConnection(String id) {
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
        CliConnection cliConnection = cliConnectionDBService.queryById(id);
        Locale locale = LocaleContextHolder.getLocale();
        String message = null;
        if (cliConnection == null || !Objects.equals(cliConnection.getUserId(), this.getUserId())) {
            message = messageSource.getMessage("common.data.not.exist", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }

        cliConnectionDBService.deleteCliConnections(Lists.newArrayList(id));
        return Utils.success(null);
    }

    /**
     * Lists only the connections whose owner is the current user.
     */
    @Override
    public Result<List<CliConnection>> queryCliConnections() {
        List<CliConnection> list = cliConnectionDBService.queryByUserId(this.getUserId());
        return Utils.success(list);
    }

    /**
     * Turns raw CLI output into display lines. host is true only for a tab request whose raw
     * output has no escape character, and it is decided before ANSI sequences are stripped. Output
     * containing Exception: is returned whole as a single line and skips every later filter.
     */
    private List<String> handleCliResult(String resultStr, boolean tab, String commond) {
        List<String> result = new ArrayList<>();
        boolean host = false;
        if (resultStr.contains("\u001b") || !tab) {
            host = false;
        } else {
            host = true;
        }
        resultStr = Utils.replaceANSIStr(resultStr);
        if (tab) {
            // This removes the two-character text backslash-t, not real tab characters, and then
            // trims surrounding whitespace.
            resultStr = resultStr.replace("\\t", "");
            resultStr = resultStr.trim();
        }
        // Outside host mode, runs of spaces collapse to one. For example, show followed by three
        // spaces and ip becomes show ip.
        if (!host) {
            resultStr = resultStr.replaceAll(" +", " ");
        }
        if (resultStr.contains("Exception:")) {
            return Lists.newArrayList(resultStr);
        }
        // Separators are tried in a fixed order, and only the first one present is used to split.
        // Output with none of them stays one line.
        if (resultStr.contains("\n\r")) {
            Collections.addAll(result, resultStr.split("\n\r"));
        } else if (resultStr.contains("\\r\\n")) {
            resultStr = resultStr.replace("\\t", " ");
            Collections.addAll(result, resultStr.split("\\r\\n"));
        } else if (resultStr.contains("\r\n")) {
            Collections.addAll(result, resultStr.split("\r\n"));
        } else {
            result.add(resultStr);
        }

        // Order matters. Repeated paging prompts and a bare carriage-return first line are removed
        // first, then host mode prepends its two header lines, and last the echoed command is
        // dropped. That last step is skipped for tab requests, so the headers stay first.
        result = filterRedundantStr(result, commond);
        result = handleHostTabCommand(result, host);

        result = handleEqualCommand(result, tab, commond);
        return result;
    }

    /**
     * 处理output首行，回显与输入的命令一致的情况
     *
     * @param result
     * @param tab
     * @param command
     * @return
     */
    private List<String> handleEqualCommand(List<String> result, boolean tab, String command) {
        if (tab) {
            return result;
        }
        // Backspace characters are stripped from the command before comparing, and the first line
        // is removed only on an exact match. For example, command show ver drops a first line show
        // ver but keeps show ver extra.
        command = command.replaceAll("\b", "");
        if (result.indexOf(command) == 0) {
            result.remove(0);
        }
        return result;
    }

    /**
     * 用于处理在命令执行中，要检查命令回显末尾字符串是否包含#、$、> 等关键字
     *
     * @param result
     * @param host
     * @return
     */
    private List<String> handleHostTabCommand(List<String> result, boolean host) {
        // The two header lines tell the client how to append the output. A last line containing #,
        // $ or > gives append:nextLine, otherwise append:firstLine. For example, a last line
        // router# yields operation:append, append:nextLine, then the output lines.
        if (!Utils.isEmpty(result) && host) {
            String str = result.get(result.size() - 1);
            List<String> resultlist = Lists.newArrayList("operation:append");
            String appandCol = "append:firstLine";
            if (str.contains("#") || str.contains("$") || str.contains(">")) {
                appandCol = "append:nextLine";
            }
            resultlist.add(appandCol);
            resultlist.addAll(result);
            return resultlist;
        }
        return result;
    }

    /**
     * 剔除同一行中重复出现的 --More-- or (q)uit (a)ll 分页提示
     */
    private List<String> filterRedundantStr(List<String> result, String command) {
        if (Utils.isEmpty(result)) {
            return result;
        }
        // When the command is a lone carriage return, nΩ or a, a first line that starts and ends
        // with a carriage return is dropped.
        String firstLine = result.get(0);
        if (("\r".equals(command) || "nΩ".equals(command) || "a".equals(command))
                && firstLine.startsWith("\r") && firstLine.endsWith("\r")) {
            result.remove(0);
        }

        List<String> resultList = Lists.newArrayList();
        String matchStr = "--More-- or (q)uit (a)ll";
        for (String str : result) {
            int beginIndex = str.indexOf(matchStr);
            int lastIndex = str.lastIndexOf(matchStr);
            // Only lines holding the prompt at least twice are rewritten. The first copy is cut
            // out along with one carriage return right after it and any spaces after that, and
            // later copies stay. For example, abc, prompt, carriage return, two spaces, xyz,
            // prompt becomes abcxyz followed by one prompt. If only spaces follow the first copy,
            // nothing after it is skipped.
            if (beginIndex != -1 && lastIndex != -1 && beginIndex != lastIndex) {
                //存在多个同样的字符串
                String value1 = str.substring(0, beginIndex);
                char[] strs = str.toCharArray();
                int beginIndex2 = beginIndex + matchStr.length();
                for (int i = beginIndex2; i < str.length(); i++) {
                    char c = strs[i];
                    if (i == beginIndex2 && '\r' == c) {
                        continue;
                    }
                    if (' ' == strs[i]) {
                        continue;
                    } else {
                        beginIndex2 = i;
                        break;
                    }
                }
                String value2 = str.substring(beginIndex2, str.length());
                resultList.add(value1 + value2);
                continue;
            }
            resultList.add(str);
        }
        return resultList;
    }

    /**
     * Writes one configuration log entry for a CLI run, labelled CLI plus the protocol. For
     * example, protocol SSH gives CLI SSH as function, type, category and method. Nothing is
     * written when no device matched the target.
     */
    private void recordDeviceConfigLog(List<String> taskResult, Device device, PingParamDTO param) throws Exception {
        if (device == null) {
            return;
        }

        String command = param.getCommand();
        String protocol = param.getProtocol();
        String function = "CLI " + protocol;
        DeviceConfigLog configLog = new DeviceConfigLog();
        configLog.setId(Utils.getUUID());
        configLog.setUserId(this.getUserId());//current login user
        configLog.setDeviceId(device.getId());
        configLog.setNetworkId(device.getNetworkId());
        configLog.setConfigFunction(function);
        // The site id is set only when the device's network is found.
        Network network = networkDBService.selectSimpleNetworkById(device.getNetworkId());
        if (network != null) {
            configLog.setSiteId(network.getSiteId());
        }
        boolean failed = false;
        String failedMsg = "";
        // The output lines are joined with spaces and searched for failed., send cli command
        // timeout or Exception. Any match, or empty output, marks the run failed.
        if (!Utils.isEmpty(taskResult)) {
            String result = StringUtils.join(taskResult, " ");
            failed = result.contains("failed.") || result.contains("send cli command timeout")
                    || result.contains("Exception");
            failedMsg = result;
        } else {
            failed = true;
            failedMsg = "Response null";
        }
        configLog.setConfigResult("Done");
        if (failed) {
            // The failure text is the whole joined output with every Exception: marker removed.
            // For example, Exception: login refused gives Failed( login refused).
            failedMsg = failedMsg.replace("Exception:", "");
            configLog.setConfigResult("Failed" + "(" + failedMsg + ")");
        }
        configLog.setConfigType(function);
        configLog.setLogTime(new Date());
        ConfigurationTemplate template = new ConfigurationTemplate();
        template.setConfigCategory(function);
        template.setMethod(function);
        template.setCliCommand(command);
        configLog.setConfigTemplates(Lists.newArrayList(template));
        configLog.setTask("tool-cli");

        // The stored template list is the one returned by
        // ConfigTemplateUtils.enableConfigLogTemplates, which replaces the list set just above.
        List<ConfigurationTemplate> list = ConfigTemplateUtils.enableConfigLogTemplates(Lists.newArrayList(template));
        configLog.setConfigTemplates(list);
        deviceConfigLogDBService.createSystemLogs(Lists.newArrayList(configLog));
    }

    /**
     * Copies the request fields into a new MaintenanceTool with a fresh UUID, the current user's
     * name and the given type label. cli later edits the returned object's command and credential.
     */
    private MaintenanceTool buildPingCommand(PingParamDTO param, String pingType) {
        MaintenanceTool maintenanceTool = new MaintenanceTool();
        maintenanceTool.setId(Utils.getUUID());
        maintenanceTool.setUserName(this.getUser().getUserName());
        maintenanceTool.setIp(param.getIp());
        maintenanceTool.setPingTimes(param.getPingTimes());
        maintenanceTool.setHops(param.getHops());
        maintenanceTool.setSiteName(param.getSiteName());
        maintenanceTool.setNetworkId(param.getNetworkId());
        maintenanceTool.setCredit(param.getCredit());
        maintenanceTool.setPingType(pingType);
        maintenanceTool.setCommand(param.getCommand());
        maintenanceTool.setBytes(param.getBytes());
        return maintenanceTool;
    }

    /**
     * 检查入参
     *
     * @param ping
     */
    private Probe checkPingParamDTO(PingParamDTO ping, boolean checkCredit, boolean checkAuthority) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = null;
        // Checks run in a fixed order and the first failure throws: IP, network id, credential
        // when requested, network existence, write authority when requested, then probe
        // availability. The network id error uses the generic param-check message but carries
        // network.id.empty as its key.
        if (Utils.isEmpty(ping.getIp())) {
            message = messageSource.getMessage("common.ip.empty", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.ip.empty", null);
        }
        if (Utils.isEmpty(ping.getNetworkId())) {
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "network.id.empty", null);
        }
        if (checkCredit && ping.getCredit() == null) {
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "credit.empty", null);
        }
        Network network = networkDBService.selectSimpleNetworkById(ping.getNetworkId());
        if (network == null) {
            message = messageSource.getMessage("network.not.exist", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "network.not.exist", null);
        }

        // Write authority is checked against the network id, and only after the network is known
        // to exist.
        if (checkAuthority && !checkUserWriteAuthority(ping.getNetworkId())) {
            message = messageSource.getMessage("common.device.not.authority", null, locale);
            log.error(message + "----{}", Utils.getLineInfo());
            throw new ServiceException(DViewError.ErrorTag.UNAUTHORIZED, message, "common.device.not.authority", null);
        }
        // The probe is the one assigned to the network. It counts as available only when isOnline
        // and isEnable are both true and status is online, and a null flag counts as false.
        Probe probe = probeDBService.queryIsOnlineById(network.getProbeId());
        boolean onLine = false;
        if (probe != null) {
            if (probe.getIsOnline() != null && probe.getIsOnline() && probe.getIsEnable() != null && probe.getIsEnable() && "online".equals(probe.getStatus())) {
                onLine = true;
            }
        }
        if (!onLine) {
            // The error names the probe, or the network's probe id when no probe record was found.
            // Because every unavailable probe throws here, the returned probe is never null.
            String prbeName = network.getProbeId();
            if (probe != null) {
                prbeName = probe.getProbeName();
            }
            String[] param = new String[]{prbeName};
            message = messageSource.getMessage("maintenance.probe.not.available", param, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "maintenance.probe.not.available", Lists.newArrayList(param));
        }
        return probe;
    }
}
