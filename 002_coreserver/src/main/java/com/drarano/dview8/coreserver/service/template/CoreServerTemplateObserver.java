/*
 * Registers itself with the supplied CoreServerObservable when constructed, then validates each
 * task it is handed with Task.check and forwards only tasks of type add-device-templates to
 * CoreServerTemplateService; other types are ignored.
 */
package com.drarano.dview8.coreserver.service.template;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.coreserver.base.utils.CoreServerObservable;
import com.drarano.dview8.coreserver.base.utils.CoreServerObserver;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 模板服务的观察者类，用于处理添加设备模板的任务消息
 */
@Deprecated
public class CoreServerTemplateObserver implements CoreServerObserver {
	@Autowired
	private CoreServerTemplateService coreServerTemplateService;
	private CoreServerObservable coreServerObservable;

	public CoreServerTemplateObserver(CoreServerObservable coreServerObservable) {
		this.coreServerObservable = coreServerObservable;
		this.coreServerObservable.addObserver(this);
	}

	@Override
	public void handle(Task task) throws Exception {
		// A task failing Task.check throws out of handle before its type is inspected.
		Task.check(task);
		String taskType = task.getTaskType();
		if ("add-device-templates".equals(taskType)) {
			coreServerTemplateService.addDeviceTemplateSouthJob(task);
		}
	}

}
