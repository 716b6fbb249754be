/*
 * Accepts a task posted as the request body to /dview8/core/task and returns a Callable, so Spring
 * MVC runs the work asynchronously outside the request thread. When invoked, the Callable hands
 * the task to the injected TaskFactory and wraps the returned object with Utils.success. An
 * exception from handling is logged with the task id and type and becomes a failed Result tagged
 * CALL_CS_FAILED instead of propagating.
 */
package com.drarano.dview8.coreserver.api.restful.task;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 创建Task的restful接口的控制类，用于回复web-server的任务请求，返回有查询结果的接口
 */
@RestController
@RequestMapping(value = "/dview8/core/task")
public class TaskController {
	private static final Logger log = LoggerFactory.getLogger(TaskController.class);
	@Autowired
	private TaskFactory taskFactory;

	@RequestMapping(method = RequestMethod.POST)
	public Callable<Result<Object>> executeTask(@RequestBody final Task task) {
		Callable<Result<Object>> callable = null;
		callable = new Callable<Result<Object>>() {
			@Override
			public Result<Object> call() {
				try {
					// Runs only when Spring invokes call(); the task used here is the final
					// parameter captured by the anonymous class.
					Object obj = taskFactory.handleTask(task);
					return Utils.success(obj);
				} catch (Exception e) {
					String errorMsg = Utils.getErrorMsg(e);
					log.error("Failed handle the task(id:{}, type:{}, errorMsg:{}) from webserver", task.getTaskId(),
							task.getTaskType(), errorMsg);
					return Utils.failed(DViewError.ErrorTag.CALL_CS_FAILED, errorMsg, errorMsg);
				}
			}
		};
		return callable;
	}

}
