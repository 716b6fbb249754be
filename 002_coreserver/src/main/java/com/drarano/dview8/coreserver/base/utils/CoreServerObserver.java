/*
 * Callback type that CoreServerObservable calls with the Task on each notification.
 */
package com.drarano.dview8.coreserver.base.utils;

import com.drarano.dview8.common.model.task.Task;

@Deprecated
public interface CoreServerObserver {

	public void handle(Task task) throws Exception;
}
