/*
 * Registers itself with the given observable when built, and for each task passed to handle,
 * forwards tasks of type probe_action_script with their result to the alarm service.
 */
package com.drarano.dview8.coreserver.service.alarm;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.coreserver.base.utils.CoreServerObservable;
import com.drarano.dview8.coreserver.base.utils.CoreServerObserver;

import org.springframework.beans.factory.annotation.Autowired;

@Deprecated
public class CoreServerAlarmObserver implements CoreServerObserver {
	
	/**
	 * Field injection runs after the constructor, so the constructor must not use this field.
	 */
	@Autowired
	private CoreServerAlarmService alarmService;
	private CoreServerObservable observable;
	
	public CoreServerAlarmObserver(CoreServerObservable observable) {
		this.observable = observable;
		this.observable.addObserver(this);
	}

	@Override
	public void handle(Task task) {
		// The constant comes first, so a null task type skips the task instead of throwing.
		if ("probe_action_script".equals(task.getTaskType())) {
			// 脚本告警处理
			this.raiseScriptAlarm(task);
		}
	}
	
	private void raiseScriptAlarm(Task task) {
		String result = task.getResult();
		alarmService.alarmScriptNorthJob(result, task);
	}

}
