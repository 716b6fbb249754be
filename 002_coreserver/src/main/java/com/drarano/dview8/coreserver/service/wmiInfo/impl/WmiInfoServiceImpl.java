/*
 * Turns a list of WMI results plus its task into a background job and hands that job to a named
 * thread pool. There is one path for monitoring data (the south pool) and one for discovery (the
 * discovery pool). Each method builds a fresh job and injects the Spring-managed collaborators
 * that job needs through setters, then submits it. The Future returned by submit is not kept, so
 * callers get no result and are not told whether the job succeeded.
 */
package com.drarano.dview8.coreserver.service.wmiInfo.impl;

import com.drarano.dview8.common.model.monitor.WmiWin32Info;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.coreserver.service.common.TaskSendService;
import com.drarano.dview8.coreserver.service.wmiInfo.WmiInfoService;
import com.drarano.dview8.coreserver.service.wmiInfo.job.WmiDiscoveryAddSouthJob;
import com.drarano.dview8.coreserver.service.wmiInfo.job.WmiInfoSouthJob;
import com.drarano.dview8.database.repository.device.DevicePersistence;
import com.drarano.dview8.database.service.device.DeviceCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.history.DeviceDiscoverHistoryDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataHourDBService;
import com.drarano.dview8.database.service.monitor.RunProcessDBService;
import com.drarano.dview8.database.service.monitor.SoftwareDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.system.SystemActiveInfoDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class WmiInfoServiceImpl implements WmiInfoService {

	private static final Logger logger = LoggerFactory.getLogger(WmiInfoServiceImpl.class);
	
	@Autowired
	private TaskDBService taskDBService;

	@Autowired
	private TaskSendService taskSendService;
	
	@Autowired
	private NetworkDBService networkDBService;
	
	@Autowired
	private DeviceDBService deviceDBService;

	@Autowired
	private DevicePersistence devicePersistence;

	@Autowired
	private DeviceTemplateDBService deviceTemplateDBService;
	
	@Autowired
	private SystemActiveInfoDBService systemActiveInfoDBService;

	@Autowired
	private FailureTaskDBService failureTaskDBService;
	
	@Autowired
	private DeviceDiscoverHistoryDBService deviceDiscoverHistoryDBService;

	@Autowired
	private CoreServerCacheService coreServerCacheService;
	
	@Autowired
	private CustomMonitorDataHourDBService customMonitorDataHourDBService;
	
	@Autowired
	private CoreServerAlarmService coreServerAlarmService;
	
	@Autowired
	private CoreServerCommonService coreServerCommonService;
	
	@Autowired
	private RunProcessDBService runProcessDBService;
	
	@Autowired
	private SoftwareDBService softwareDBService;
	
	@Autowired
	private DeviceCommonService deviceCommonService;

	/**
	 * This is the pool bean named cs_south, and it receives the jobs built by addWmiInfoSouthJob.
	 */
	@Resource(name = "cs_south")
	private ThreadPoolTaskExecutor southExecutor;

	/**
	 * This is the pool bean named cs_discovery, and it receives the jobs built by
	 * addDiscoveryByWmiJob.
	 */
	@Resource(name = "cs_discovery")
	private ThreadPoolTaskExecutor discoveryExecutor;
	
	/**
	 * A null list is logged and dropped without submitting anything, while an empty list is still
	 * submitted. The log line dereferences task, so task must be non-null in that branch.
	 */
	@Override
	public void addWmiInfoSouthJob(List<WmiWin32Info> list, Task task) {
		if(list == null){
			logger.error("No WMI Monitor infos is include in the job(id:{}, type:{})",task.getTaskId(),task.getTaskType());
			return;
		}
		//提交数据到南向线程池
		WmiInfoSouthJob job = new WmiInfoSouthJob();
		// Every collaborator is set before submit, because once the job is submitted it may start
		// at once on a pool thread.
		job.setJob(task);
		job.setJobContent(list);
		job.setTaskDBService(taskDBService);
		job.setSoftwareDBService(softwareDBService);
		job.setRunProcessDBService(runProcessDBService);
		job.setCoreServerAlarmService(coreServerAlarmService);
		job.setCoreServerCacheService(coreServerCacheService);
		job.setCoreServerCommonService(coreServerCommonService);
		job.setCustomMonitorDataHourDBService(customMonitorDataHourDBService);
		job.setDeviceDBService(deviceDBService);
		job.setFailureTaskDBService(failureTaskDBService);
		
		// ThreadPoolTaskExecutor throws TaskRejectedException if the pool refuses the job. The
		// exception then propagates to the caller of this method.
		southExecutor.submit(job);
	}
	
	/**
	 * This follows the same rule as the south path: a null list is logged and ignored, and
	 * anything else is wrapped and queued. The discovery job gets a different set of services,
	 * including taskSendService and the discovery history service.
	 */
	@Override
	public void addDiscoveryByWmiJob(List<WmiWin32Info> list, Task task) {
		if(list == null){
			logger.error("No WMI Discovery infos is include in the job(id:{}, type:{})",task.getTaskId(),task.getTaskType());
			return;
		}
		//提交数据到发现线程池
		WmiDiscoveryAddSouthJob job = new WmiDiscoveryAddSouthJob();
		job.setJob(task);
		job.setJobContent(list);
		job.setDeviceDBService(deviceDBService);
		job.setDevicePersistence(devicePersistence);
		job.setDeviceTemplateDBService(deviceTemplateDBService);
		job.setNetworkDBService(networkDBService);
		job.setNetworkDBService(networkDBService);
		job.setSystemActiveInfoDBService(systemActiveInfoDBService);
		job.setDeviceCommonService(deviceCommonService);
		job.setTaskDBService(taskDBService);
		job.setTaskSendService(taskSendService);
		job.setFailureTaskDBService(failureTaskDBService);
		job.setDeviceDiscoverHistoryDBService(deviceDiscoverHistoryDBService);
		job.setCoreServerCacheService(coreServerCacheService);
				
		// The job goes to the discovery pool, so discovery work does not compete with monitoring
		// jobs in the south pool.
		discoveryExecutor.submit(job);
	}
}
