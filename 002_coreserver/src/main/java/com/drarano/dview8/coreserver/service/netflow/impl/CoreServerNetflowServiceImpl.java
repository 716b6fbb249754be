/*
 * Turns each UdpPackets batch into a NetflowAddSouthJob and runs it on the "cs_netflow" thread
 * pool. The job is created with new, so every collaborator it needs is passed in here through its
 * setters: the task and failure-task stores, the network and device stores, the interface store
 * and the cache service. The caller does not wait for parsing; any outcome is recorded later by
 * the job's postHandle.
 */
package com.drarano.dview8.coreserver.service.netflow.impl;

import com.drarano.dview8.common.model.sflow.UdpPackets;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.service.netflow.CoreServerNetflowService;
import com.drarano.dview8.coreserver.service.netflow.job.NetflowAddSouthJob;
import com.drarano.dview8.database.repository.netflow.NetflowInterfacePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * netflow业务管理
 */
@Service
public class CoreServerNetflowServiceImpl implements CoreServerNetflowService {
	private static final Logger logger = LoggerFactory.getLogger(CoreServerNetflowServiceImpl.class);
	
	/**
	 * This pool is used only for submitting netflow parse jobs.
	 */
	@Resource(name = "cs_netflow")
	private ThreadPoolTaskExecutor taskExecutor;
	@Autowired
	private TaskDBService taskDBService;
	@Autowired
	private FailureTaskDBService failureTaskDBService;
	@Autowired
	private NetworkDBService networkDBService;
	@Autowired
	private DeviceDBService deviceDBService;
	@Autowired
	private NetflowInterfacePersistence netflowInterfacePersistence;
	@Autowired
	private CoreServerCacheService coreServerCacheService;
	
	@Override
	public void addNetflowSouthJob(UdpPackets udpPackets, Task task) {
		// A null batch is logged with the task id and type, and no job is created. The task's
		// stored status is therefore left unchanged.
		if (null == udpPackets) {
			logger.error("No udpPacket is include in the job(id:{}, type:{})", 
					task.getTaskId(), task.getTaskType());
			return;
		}
 
		NetflowAddSouthJob job = new NetflowAddSouthJob();
		// The same Task object is passed on, so postHandle later updates the record that the
		// observer received.
		job.setJob(task);
		job.setTaskDBService(taskDBService);
		job.setFailureTaskDBService(failureTaskDBService);
		job.setJobContent(udpPackets);
		job.setNetflowInterfaceDBService(netflowInterfacePersistence);
		job.setDeviceDBService(deviceDBService);
		job.setNetworkDBService(networkDBService);
		job.setCoreServerCacheService(coreServerCacheService);
		// submit returns at once. Exceptions thrown inside the job do not reach this caller.
		taskExecutor.submit(job);
	}

	@Override
	public void netflowStatusManage() {
	}

	@Override
	public void cleanOverdoseNetflowPackage() {
	}
	
}
