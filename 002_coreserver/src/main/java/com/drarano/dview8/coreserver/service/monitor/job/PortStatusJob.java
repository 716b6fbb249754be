/*
 * Stores a batch of hourly port traffic records as one job step. handle tags the job's task type,
 * writes the whole list through the hourly-pro DB service, and records the row count as the job's
 * run status. That service is injected by setter and must be set before handle runs.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.statistics.PortStatusDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficHourProDBService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class PortStatusJob extends CoreServerJob<List<PortTrafficHour>, Boolean> {

    private static final Logger log = LoggerFactory.getLogger(PortStatusJob.class);

    private PortStatusDBService portStatusDBService;
    private PortTrafficHourProDBService portTrafficHourProDBService;

    /**
     * No precondition is checked, so every job proceeds to handle.
     */
    @Override
    public boolean check() {
        return Boolean.TRUE;
    }

    @Override
    public Boolean handle() {
        String taskType = getJob().getTaskType();
        // The suffix is applied before the empty check, so even an empty batch is relabelled, e.g.
        // "hourly" becomes "hourly-status".
        getJob().setTaskType(taskType+"-status");
        List<PortTrafficHour> portTrafficHours = getJobContent();

        // When Utils.isEmpty reports no records, the step succeeds without writing or changing the
        // run status.
        if (Utils.isEmpty(portTrafficHours))
            return true;

        long start = System.currentTimeMillis();
        portTrafficHourProDBService.adds(portTrafficHours);
        log.debug("-------- PortTraffic Hour Pro add --------:{}", System.currentTimeMillis() - start);

        // For a batch of 12 records this yields "12 Port Status".
        getJob().setRunStatus(portTrafficHours.size() + " Port Status");

        return Boolean.TRUE;
    }

    @Override
    public void postHandle(Boolean output) {

    }


    public PortStatusDBService getPortStatusDBService() {
        return portStatusDBService;
    }

    public void setPortStatusDBService(final PortStatusDBService portStatusDBService) {
        this.portStatusDBService = portStatusDBService;
    }

    public PortTrafficHourProDBService getPortTrafficHourProDBService() {
        return portTrafficHourProDBService;
    }

    public void setPortTrafficHourProDBService(final PortTrafficHourProDBService portTrafficHourProDBService) {
        this.portTrafficHourProDBService = portTrafficHourProDBService;
    }
}
