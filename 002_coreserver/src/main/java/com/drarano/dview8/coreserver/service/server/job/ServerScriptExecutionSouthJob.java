/*
 * Runs a command from the job content as a script on the injected script thread pool and records
 * the result's "message" entry as a system log. handle always returns true once the script call
 * returns. postHandle then writes a success or failure status onto the stored task, and also moves
 * the task to the failure table whenever the result is false or null.
 */
package com.drarano.dview8.coreserver.service.server.job;

import com.drarano.dview8.common.model.log.SystemLog;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.ScriptUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.log.SystemLogDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class ServerScriptExecutionSouthJob extends CoreServerJob<String, Boolean> {

	private TaskDBService taskDBService;
	private FailureTaskDBService failureTaskDBService;
	private SystemLogDBService systemLogDBService;
	private ThreadPoolTaskExecutor scriptThreadPoolTaskExecutor;
	private String serverIp;

	@Override
	public boolean check() {
		return true;
	}

	@Override
	public Boolean handle() {
		String command = this.getJobContent();
		// The result map is used only for its "message" entry, in recordScriptLog.
		Map<String, String> resultMap = ScriptUtils.callScript(command, null, scriptThreadPoolTaskExecutor, false);
		this.recordScriptLog(resultMap);
		return true;
	}

	private void recordScriptLog(Map<String, String> resultMap){
		// If the map has no "message" key, the log detail is stored as null.
		String detail = resultMap.get("message");
        SystemLog scriptLog = new SystemLog();
        scriptLog.setId(Utils.getUUID());
        scriptLog.setLogType("Alarm Command");
        scriptLog.setServerIp(this.serverIp);
        scriptLog.setServerType("CoreServer");
        scriptLog.setServerStatus("online");
        scriptLog.setDetail(detail);
        // Every script log is filed under this fixed network id.
        scriptLog.setNetworkId("00000000-0000-0000-0000-000000000001");
        // Each new Date() is taken separately, so the create and update values can differ by a few
        // milliseconds.
        scriptLog.setCreateTime(new Date());
        scriptLog.setUpdateTime(new Date());
        scriptLog.setCreateTimestamp(new Date().getTime());
        scriptLog.setUpdateTimestamp(new Date().getTime());
        List<SystemLog> systemLogList = new ArrayList<>();
        systemLogList.add(scriptLog);
        this.systemLogDBService.createSystemLogs(systemLogList);
	}

	@Override
	public void postHandle(Boolean result) {
		Task task = this.getJob();
		String taskId = task.getTaskId();
		// The stored task is reloaded by id and updated there, while the result value is copied
		// from the in-memory job task.
		Task taskList = this.taskDBService.queryTaskById(taskId);
		// If no stored task is found, the status update is skipped, but a failed result still
		// triggers the move below.
		if(taskList != null){
			if(result != null && result){
				taskList.setTaskStatus(TaskStatus.SUCCESS.getValue());
			}else{
				taskList.setTaskStatus(TaskStatus.FAILED.getValue());
			}
			taskList.setErrorMessage(this.getMsg());
			taskList.setUpdateTime(new Date());
			taskList.setResult(task.getResult());
			this.taskDBService.modifyTaskById(taskList);
		}
		// 挪到失败任务表
		if(result == null || !result){
			// The move is tagged "South", and the status update above has already been written.
			this.failureTaskDBService.moveTask2FailureTaskWithCheck(task, "South");
		}
	}

	public TaskDBService getTaskDBService() {
		return taskDBService;
	}

	public void setTaskDBService(TaskDBService taskDBService) {
		this.taskDBService = taskDBService;
	}

	public FailureTaskDBService getFailureTaskDBService() {
		return failureTaskDBService;
	}

	public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
		this.failureTaskDBService = failureTaskDBService;
	}

	public SystemLogDBService getSystemLogDBService() {
		return systemLogDBService;
	}

	public void setSystemLogDBService(SystemLogDBService systemLogDBService) {
		this.systemLogDBService = systemLogDBService;
	}

	public ThreadPoolTaskExecutor getScriptThreadPoolTaskExecutor() {
		return scriptThreadPoolTaskExecutor;
	}

	public void setScriptThreadPoolTaskExecutor(ThreadPoolTaskExecutor scriptThreadPoolTaskExecutor) {
		this.scriptThreadPoolTaskExecutor = scriptThreadPoolTaskExecutor;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
}
