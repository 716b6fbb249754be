/*
 * Runs a topology discovery for a probe task and returns the discovered topology. call checks that
 * some input exists, then hands the discovery input, the IP credential list and the task to
 * TopologyService. The service and the output provider come in through setters and must be set
 * before call runs, because call uses both without a null check. On failure the result is also
 * reported through the output provider against the same task.
 */
package com.drarano.dview8.probe.api.task.topology;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.topology.TopologyInfos;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.task.ProbeApiTask;
import com.drarano.dview8.probe.model.topology.IpCredit;
import com.drarano.dview8.probe.service.topology.TopologyService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Topology informations collection Task, be used to add the topology discovery task
 * and return the topology informations.
 */
public class AddTopoInfoCollectApiTask extends ProbeApiTask<DiscoveryInput, TopologyInfos, Task>
{

    private static final Logger log = LoggerFactory.getLogger(AddTopoInfoCollectApiTask.class);
    
    private List<IpCredit> ipList;
    
    private ProbeOutputProvider outputProvider;
    private TopologyService topologyService;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Result<TopologyInfos> call()
    {

        // Rejects only when both sources are null. Either input or ipList alone is enough, and the
        // other one is passed on as null.
        if (null == input && ipList == null)
        {
            log.error("AddTopoInfoCollectApiTask Input is null.");
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Input is null");
        }

        // input and inputTask are inherited from ProbeApiTask; the service decides how the two
        // sources are combined.
        Result<TopologyInfos> rs = topologyService.discoveryTopologys(input, ipList, inputTask);

        // check process results
        if (!rs.isSuccess())
        {
            log.error("TopologyInfos Collect failed. -{}", rs.getMsg());
            // Failure is reported to the output provider before returning, and the service's
            // result goes back unchanged, keeping its code and message.
            outputProvider.handleFailed(rs.getCode(), rs.getMsg(), inputTask);
            return rs;
        }
        
        // Wraps the value in a fresh success result rather than returning rs itself.
        return Utils.success( rs.getValue() );

    }
    
    /**
     * @return the ipList
     */
    public List<IpCredit> getIpList()
    {
        return ipList;
    }

    /**
     * @param ipList the ipList to set
     */
    public void setIpList(final List<IpCredit> ipList)
    {
        this.ipList = ipList;
    }

    /**
     * @param outputProvider the outputProvider to set
     */
    public void setOutputProvider(final ProbeOutputProvider outputProvider)
    {
        this.outputProvider = outputProvider;
    }

    /**
     * @param topologyService the topologyService to set
     */
    public void setTopologyService(final TopologyService topologyService)
    {
        this.topologyService = topologyService;
    }

}
