package com.drarano.dview8.coreserver.service.log;

import com.drarano.dview8.common.model.log.SystemLog;
import com.drarano.dview8.common.model.task.Task;

import java.util.List;

/**
 *  系统日志的业务处理云端服务<br>
 *  
 */
public interface CoreServerLogService {

	/**
	 *  添加系统的日志<br>
	 */
	public void addSystemLogSouthJob(List<SystemLog> systemLogs, Task task);
	
	/**
	 * 保留时间配置
	 */
	public void retainLogs();
}
