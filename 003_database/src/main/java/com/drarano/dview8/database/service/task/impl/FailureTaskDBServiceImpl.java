/*
 * Records failed tasks as failure entries, each wrapping the task with its error message, type,
 * timestamps, a fresh UUID and a handled count that starts at 0. Redo queries read entries by
 * handled count. The checked move first loads existing entries for the task id and inserts a new
 * one only when no stored task equals the given one. Both move methods clear the error message on
 * the passed-in Task, so the caller's object is changed.
 */
package com.drarano.dview8.database.service.task.impl;

import com.drarano.dview8.common.model.task.FailureTask;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.task.FailureTaskPersistence;
import com.drarano.dview8.database.service.task.FailureTaskDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FailureTaskDBServiceImpl implements FailureTaskDBService {

	@Autowired
	private FailureTaskPersistence failureTaskPersistence;

	@Override
	public void add(FailureTask failureTask) {
		failureTaskPersistence.insertOne(failureTask);
	}

	@Override
	public List<FailureTask> queryRedoTasks(Integer handledTimes) {
		// A null or negative count is treated as 0 before querying.
		if (handledTimes == null || handledTimes < 0) {
			handledTimes = 0;
		}
		return failureTaskPersistence.selectRedoTasks(handledTimes);
	}

	@Override
	public List<FailureTask> queryFailureTaskByTaskId(String taskId) {
		// An empty task id returns null, which the checked move reads as having no prior failures.
		if (Utils.isEmpty(taskId)) {
			return null;
		}
		return failureTaskPersistence.selectFailureTaskByTaskId(taskId);
	}

	@Override
	public void moveTask2FailureTask(Task task, String type) {
		FailureTask ft = new FailureTask();
		Date now = new Date();
		ft.setCreateTime(now);
		ft.setUpdateTime(now);
		ft.setHandledTimes(0);
		ft.setId(Utils.getUUID());
		ft.setErrorMsg(task.getErrorMessage());
		// The message moves onto the failure record and is cleared on the caller's task before
		// that task is stored inside it.
		task.setErrorMessage(null);
		ft.setTask(task);
		ft.setType(type);
		failureTaskPersistence.insertOne(ft);
	}

	@Override
	public void modifyHandledTimesById(String id, Integer handledTimes) {
		// A null or negative count makes no update.
		if (handledTimes == null || handledTimes < 0) {
			return;
		}
		failureTaskPersistence.updateHandledTimesById(id, handledTimes);
	}

	@Override
	public boolean moveTask2FailureTaskWithCheck(Task task, String type) {
		List<FailureTask> faultTaskList = queryFailureTaskByTaskId(task.getTaskId());
		boolean result = false;
		// 如果该任务还没有失败记录，则直接添加
		if (Utils.isEmpty(faultTaskList)) {
			FailureTask ft = new FailureTask();
			Date now = new Date();
			ft.setCreateTime(now);
			ft.setUpdateTime(now);
			ft.setHandledTimes(0);
			ft.setId(Utils.getUUID());
			ft.setErrorMsg(task.getErrorMessage());
			task.setErrorMessage(null);
			ft.setTask(task);
			ft.setType(type);
			failureTaskPersistence.insertOne(ft);
			result = true;
		} else {
			boolean flag = false;
			int i = 0;
			// The scan stops at the first stored task that equals the given one according to
			// Task.equals, skipping entries with no task.
			while (i < faultTaskList.size() && !flag) {
				Task existing = faultTaskList.get(i).getTask();
				flag = existing != null && task.equals(existing);
				i++;
			}
			if (!flag) {
				FailureTask ft = new FailureTask();
				Date now = new Date();
				ft.setCreateTime(now);
				ft.setUpdateTime(now);
				ft.setHandledTimes(0);
				ft.setId(Utils.getUUID());
				ft.setErrorMsg(task.getErrorMessage());
				task.setErrorMessage(null);
				ft.setTask(task);
				ft.setType(type);
				failureTaskPersistence.insertOne(ft);
				result = true;
			}
		}
		// True only when a new failure entry was inserted; false means an equal task was already
		// recorded.
		return result;
	}
}
