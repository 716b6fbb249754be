package com.drarano.dview8.coreserver.service.license;

import com.drarano.dview8.common.model.task.Task;

/**
 * 描述 License 网络发生变更的业务南向队列<br>
 * 
 */
public interface CoreServerLicenseService {

	/**
	 * 描述 添加南向任务
	 * 
	 * @param task
	 */
	public void addNorthJob(Task task);
}
