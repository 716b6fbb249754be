/*
 * Registers itself with the observable on construction; for "probe_system_log" tasks it parses the
 * task result as a JSON list of system logs and passes it, with the task, to the log service.
 */
package com.drarano.dview8.coreserver.service.log;

import com.drarano.dview8.common.model.log.SystemLog;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.utils.CoreServerObservable;
import com.drarano.dview8.coreserver.base.utils.CoreServerObserver;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 系统日志的定时收集<br>
 */
@Deprecated
public class CoreServerLogObserver implements CoreServerObserver {

	@Autowired
	private CoreServerLogService logService;

	private CoreServerObservable observable;

	public CoreServerLogObserver(CoreServerObservable observable) {
		super();
		this.observable = observable;
		this.observable.addObserver(this);
	}

	@Override
	public void handle(Task updateTask) {
		// Task.check runs before the type test, for every task handed to this observer.
		Task.check(updateTask);
		String taskType = updateTask.getTaskType();
		if ("probe_system_log".equals(taskType)) {
			addSystemLog(updateTask);
		}
	}

	/**
	 * 解析任务结果中的系统日志并交给日志服务处理
	 */
	@SuppressWarnings("unchecked")
	public void addSystemLog(Task task) {
		// The logs come from the task's result, not its context; a null or empty result means
		// nothing is parsed and the log service is not called.
		String context = task.getResult();
		if (context == null || context.isEmpty())
			return;
		List<SystemLog> systemLogs = null;
		systemLogs = Utils.jsonStr2List(context, SystemLog.class);
		logService.addSystemLogSouthJob(systemLogs, task);
	}

}
