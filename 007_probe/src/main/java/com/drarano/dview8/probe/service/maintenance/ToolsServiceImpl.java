/*
 * Runs maintenance tool requests off the caller's thread. Each call wraps the task and command in
 * a runnable, together with the shared output provider and CLI helper, and submits it to one of
 * two named Spring thread pools. It then returns success at once without waiting for the tool to
 * finish. Ping requests use their own pool, so they never queue behind other CLI tool jobs.
 */
package com.drarano.dview8.probe.service.maintenance;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.maintenance.MaintenanceTool;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.cli.CliUtils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

/**
 * 运维工具命令实现类
 * 
 */
@Component
public class ToolsServiceImpl implements ToolsService {

	@Resource(name = "tool-ping-pool")
	private ThreadPoolTaskExecutor pingTaskExecutor;

	@Resource(name = "tool-cli-pool")
	private ThreadPoolTaskExecutor toolCliExecutor;

	@Autowired
	private ProbeOutputProvider outputProvider;

	/**
	 * One CliUtils instance is created per service and handed to every submitted thread, so all
	 * tool and ping runs share it.
	 */
	private CliUtils cliUtils = new CliUtils();

	@Override
	public Result<Void> addToolCliTask(Task task, MaintenanceTool command) {
		ToolCliThread toolCliThread = new ToolCliThread(command, outputProvider, task, cliUtils);
		toolCliExecutor.submit(toolCliThread);
		return Utils.success(null);
	}

	@Override
	public Result<Void> addPingTask(Task task, MaintenanceTool command) {
		PingTaskThread pingThread = new PingTaskThread(command, outputProvider, task, cliUtils);
		pingTaskExecutor.submit(pingThread);
		return Utils.success(null);
	}

}
