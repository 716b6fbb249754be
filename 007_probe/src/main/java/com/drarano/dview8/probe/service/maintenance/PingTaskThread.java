/*
 * Runs one connectivity test chosen by the command's ping type string: IP ping, SNMP ping, trace
 * route, a WMI query or a CLI login. Each test builds a PingResult and sends it through the output
 * provider with the task and "2". Only the five exact type strings do anything; any other value
 * returns without sending a result. The CLI and WMI tests set status Y or N themselves, while ping
 * and trace route send only the data they collect.
 */
package com.drarano.dview8.probe.service.maintenance;

import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.maintenance.MaintenanceTool;
import com.drarano.dview8.common.model.maintenance.PingResult;
import com.drarano.dview8.common.model.maintenance.TraceRouteResult;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.IpPing;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.SnmpPing;
import com.drarano.dview8.common.utils.TraceRt;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.cli.CliUtils;
import com.drarano.dview8.probe.ProbeProvider;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.service.wmic.WmicService;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ping task
 */
public class PingTaskThread implements Runnable {
	private static final Logger log = LoggerFactory.getLogger(PingTaskThread.class);
	private MaintenanceTool command;
	private ProbeOutputProvider outputProvider;
	private Task task;
	private CliUtils cliUtils;

	/**
	 * The shared CliUtils is used only by the CLI test.
	 */
	public PingTaskThread(MaintenanceTool command, ProbeOutputProvider outputProvider, Task task,CliUtils cliUtils) {
		this.command = command;
		this.outputProvider = outputProvider;
		this.task = task;
		this.cliUtils = cliUtils;
	}

	@Override
	public void run() {
		// Matching is exact and case-sensitive, so for example "ping" falls to the default branch.
		switch (command.getPingType()) {
		case "Ping":
			executePing();
			break;

		case "Snmp Ping":
			executeSnmpPing();
			break;

		case "Trace Route":
			executeTrace();
			break;

		case "WMI":
			testWmi();
			break;

		case "CLI":
			testCli();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Status starts at Y but every path overwrites it. Without a CLI credential the command is
	 * never run, and N is sent with no output.
	 */
	private void testCli() {
		PingResult pingResult = new PingResult();
		pingResult.setPingType("CLI");
		pingResult.setStatus("Y");
		AccountCredit accountCredit = command.getCliCredit();
		if (accountCredit != null) {
			// Copies the account credential field by field into the Credit type that executeCli
			// takes.
			Credit credit = new Credit();
			credit.setUserName(accountCredit.getUserName());
			credit.setPassword(accountCredit.getPassword());
			String type = accountCredit.getType();
			credit.setProtocol(type);
			credit.setPort(accountCredit.getPort());
			credit.setLoginPrompt(accountCredit.getLoginPrompt());
			credit.setPasswordPrompt(accountCredit.getPasswordPrompt());
			credit.setCommandPrompts(accountCredit.getCommandPrompts());
			credit.setTimeout(accountCredit.getTimeout());

			String result = cliUtils.executeCli(command.getDeviceType(),
					command.getCommand(), command.getIp(), credit);
			// Logs only the protocol from the credential, so the password stays out of the log.
			if (LogPrintUtils.LogCliTelnet) {
				log.info("[CLI @ testCli] execute cli.\nip:{}\ncommand:\"{}\"\ncredit:{}\nrs:{}",
						command.getIp(),
						command.getCommand(), credit.getProtocol(), result);
			}
			// With configured prompts, success means the output contains at least one of them,
			// e.g. prompts ["Router>"] with output ending "Router>" give Y. Without prompts, a "#"
			// or "$" anywhere in the output counts as success.
			if (!Utils.isEmpty(accountCredit.getCommandPrompts())) {
				pingResult.setStatus("N");
				for (String prompt : accountCredit.getCommandPrompts()) {
					if (result.contains(prompt)) {
						pingResult.setStatus("Y");
					}
				}
			} else {
				if (result.contains("#")|| result.contains("$")) {
					pingResult.setStatus("Y");
				} else {
					pingResult.setStatus("N");
				}
			}
			// The raw CLI output is returned as a single-element list.
			List<String> resultList = Lists.newArrayList();
			resultList.add(result);
			pingResult.setPingResult(resultList);
		} else {
			pingResult.setStatus("N");
		}
		
		outputProvider.sendPingResult(pingResult, task, "2");
	}
	
	private void testWmi() {
		// Success only needs the Win32_ComputerSystem query in root\cimv2 to return at least one
		// row; no field value is checked.
		String nameSpace = "root\\cimv2";
		String cmd = "SELECT Model,Name,Description FROM Win32_ComputerSystem";
		
		PingResult pingResult = new PingResult();
		pingResult.setPingType("WMI");
		pingResult.setStatus("Y");
		try {
			List<Map<String, String>> rs = WmicService.executeWmicCmd(command.getIp(),
					command.getWmiCredit().getUserName(),
					command.getWmiCredit().getPassword(),
					command.getWmiCredit().getDomain(), cmd, nameSpace);
			if(Utils.isEmpty(rs)) {
				log.error("Test WMI Failed.");
				pingResult.setStatus("N");
			}
		} catch (Exception e) {
			log.error("Test WMI Failed. --- {}",Utils.getErrorMsg(e));
			pingResult.setStatus("N");
		}
		outputProvider.sendPingResult(pingResult, task, "2");
	}

	/**
	 * SnmpPing
	 */
	private void executeSnmpPing() {
		SnmpPing snmpPing = new SnmpPing();
		// SnmpPing builds the whole result from the command, including its status.
		PingResult pingResult = snmpPing.ping(command);
		outputProvider.sendPingResult(pingResult, task, "2");
	}

	/**
	 * Ping
	 */
	private void executePing() {
		IpPing ping = new IpPing();
		// Passes the probe's own IP from ProbeProvider; the result holds only the raw output
		// lines, with no status or type set here.
		ping.setProbeIp(ProbeProvider.getProbeIp());
		List<String> pingList = ping.pingAndGetResult(command.getIp(), command.getPingTimes(),
				command.getBytes());
		PingResult pingResult = new PingResult();
		pingResult.setPingResult(pingList);
		outputProvider.sendPingResult(pingResult, task, "2");
	}

	/**
	 * Trace route
	 */
	private void executeTrace() {
		TraceRt traceRt = new TraceRt();
		String probeIp = ProbeProvider.getProbeIp();
		traceRt.setProbeIp(probeIp);
		// The hop limit and the count per hop come from the command's hops and pingTimes.
		List<TraceRouteResult> traceList = traceRt.traceRoute(command.getIp(), command
				.getHops(), command.getPingTimes());
		PingResult pingResult = new PingResult();
		pingResult.setTraceRoute(traceList);
		outputProvider.sendPingResult(pingResult, task, "2");
	}

}
