/*
 * Registers itself with the observable on construction and, for the two license-network-invalid
 * task types only, writes the updated task back through the task database service; other task
 * types are ignored.
 */
package com.drarano.dview8.coreserver.service.license;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.coreserver.base.utils.CoreServerObservable;
import com.drarano.dview8.coreserver.base.utils.CoreServerObserver;
import com.drarano.dview8.database.service.task.TaskDBService;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * core server的license的服务处理<br>
 * 监听license网络失效任务并更新任务
 */
@Deprecated
public class CoreServerLicenseObservice implements CoreServerObserver{

	/**
	 *  Core server 的定时任务监听器
	 */
	private CoreServerObservable observable;
	
	@Autowired
	private TaskDBService taskDBService;
	
	public CoreServerLicenseObservice(CoreServerObservable observable) {
		super();
		this.observable=observable;
		this.observable.addObserver(this);
	}

	@Override
	public void handle(Task updateTask) {
		String taskType=updateTask.getTaskType();

		// Any other task type passes through without a database write.
		if("add_license_network_Invalid".equals(taskType)
				||"remove_license_network_Invalid".equals(taskType)){
			
			taskDBService.modifyTaskById(updateTask);
		}
	}

}
