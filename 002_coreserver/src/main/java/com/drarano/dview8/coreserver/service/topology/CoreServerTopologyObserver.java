/*
 * Registers itself with the supplied CoreServerObservable when constructed and reacts only to
 * add-topology-info tasks, ignoring other types after Task.check. For a matching task it logs
 * receipt, parses the task's JSON result into TopologyInfos, copies the contained entries into a
 * fresh list and hands that list together with the task to CoreServerTopologyService.
 */
package com.drarano.dview8.coreserver.service.topology;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.topology.TopologyInfo;
import com.drarano.dview8.common.model.topology.TopologyInfos;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.utils.CoreServerObservable;
import com.drarano.dview8.coreserver.base.utils.CoreServerObserver;
import com.google.common.collect.Lists;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 拓扑服务的观察者，用于处理添加拓扑信息的任务消息
 */
@Deprecated
public class CoreServerTopologyObserver implements CoreServerObserver {
	private static final Logger log = LoggerFactory.getLogger(CoreServerTopologyObserver.class);
	@Autowired
	private CoreServerTopologyService coreServerTopologyService;
	private CoreServerObservable coreServerObservable;

	public CoreServerTopologyObserver(CoreServerObservable coreServerObservable) {
		this.coreServerObservable = coreServerObservable;
		this.coreServerObservable.addObserver(this);
	}

	@Override
	public void handle(Task task) throws Exception {
		Task.check(task);
		String taskType = task.getTaskType();
		if ("add-topology-info".equals(taskType)) {
			log.info("Succeed receive message(id:{}, type:{}, status:{})", task.getTaskId(), task.getTaskType(),
					task.getTaskStatus());
			addTopology(task);
		}
	}

	public void addTopology(Task task) throws Exception {
		String result = task.getResult();
		TopologyInfos topologyInfos = new TopologyInfos();
		// A null or empty result skips parsing and keeps the empty TopologyInfos, so the service
		// then receives an empty list rather than a parse failure.
		if (result != null && !(result.isEmpty())) {
			// 将任务结果解析为TopologyInfos
			topologyInfos = Utils.jsonStr2Obj(result, TopologyInfos.class);
		}

		List<TopologyInfo> topologyInfoList = Lists.newArrayList();
		// 收集解析出的拓扑信息列表
		if (!Utils.isEmpty(topologyInfos.getTopologyInfos())) {
			topologyInfoList.addAll(topologyInfos.getTopologyInfos());
		}
		// The list may be empty, and the whole task is passed along as well, not just its parsed
		// result.
		coreServerTopologyService.addTopologySouthJob(topologyInfoList, task);
	}
}
