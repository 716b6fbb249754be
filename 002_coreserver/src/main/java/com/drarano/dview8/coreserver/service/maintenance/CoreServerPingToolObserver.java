/*
 * Subscribes to the observable when constructed; for "execute-ping" and "tool-cli" tasks it marks
 * the task as successful and saves it through TaskDBService by id. Every other type is left alone.
 */
package com.drarano.dview8.coreserver.service.maintenance;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.coreserver.base.utils.CoreServerObservable;
import com.drarano.dview8.coreserver.base.utils.CoreServerObserver;
import com.drarano.dview8.database.service.task.TaskDBService;

import org.springframework.beans.factory.annotation.Autowired;

@Deprecated
public class CoreServerPingToolObserver implements CoreServerObserver {
	private CoreServerObservable observable;
	
	@Autowired
	private TaskDBService taskDBService;
	
	public CoreServerPingToolObserver(CoreServerObservable observable) {
		this.observable = observable;
		this.observable.addObserver(this);
	}
	
	@Override
	public void handle(Task task) {
		String taskType = task.getTaskType();
		// Putting the literal first means a null task type simply fails the test instead of
		// throwing.
		if ("execute-ping".equals(taskType) || "tool-cli".equals(taskType)) {
			// The status is set to SUCCESS whatever the result holds, and it is set on the passed
			// task object itself before saving.
			task.setTaskStatus(TaskStatus.SUCCESS.getValue());
			this.taskDBService.modifyTaskById(task);
		}
	}

}
