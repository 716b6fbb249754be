package com.drarano.dview8.coreserver.service.topology;

import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.topology.TopologyInfo;

import java.util.List;

/**
 * Queues topology tasks as jobs on thread pools. Both methods return once the job is submitted and
 * do not wait for it to run.
 */
public interface CoreServerTopologyService {
    /**
     * 拓扑北向任务
     *
     * @param input    拓扑关联数据
     * @param task     任务
     */
    void addTopologyNorthJob(DiscoveryInput input, Task task);

    /**
     * 拓扑南向任务
     *
     * @param topologyInfoList 拓扑信息对象List
     * @param task 任务
     */
    void addTopologySouthJob(List<TopologyInfo> topologyInfoList, Task task);
}
