/*
 * Declares storage for FailureTask records: insert one, read redo tasks given an Integer bound,
 * read by task id, and set the handled count of one record by id.
 */
package com.drarano.dview8.database.repository.task;

import com.drarano.dview8.common.model.task.FailureTask;

import java.util.List;

/**
 * Storage of FailureTask documents.
 */
public interface FailureTaskPersistence {

	void insertOne(FailureTask taskFailureInfo);

	List<FailureTask> selectRedoTasks(Integer maxhandlerByTaskTimes);

	List<FailureTask> selectFailureTaskByTaskId(String taskId);

	void updateHandledTimesById(String id, Integer handledTimes);
}
