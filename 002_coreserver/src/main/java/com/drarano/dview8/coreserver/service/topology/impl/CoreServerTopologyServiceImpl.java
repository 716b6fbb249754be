/*
 * Turns incoming topology tasks into jobs and hands them to Spring thread pools. A northbound job
 * takes a discovery input and runs on the "cs_north" pool; a southbound job takes a list of
 * topology records and runs on "cs_discovery". A new job is built on each call and given the task,
 * its content and, through setters, the autowired services it uses, so this service keeps no
 * per-task state. The "cs_monitor" pool is not used here; it is only passed on to the southbound
 * job.
 */
package com.drarano.dview8.coreserver.service.topology.impl;

import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.topology.TopologyInfo;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.coreserver.service.topology.CoreServerTopologyService;
import com.drarano.dview8.coreserver.service.topology.job.TopologyAddNorthJob;
import com.drarano.dview8.coreserver.service.topology.job.TopologyAddSouthJob;
import com.drarano.dview8.database.repository.network.NetworkPersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.monitor.LACPLinkAggreInfoDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.topology.TopoLinkElementDBService;
import com.drarano.dview8.database.service.topology.TopoNodeElementDBService;
import com.drarano.dview8.database.service.topology.TopoUserLinkDBService;
import com.drarano.dview8.database.service.topology.TopologyDefaultMapDBService;
import com.drarano.dview8.database.service.topology.TopologyInfoDBService;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class CoreServerTopologyServiceImpl implements CoreServerTopologyService {
	private final static Logger logger = LoggerFactory.getLogger(CoreServerTopologyServiceImpl.class);

	@Autowired
	private NetworkPersistence networkPersistence;

	@Autowired
	private DeviceDBService deviceService;

	@Autowired
	private TaskDBService taskDBService;

	@Autowired
	private TopoLinkElementDBService topoLinkElementDBService;

	@Autowired
	private TopoNodeElementDBService topoNodeElementDBService;

	@Autowired
	private TopologyInfoDBService topologyInfoDBService;

	@Autowired
	private DeviceTemplateDBService deviceTemplateDBService;

	/**
	 * This Spring bean, looked up by the name "cs_north", runs only the northbound topology jobs.
	 */
	@Resource(name = "cs_north")
	private ThreadPoolTaskExecutor northExecutor;

	@Autowired
	private InterfaceDBService interfaceDBService;

	@Autowired
	private TopoUserLinkDBService topoUserLinkDBService;

	@Autowired
	private TopologyDefaultMapDBService topologyDefaultMapDBService;

	@Autowired
	private NetworkDBService networkDBService;

	@Autowired
	private FailureTaskDBService failureTaskDBService;

	/**
	 * The "cs_discovery" pool runs the southbound topology jobs.
	 */
	@Resource(name = "cs_discovery")
	private ThreadPoolTaskExecutor discoveryExecutor;

	@Autowired
	private CoreServerCommonService coreServerCommonService;

	@Autowired
	private DeviceDBService deviceDBService;

	@Autowired
	private LACPLinkAggreInfoDBService lacpLinkAggreInfoDBService;

	@Autowired
	private CoreServerAlarmService coreServerAlarmService;

	@Autowired
	private CoreServerCacheService coreServerCacheService;

	/**
	 * Handed to each southbound job through setMoniotrThreadPoolTaskExecutor.
	 */
	@Resource(name = "cs_monitor")
	private ThreadPoolTaskExecutor monitorExecutor;

	@Override
	public void addTopologyNorthJob(DiscoveryInput input, Task task) {
		// A null input is logged and the method returns without submitting anything, so the task's
		// stored status is not changed here. The task itself must be non-null, because the log
		// reads its id and type.
		if (input == null) {
			logger.error("No discovery-input is include in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
			return;
		}
		TopologyAddNorthJob module = new TopologyAddNorthJob();
		// The task and its content are set before submit, since the pool may start the job at
		// once.
		module.setJob(task);
		module.setJobContent(input);
		module.setDataServerTaskService(taskDBService);
		module.setFailureTaskDBService(failureTaskDBService);
		// The Future returned by submit is not kept, so the caller returns without waiting for the
		// job.
		northExecutor.submit(module);
	}

	@Override
	public void addTopologySouthJob(List<TopologyInfo> list, Task task) {
		// The list is handed to the job with no check made here.
		TopologyAddSouthJob module = new TopologyAddSouthJob();
		module.setJob(task);
		module.setJobContent(list);
		module.setNetworkDBService(networkDBService);
		module.setNetworkPersistence(networkPersistence);
		// deviceService goes to setDataServerDeviceService and deviceDBService to
		// setDeviceDBService. Both fields are of type DeviceDBService.
		module.setDataServerDeviceService(deviceService);
		module.setDataServerTaskService(taskDBService);
		module.setTopoLinkElementService(topoLinkElementDBService);
		module.setDataServerTopoNodeElementService(topoNodeElementDBService);
		module.setDataServerTopologyInfoService(topologyInfoDBService);
		module.setDataServerDeviceTemplateService(deviceTemplateDBService);
		module.setInterfaceService(interfaceDBService);
		module.setTopoUserLinkDBService(topoUserLinkDBService);
		module.setFailureTaskDBService(failureTaskDBService);
		module.setTopologyDisplayDBService(topologyDefaultMapDBService);
		module.setCoreServerCommonService(coreServerCommonService);
		module.setDeviceDBService(deviceDBService);
		module.setLacpLinkAggreInfoDBService(lacpLinkAggreInfoDBService);
		module.setCoreServerAlarmService(coreServerAlarmService);
		module.setCoreServerCacheService(coreServerCacheService);
		module.setMoniotrThreadPoolTaskExecutor(monitorExecutor);
		// Unlike the northbound job, this one is queued on the discovery pool.
		discoveryExecutor.submit(module);
	}

}
