/*
 * Seeds one device discovery job from hard-coded values: a network with a single-IP SNMP v2c
 * range, then a task in CREATE status of type add-discovery that points at it. Both records use
 * fixed ids, and each is deleted by that id before being recreated, so running the method again
 * replaces them instead of adding copies. The network is written first and the task last, with a
 * DiscoveryInput serialized to JSON as the task context.
 */
package com.drarano.dview8.webapi.mock.task.impl;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.discovery.DiscoveryRange;
import com.drarano.dview8.common.model.discovery.DiscoverySchedule;
import com.drarano.dview8.common.model.discovery.DiscoveryScope;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.webapi.mock.task.TaskMockService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Deprecated
public class TaskMockServiceImpl implements TaskMockService {

	@Autowired
	private NetworkDBService networkDBService;

	@Autowired
	private TaskDBService taskDBService;

	@Override
	public void deviceDiscoveryTask() {

		Date now = new Date();

		String networkId = "Test-Netwrok-01";
		String taskId = "Task-Devie-Discovery-01";
		String probeId = "probe119";
		
		// Deletes first because the id is fixed and the network built below reuses it.
		networkDBService.deleteNetworkById(networkId);
		
		Network network = new Network();
		DiscoveryScope discoveryScope = new DiscoveryScope();
		DiscoverySchedule schedule = new DiscoverySchedule();
		List<DiscoveryRange> discoveryRanges = new ArrayList<DiscoveryRange>();
		List<Credit> credits = new ArrayList<Credit>();

		network.setAutoManaged(true);
		network.setCreateTime(now);
		network.setUpdateTime(now);
		network.setDetectionTool("Probe");
		network.setProbeId(probeId);
		network.setPrimaryProbeId(probeId);
		network.setNetworkId(networkId);
		network.setNetworkName(networkId);
		network.setSiteId("Test-Site-01");
		network.setSite("Test-Site-01");
		network.setTaskId(taskId);
		discoveryScope.setDiscoveryMethod("range");

		// One range of type ip whose value is a single address, carrying one read/write community
		// credit on port 161.
		DiscoveryRange discoveryRange4 = new DiscoveryRange();
		discoveryRange4.setRangeId("123456");
		discoveryRange4.setIp("172.18.192.4");
		discoveryRange4.setIpProtocol("ipv4");
		discoveryRange4.setValue("172.18.192.4");
		discoveryRange4.setType("ip");
		Credit credit = new Credit();
		// The credit id is a fresh UUID on every run, while the network and task ids stay fixed.
		credit.setCreditId(Utils.getUUID());
		credit.setName("publicV2");
		credit.setAuthenticationType("snmpv2c");
		credit.setPort(161);
		credit.setWriteCommunity("private");
		credit.setReadCommunity("public");
		credit.setCreateTime(now);
		credit.setUpdateTime(now);
		credit.setProtocol("snmp");
		credits.add(credit);
		discoveryRange4.setCredits(credits);
		discoveryRanges.add(discoveryRange4);

		discoveryScope.setDiscoveryRanges(discoveryRanges);

		schedule.setScheduleName("Test-Schedule-01");
		schedule.setScheduleType("oneTime");
		schedule.setRecurrentType("Daily");
		schedule.setIsImmediatelyExecute(true);

		network.setImmediatelyExecute(true);
		network.setScheduleId(null);
		network.setRecurrent(false);
		network.setSpecificDatestamp(new Date().getTime());

		// Counts ranges, not addresses; with the one range here it is 1.
		network.setIpCount(discoveryRanges.size());
		network.setDiscoveryScope(discoveryScope);

		networkDBService.createNetwork(network);

		// Same delete-then-add pattern as the network, keyed by the fixed task id.
		taskDBService.removeTaskById(taskId);

		Task task = new Task();
		task.setTaskId(taskId);
		// Links the task to the network created above through the network id.
		task.setBusinessId(networkId);
		task.setTaskType("add-discovery");
		task.setTaskStatus(TaskStatus.CREATE.getValue());
		task.setCreateTime(now);
		task.setUpdateTime(now);

		DiscoveryInput input = new DiscoveryInput();
		input.setAutoManaged(true);		
		input.setProbeId(probeId);
		input.setNetworkId(networkId);
		input.setNetworkName(networkId);
		input.setSiteId("Test-Site-01");
		input.setSite("Test-Site-01");
		input.setTaskId(taskId);
		network.setImmediatelyExecute(true);
		network.setScheduleId(null);
		network.setRecurrent(false);
		network.setSpecificDatestamp(new Date().getTime());

		input.setIpCount(discoveryRanges.size());
		// The same DiscoveryScope instance already stored on the network, so the JSON context
		// carries the identical range and credit.
		input.setDiscoveryScope(discoveryScope);

		// Serialized once input is complete; changes made to input after this line would not reach
		// the stored context.
		String context = Utils.obj2JsonStr(input);
		task.setContext(context);

		// Saved last, after the network it refers to already exists.
		taskDBService.addTask(task);

	}

}
