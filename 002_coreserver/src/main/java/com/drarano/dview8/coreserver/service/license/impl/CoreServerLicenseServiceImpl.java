/*
 * Turns a requested task into a new stored task that copies its type, probe id, business id and
 * context, under a fresh random id.
 */
package com.drarano.dview8.coreserver.service.license.impl;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.coreserver.service.license.CoreServerLicenseService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 描述 Core server 的license的服务管理
 * 
 */
@Service
public class CoreServerLicenseServiceImpl implements CoreServerLicenseService {

	@Autowired
	private TaskDBService taskDBService;

	/**
	 * 描述 添加南向任务
	 * 
	 */
	@Override
	public void addNorthJob(Task task) {
		// Only these four fields carry over; the incoming task's own id and status are not reused.
		String taskType = task.getTaskType();

		String probeId = task.getProbeId();

		String businessId = task.getBusinessId();

		String context = task.getContext();

		createTask(taskType, probeId, businessId, context);

	}

	/**
	 * 构造一个南向的任务包
	 * 
	 * @param taskType
	 * @param probeId
	 * @param businessId
	 * @param context
	 * @return
	 */
	private Task createTask(String taskType, String probeId, String businessId, String context) {
		Task task = new Task();
		// A random UUID gives each created task its own id even when the same request is added
		// twice.
		task.setTaskId(UUID.randomUUID().toString());
		task.setProbeId(probeId);
		task.setBusinessId(businessId);
		task.setContext(context);
		task.setTaskType(taskType);
		// Every task created here starts with status "8".
		task.setTaskStatus("8");
		/**
		 * 放入数据库
		 */
		taskDBService.addTask(task);

		// The returned task is not used by addNorthJob, which only needs the stored row.
		return task;
	}
}
