/*
 * Hands a MaintenanceTool request to ToolsService.addToolCliTask together with the running task. A
 * null tool parameter fails at once with INVALID_VALUE and never reaches the service. A failed
 * service result is logged, passed to handleFailed with its code and message, and returned wrapped
 * to the caller.
 */
package com.drarano.dview8.probe.api.task.maintenance;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.maintenance.MaintenanceTool;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.task.ProbeApiTask;
import com.drarano.dview8.probe.service.maintenance.ToolsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddToolCliApiTask extends ProbeApiTask<MaintenanceTool, Void, Task> {
	private static final Logger log = LoggerFactory.getLogger(AddToolCliApiTask.class);
	private ProbeOutputProvider outputProvider;
	private ToolsService toolsService;
	
	@Override
	public Result<Void> call(){
		if(null == this.input){
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "snmp ping param is null");
		}
		// The service receives the task as well as the tool parameters, and the same task is
		// handed to handleFailed on failure.
		Result<Void> rs = this.toolsService.addToolCliTask(this.inputTask, this.input);
		if(!rs.isSuccess()){
			log.error("Ping Failed, -{}",rs.getMsg());
			this.outputProvider.handleFailed(rs.getCode(), rs.getMsg(), this.inputTask);
			return Utils.failed(rs,null);
		}
		// On success the output provider is not called, and only an empty result is returned.
		return Utils.success(null);
	}

	public void setOutputProvider(final ProbeOutputProvider outputProvider) {
		this.outputProvider = outputProvider;
	}

	public void setToolsService(final ToolsService toolsService) {
		this.toolsService = toolsService;
	}
	
	
	
}
