/*
 * Declares a single topology discovery operation that takes discovery input, explicit IP
 * credentials and the owning task, and returns collected topology wrapped in a Result.
 */
package com.drarano.dview8.probe.service.topology;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.topology.TopologyInfos;
import com.drarano.dview8.probe.model.topology.IpCredit;

import java.util.List;

public interface TopologyService {
	public Result<TopologyInfos> discoveryTopologys(DiscoveryInput discovery, List<IpCredit> ipCredits, Task task);
}
