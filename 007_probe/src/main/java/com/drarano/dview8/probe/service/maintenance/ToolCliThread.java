/*
 * Runs one CLI command against the command's device with the credential the command carries. It
 * forwards the raw output to the output provider with the task and "2" and does not judge success.
 */
package com.drarano.dview8.probe.service.maintenance;

import com.drarano.dview8.common.model.maintenance.MaintenanceTool;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.cli.CliUtils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tools cli task
 */
public class ToolCliThread implements Runnable {
	private static final Logger log = LoggerFactory.getLogger(ToolCliThread.class);

	private MaintenanceTool command;
	private ProbeOutputProvider outputProvider;
	private Task task;
	private CliUtils cliUtils;

	public ToolCliThread(MaintenanceTool command, ProbeOutputProvider outputProvider, Task task,CliUtils cliUtils) {
		this.command = command;
		this.outputProvider = outputProvider;
		this.task = task;
		this.cliUtils = cliUtils;
	}

	@Override
	public void run() {
		// Unlike the CLI test in PingTaskThread, the credential is used as given, with no
		// conversion and no prompt check.
		String result = cliUtils.executeCli(command.getDeviceType(),
				command.getCommand(), command.getIp(), command.getCredit());
		if (LogPrintUtils.LogCliTelnet) {
			// only the protocol is logged so the password stays out of the log
			log.info("[CLI @ ToolCliThread] execute cli.\nip:{}\ncommand:\"{}\"\ncredit:{}\nrs:{}",
					command.getIp(), command.getCommand(),
					command.getCredit() == null ? null : command.getCredit().getProtocol(), result);
		}
		// The output is sent unchanged, whatever executeCli returned.
		outputProvider.sendToolCli(result, task, "2");
	}

}
