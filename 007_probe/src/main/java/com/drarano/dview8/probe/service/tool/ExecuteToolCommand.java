/*
 * Runs one diagnostic tool command for a task. handle picks an executor by the command type
 * string: ssh, telnet, ping or traceRt. Each executor writes its output lines into the command's
 * return list. The updated command is then sent with SUCCESS status and returned. An unknown type
 * is sent back unchanged, and connection or login failures appear as text in the return list
 * instead of being thrown.
 */
package com.drarano.dview8.probe.service.tool;

import com.drarano.dview8.common.model.credit.ToolCommand;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.IpPing;
import com.drarano.dview8.common.utils.TraceRt;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.model.protocol.SSHResInfo;
import com.drarano.dview8.probe.model.protocol.TelnetCommandAndCon;
import com.drarano.dview8.probe.utils.ProbeUtils;
import com.drarano.dview8.probe.utils.protocol.SshProvider;
import com.drarano.dview8.probe.utils.protocol.TelnetProvider;
import com.google.common.collect.Lists;

import java.util.List;

public class ExecuteToolCommand {
    private ProbeOutputProvider outputProvider;
    private ToolCommand element;
    private Task task;

    public ExecuteToolCommand(ToolCommand element,
                              Task task, ProbeOutputProvider outputProvider) {
        this.element = element;
        this.task = task;
        this.outputProvider = outputProvider;
    }

    public ToolCommand handle() {
        // Matching is case-sensitive, so "SSH" falls to default; a null command type makes the
        // string switch throw NullPointerException.
        switch (element.getCommandType()) {
            case "ssh":
                element = executeSsh(this.task, this.element);
                break;
            case "telnet":
                element = executeTelnet(this.task, this.element);
                break;
            case "ping":
                element = executePing(this.task, this.element);
                break;
            case "traceRt":
                element = executeTraceRt(this.task, this.element);
                break;
            default:
                break;
        }
        this.outputProvider.sendToolCommand(element, this.task, TaskStatus.SUCCESS.getValue());
        return element;
    }

    private ToolCommand executeSsh(Task task, ToolCommand element) {

        SshProvider shServers = new SshProvider();
        SSHResInfo result = shServers.connect(element.getDstIp(),element.getCredit().getPort(), element.getCredit().getUserName(), element.getCredit().getPassword());
        List<String> excutes = Lists.newArrayList();
        // An empty error text from connect is taken to mean the session is open.
        if (Utils.isEmpty(result.getErrRes())) {
            result = shServers.sendCmd(element.getInputCommand(), 200);
            // Standard output is kept unless it is exactly empty, in which case the error output
            // is used instead; either way the list holds one entry.
            if ("".equals(result.getOutRes())) {
                excutes.add(result.getErrRes());
            } else {
                excutes.add(result.getOutRes());
            }
        }else {
            // Any connect error is reported with this fixed text rather than the actual error
            // message.
            excutes.add("Connection refused: connect");
        }
        element.setReturnOidValueList(excutes);

        return element;
    }

    private ToolCommand executeTelnet(Task task, ToolCommand element) {

        boolean ifConnetFirst = false;
        TelnetProvider telnetServer = new TelnetProvider();
        TelnetCommandAndCon telnetCommandLastTime = telnetServer.connect(element.getDstIp(), element.getCredit().getPort(),true);
        List<String> excutes = Lists.newArrayList();
        // A null rest info from connect is treated as a failed connection; the message built below
        // includes the destination IP and port.
        if (null == telnetCommandLastTime.getRestInfo()) {

            telnetCommandLastTime.setRestInfo("正在连接" + element.getDstIp() + "...无法打开到主机的连接。 在端口 +" + element.getCredit().getPort() + "+: 连接失败");
            excutes.add(telnetCommandLastTime.getRestInfo());
            element.setReturnOidValueList(excutes);

        }else {

            ifConnetFirst = true;
        }

        if (ifConnetFirst) {
            // Login and command sending reuse the client opened by connect.
            boolean isLogin = telnetServer.login(element, telnetCommandLastTime.getTelnetClient());
            ToolCommand toolCommand = null;
            if (isLogin) {
                toolCommand = telnetServer.sendCmd(element, telnetCommandLastTime.getTelnetClient());
                // On success, the list from the returned command replaces the element's list.
                element.setReturnOidValueList(toolCommand.getReturnOidValueList());
            } else {
                excutes.add("Login incorrect!");
                element.setReturnOidValueList(excutes);
            }
        }

        return element;
    }

    private ToolCommand executePing(Task task, ToolCommand element) {

        IpPing ipPing = new IpPing();
        // The ping output comes back as one string, stored as a single list entry.
        String pingResult = ipPing.detectPing(element.getDstIp());
        List<String> excutes = Lists.newArrayList();
        excutes.add(pingResult);
        element.setReturnOidValueList(excutes);
        return element;
    }

    private ToolCommand executeTraceRt(Task task, ToolCommand element) {

        TraceRt traceRt = new TraceRt();
        // The tracer is given the probe's own IP before tracing to the destination.
        String probeIp = ProbeUtils.getProbeIp();
        traceRt.setProbeIp(probeIp);
        String traceResult = traceRt.traceRt(element.getDstIp());
        List<String> excutes = Lists.newArrayList();
        excutes.add(traceResult);
        element.setReturnOidValueList(excutes);

        return element;
    }
}
