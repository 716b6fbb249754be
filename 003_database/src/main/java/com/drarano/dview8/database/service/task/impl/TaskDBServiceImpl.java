/*
 * Implements TaskDBService by delegating each call to the injected TaskPersistence, with its own
 * logic only on the two insert paths. addTask and addTasks fill missing createTime and updateTime
 * through stampTimes before persisting. Every other method forwards its arguments unchanged, apart
 * from one swapped argument order. The class keeps no state beyond the persistence reference.
 */
package com.drarano.dview8.database.service.task.impl;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.database.repository.task.TaskPersistence;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service over TaskPersistence: the task rows that the webapi and the coreserver write and
 * the coreserver hands out to probes.
 */
@Service
public class TaskDBServiceImpl implements TaskDBService {

	/**
	 * Field-injected by Spring; it is null if the class is built with new outside the container.
	 */
	@Autowired
	private TaskPersistence taskPersistence;

	@Override
	public Task queryTaskById(String taskId) {
		return taskPersistence.queryTaskById(taskId);
	}

	@Override
	public void addTask(Task task) {
		// Stamping runs before the insert so the stored row carries the times; a null task fails
		// here with a NullPointerException and nothing is persisted.
		stampTimes(task, new Date());
		taskPersistence.addTask(task);
	}

	@Override
	public void addTasks(List<Task> tasks) {
		// One Date serves the whole batch, so three unstamped tasks all get the same instant; a
		// null list fails at the loop, while an empty list skips it and is still passed on.
		Date now = new Date();
		for (Task task : tasks) {
			stampTimes(task, now);
		}
		taskPersistence.addTasks(tasks);
	}

	/**
	 * The queries that hand tasks out select recent tasks by createTime and updateTime, so a new
	 * task gets both (now) where the caller left them unset.
	 */
	private void stampTimes(Task task, Date now) {
		// Each field is checked on its own, so a task that has createTime but no updateTime keeps
		// its createTime and gets only updateTime set to now.
		if (task.getCreateTime() == null) {
			task.setCreateTime(now);
		}
		if (task.getUpdateTime() == null) {
			task.setUpdateTime(now);
		}
	}

	@Override
	public void batchModifyTaskStatus(List<String> ids, String status) {
		// Takes the same (ids, status) pair as modifyTaskStatusByIds but calls a different
		// persistence method, batchUpdateTaskStatus.
		taskPersistence.batchUpdateTaskStatus(ids, status);
	}

	@Override
	public void removeTaskById(String taskId) {
		taskPersistence.removeTaskById(taskId);
	}

	@Override
	public Task queryByTypeAndBusinessId(String businessId, String type) {
		// Persistence takes type first and businessId second, the reverse of this method's
		// parameters; keep the swap in step if either signature changes.
		return taskPersistence.queryByTypeAndBusinessId(type, businessId);
	}

	@Override
	public void modifyTaskById(Task task) {
		taskPersistence.modifyTaskById(task);
	}

	@Override
	public List<Task> queryBytaskIds(List<String> ids) {
		return taskPersistence.selectBytaskIds(ids);
	}

	@Override
	public List<Task> queryByStatus(String status) {
		return taskPersistence.queryByStatus(status);
	}

	@Override
	public List<Task> queryByStatusAndTypes(String status, List<String> types, boolean containTypes) {
		return taskPersistence.queryByStatusAndTypes(status, types, containTypes);
	}

	@Override
	public List<Task> queryByStatusAndType(String status, String type) {
		return taskPersistence.queryByStatusAndType(status, type);
	}

	@Override
	public List<Task> queryByStatusAndTypeAndProbeId(String status, String type, String probeId) {
		return taskPersistence.queryByStatusAndTypeAndProbeId(status, type, probeId);
	}

	@Override
	public void removeTaskByOneDayAndStatus(Date oneDay, String status) {
		// oneDay is forwarded as the create-time argument of the persistence removal, together
		// with status.
		taskPersistence.removeTaskByCreateTimeAndStatus(oneDay, status);
	}

	@Override
	public void modifyTaskStatus(String taskId, String status) {
		taskPersistence.updateTaskStatus(taskId, status);
	}

	@Override
	public Task queryTaskByStatusAndProbeIdAndDate(String status, String probeId, Date date, List<String> type, boolean containType) {
		// Returns a single Task, filtered by a type list and a containType flag; the overload
		// below takes an int max instead and returns a list.
		return taskPersistence.queryTaskByStatusAndProbeIdAndDate(status, probeId, date, type, containType);
	}

	@Override
	public List<Task> queryByStatusAndProbeId(String status, String probeId, String type) {
		return taskPersistence.selectByStatusAndProbeId(status, probeId, type);
	}

	@Override
	public List<Task> queryByConditions(Map<String, Object> conditions) {
		return taskPersistence.selectByConditions(conditions);
	}

	@Override
	public void addHandler(List<String> ids, String handler) {
		// Forwards the id list and the handler string as they are.
		taskPersistence.addHandler(ids, handler);
	}

	@Override
	public Task queryLastByTypeAndBusinessId(String type, String businessId) {
		return taskPersistence.queryLastByTypeAndBusinessId(type, businessId);
	}

	@Override
	public void modifyTaskStatusByIds(List<String> ids, String status) {
		taskPersistence.updateTaskStatusByIds(ids, status);
	}

	@Override
	public List<Task> queryTaskByStatusAndProbeIdAndDate(String status, String probeId, Date date, int max) {
		return taskPersistence.queryTaskByStatusAndProbeIdAndDate(status, probeId, date, max);
	}
}
