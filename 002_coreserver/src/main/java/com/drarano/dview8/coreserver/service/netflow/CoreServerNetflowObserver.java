/*
 * Registers itself with the given observable when constructed and handles tasks passed to it. For
 * an "add-newflow" task it reads the task's result as JSON, turns it into a UdpPackets batch and
 * hands it to the netflow service together with the task. Other task types are ignored.
 */
package com.drarano.dview8.coreserver.service.netflow;

import com.drarano.dview8.common.model.sflow.UdpPackets;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.utils.CoreServerObservable;
import com.drarano.dview8.coreserver.base.utils.CoreServerObserver;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * netflow任务观察者
 */
@Deprecated
public class CoreServerNetflowObserver implements CoreServerObserver {
	@Autowired
	private CoreServerNetflowService netflowService;
	private CoreServerObservable observable;
	
	public CoreServerNetflowObserver(CoreServerObservable observable) {
		this.observable = observable;
		this.observable.addObserver(this);
	}

	@Override
	public void handle(Task task) {
		// Task.check runs before the type is read, so it applies to every task handed to this
		// observer.
		Task.check(task);
		
		String taskType = task.getTaskType();
		// The packet batch travels in the task's result field, not in a separate content field.
		String jobContent = task.getResult();
		if ("add-newflow".equals(taskType)) {
			UdpPackets udpPackets = Utils.jsonStr2Obj(jobContent, UdpPackets.class);
			netflowService.addNetflowSouthJob(udpPackets, task);
		}
	}

}
