/*
 * Declares the storage contract for FailureTask records: adding one, reading by task id or by
 * handled-times count, updating handled times, and moving a Task into failure tasks with a type
 * string.
 */
package com.drarano.dview8.database.service.task;

import com.drarano.dview8.common.model.task.FailureTask;
import com.drarano.dview8.common.model.task.Task;

import java.util.List;

/**
 * Storage operations for FailureTask records.
 */
public interface FailureTaskDBService {

	void add(FailureTask failureTask);

	List<FailureTask> queryRedoTasks(Integer handledTimes);

	List<FailureTask> queryFailureTaskByTaskId(String taskId);

	void moveTask2FailureTask(Task task, String type);

	void modifyHandledTimesById(String id, Integer handledTimes);

	/**
	 * Takes the same arguments as moveTask2FailureTask but returns a boolean, so the caller learns
	 * the outcome.
	 */
	boolean moveTask2FailureTaskWithCheck(Task task, String type);
}
