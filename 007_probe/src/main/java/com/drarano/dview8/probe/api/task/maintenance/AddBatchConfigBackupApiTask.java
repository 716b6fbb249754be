/*
 * Forwards a config backup request to MaintenanceService.addConfigBackup together with the running
 * task. A null config fails at once with INVALID_VALUE and contacts neither the service nor the
 * output provider. A failed service result is logged, passed to handleFailed with its code and
 * message, and returned wrapped.
 */
package com.drarano.dview8.probe.api.task.maintenance;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.task.ProbeApiTask;
import com.drarano.dview8.probe.service.maintenance.MaintenanceService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddBatchConfigBackupApiTask extends ProbeApiTask<BatchConfig, Void, Task> {
	private static final Logger log = LoggerFactory.getLogger(AddBatchConfigBackupApiTask.class);
	
	private MaintenanceService maintenanceService;
	private ProbeOutputProvider outputProvider;
	
	@Override
	public Result<Void> call() {
		if(null == this.input){
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Backup config is null");
		}
		
		// inputTask goes to the service with the config, and the same task is handed to
		// handleFailed if the result fails.
		Result<Void> rs = this.maintenanceService.addConfigBackup(this.inputTask, this.input);
		if(!rs.isSuccess()){
			log.error("Backup config to device Failed, -{}",rs.getMsg());
			this.outputProvider.handleFailed(rs.getCode(), rs.getMsg(), this.inputTask);
			return Utils.failed(rs,null);
		}
		
		// Success returns an empty result without calling handleSuccess on the output provider.
		return Utils.success(null);
	}

	public void setMaintenanceService(final MaintenanceService maintenanceService) {
		this.maintenanceService = maintenanceService;
	}

	public void setOutputProvider(final ProbeOutputProvider outputProvider) {
		this.outputProvider = outputProvider;
	}
}
