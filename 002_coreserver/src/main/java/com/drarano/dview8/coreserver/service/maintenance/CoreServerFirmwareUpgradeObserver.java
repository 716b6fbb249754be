/*
 * Registers with the observable when constructed and handles "Firmware Upgrade" and "Firmware
 * Reboot" tasks, logging each receipt and forwarding the parsed SingleExecutionConfigResult to the
 * matching firmware south-job method. Unlike the other observers, it logs a task with a missing or
 * empty result but never forwards it, so the service only receives non-null configs. Other task
 * types are ignored.
 */
package com.drarano.dview8.coreserver.service.maintenance;

import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.utils.CoreServerObservable;
import com.drarano.dview8.coreserver.base.utils.CoreServerObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Deprecated
public class CoreServerFirmwareUpgradeObserver implements CoreServerObserver {
	private static final Logger logger = LoggerFactory.getLogger(CoreServerFirmwareUpgradeObserver.class);
	@Autowired
	private CoreServerFirmwareUpgradeService firmwareUpgradeService;
	
	private CoreServerObservable observable;
	
	@Deprecated
	public CoreServerFirmwareUpgradeObserver(CoreServerObservable observable) {
		this.observable = observable;
		this.observable.addObserver(this);
	}
	
	@Override
	public void handle(Task task) {
		// Each case has its own braces so that both can declare result and singleConfigResult
		// without clashing.
		switch(task.getTaskType()) {
		case "Firmware Upgrade": {
			String result = task.getResult();
			logger.info("CoreServer received message(taskId: {}, type: {}) from probe(probeId: {})", 
					task.getTaskId(), task.getTaskType(), task.getProbeId());
			SingleExecutionConfigResult singleConfigResult = null;
			// The service call sits inside this check, so an empty result ends handling after the
			// log line and no south job is added.
			if(result != null && !result.isEmpty()) {
				singleConfigResult = Utils.jsonStr2Obj(result, SingleExecutionConfigResult.class);
				
				this.firmwareUpgradeService.addFirmwareUpgradeSouthJob(singleConfigResult, task);
			}
			break;
		}
		case "Firmware Reboot": {
			String result = task.getResult();
			logger.info("CoreServer received message(taskId: {}, type: {}) from probe(probeId: {})", 
					task.getTaskId(), task.getTaskType(), task.getProbeId());
			SingleExecutionConfigResult singleConfigResult = null;
			// The same rule applies to reboot: without a result, nothing reaches
			// addFirmwareRebootSouthJob.
			if(result != null && !result.isEmpty()) {
				singleConfigResult = Utils.jsonStr2Obj(result, SingleExecutionConfigResult.class);
				
				this.firmwareUpgradeService.addFirmwareRebootSouthJob(singleConfigResult, task);
			}
			break;
		}
		}
	}
}
