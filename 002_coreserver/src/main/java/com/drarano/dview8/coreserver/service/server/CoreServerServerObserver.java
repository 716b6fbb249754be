/*
 * Observes tasks from a CoreServerObservable and turns probe reports into stored probe records and
 * hourly status records. The constructor registers the instance with the observable it is given,
 * so that observable calls handle for each task. handle validates the task and marks heartbeat and
 * address-change tasks as SUCCESS in the database. For probe-details and probe-online tasks, it
 * parses the task result JSON as a Probe and stamps it with the current time. It then passes the
 * probe to ServerService along with an hourly status snapshot.
 */
package com.drarano.dview8.coreserver.service.server;

import com.drarano.dview8.common.model.monitor.ServerStatusHour;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.utils.CoreServerObservable;
import com.drarano.dview8.coreserver.base.utils.CoreServerObserver;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Date;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * @desc 服务作业--接收 task（probe-details、probe-online）
 */
@Deprecated
public class CoreServerServerObserver implements CoreServerObserver {

	@Autowired
	private ServerService serverService;
	@Autowired
	private TaskDBService taskDBService;

	private CoreServerObservable coreServerObservable;

	public CoreServerServerObserver(CoreServerObservable coreServerObservable) {
		this.coreServerObservable = coreServerObservable;
		this.coreServerObservable.addObserver(this);
	}

	@Override
	public void handle(Task task) throws Exception {
		Task.check(task);
		String taskType = task.getTaskType();
		// These two types are only marked successful; they reach the default case of the switch
		// and create no probe record.
		if("probe_heart".equals(taskType) || "modify_coreserver_address".equals(taskType)) {
			handleProbeStatus(task);
		}
		switch (taskType){
			case "probe-details":
				// The result JSON must be parsed before clearTaskInfo runs, because that call sets
				// the result to null.
				Probe probe = Utils.jsonStr2Obj(task.getResult(), Probe.class);
				probe.setUpdateTime(new Date());
				clearTaskInfo(task);
				serverService.addProbeInfoSouthJob(probe, task, false);
				handleProbePerformance(probe, task);
				break;
			case "probe-online":
				probe = Utils.jsonStr2Obj(task.getResult(), Probe.class);
				probe.setUpdateTime(new Date());
				// Unlike probe-details, the online case keeps the task's context and result,
				// forces isOnline to true, and passes true so ServerService changes the online
				// state.
				probe.setIsOnline(true);
				serverService.addProbeInfoSouthJob(probe, task, true);
				handleProbePerformance(probe, task);
				break;
			default:
				break;
		}
	}

	private void handleProbePerformance(Probe probe, Task task) throws Exception{
		if(probe == null || Utils.isEmpty(probe.getProbeId())) {
			return;
		}
		// Probes whose id contains LocalProbe get no hourly status record.
		if(probe.getProbeId().contains("LocalProbe")) {
			return;
		}
		ServerStatusHour oneHour = buildServerStatusOneHour(probe);
		serverService.addServerStatusOneHourJob(oneHour, task);

	}

	private void handleProbeStatus(Task task) {
		if(task == null) {return;}
		if(task != null) {
			task.setTaskStatus(TaskStatus.SUCCESS.getValue());
			task.setUpdateTime(new Date());
			taskDBService.modifyTaskById(task);
		}
	}

	/**
	 * 构建ServerStatusHour对象
	 * @param probe
	 * @return ServerStatusHour 探针一小时状态
	 */
	public ServerStatusHour buildServerStatusOneHour(Probe probe) {
		ServerStatusHour serverStatusOneHour = new ServerStatusHour();
		serverStatusOneHour.setId(UUID.randomUUID().toString());
		serverStatusOneHour.setServerType("probe");
		serverStatusOneHour.setServerId(probe.getProbeId());
		serverStatusOneHour.setCreateTime(probe.getUpdateTime());
		serverStatusOneHour.setCpuUsage(probe.getCpuUsage());
		serverStatusOneHour.setMemoryUsage(probe.getMemoryUsage());
		serverStatusOneHour.setDiskUsage(probe.getDiskUsage());
		serverStatusOneHour.setCurrentRxTraffic(probe.getCurrentRxTraffic());
		serverStatusOneHour.setCurrentTxTraffic(probe.getCurrentTxTraffic());
		// The speed fields are filled from the traffic getters, so speed and traffic hold the same
		// values.
		serverStatusOneHour.setCurrentRxSpeed(probe.getCurrentRxTraffic());
		serverStatusOneHour.setCurrentTxSpeed(probe.getCurrentTxTraffic());
		return serverStatusOneHour;
	}

	/**
	 * @desc 清除任务中的上下文和结果数据
	 * @param task
	*/
	private void clearTaskInfo(Task task){
		if(task == null) {
			return;
		}
		task.setContext(null);
		task.setResult(null);
		task.setResultArray(null);
		task.setContextArray(null);
	}

}
