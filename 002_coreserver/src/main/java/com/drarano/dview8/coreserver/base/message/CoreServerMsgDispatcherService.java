/*
 * Declares one entry point that dispatches a Task and may throw any exception.
 */
package com.drarano.dview8.coreserver.base.message;

import com.drarano.dview8.common.model.task.Task;

public interface CoreServerMsgDispatcherService {
	public void dispatchMsg(Task task) throws Exception;
}
