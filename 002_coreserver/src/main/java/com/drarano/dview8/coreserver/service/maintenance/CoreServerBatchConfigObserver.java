/*
 * Registers itself with the given observable when constructed and reacts to six config-related
 * task types by forwarding each task to CoreServerBatchConfigService as a south job. Any other
 * task type falls through the switch untouched. When the task's result string is present, it is
 * parsed from JSON into a SingleExecutionConfigResult before forwarding.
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

/**
 * 
 * CoreServer Task Observer
 *
 */
@Deprecated
public class CoreServerBatchConfigObserver implements CoreServerObserver {
	private static final Logger logger = LoggerFactory.getLogger(CoreServerBatchConfigObserver.class);
	@Autowired
	private CoreServerBatchConfigService batchConfigService;
	
	private CoreServerObservable observable;
	
	/**
	 * Registering in the constructor means creating the observer is enough to subscribe it;
	 * nothing here removes it again.
	 */
	public CoreServerBatchConfigObserver(CoreServerObservable observable) {
		this.observable = observable;
		this.observable.addObserver(this);
	}
	
	
	@Override
	public void handle(Task task) {
		// A switch on a String throws NullPointerException when the task type is null.
		switch(task.getTaskType()) {
			case "Quick Config":
			case "Advanced Config":
			case "Backup":
			case "Restore":
			case "Action Cli":
			case "Device Status":
				logger.info("CoreServer received message(taskId: {}, type: {}) from probe(probeId: {})", 
					task.getTaskId(), task.getTaskType(), task.getProbeId());
				this.submitBatchResult(task);
				break;
		}
	}
	
	private void submitBatchResult(Task task) {
		String result = task.getResult();
		SingleExecutionConfigResult singleConfigResult = null;
		// A null or empty result is not parsed, so the service receives a null config together
		// with the task and has to accept that.
		if(result != null && !result.isEmpty()) {
			singleConfigResult = Utils.jsonStr2Obj(result, SingleExecutionConfigResult.class);
		}
		batchConfigService.addBatchConfigSouthJob(singleConfigResult, task);
	}
}
