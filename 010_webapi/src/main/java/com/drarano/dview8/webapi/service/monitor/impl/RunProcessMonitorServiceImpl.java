/*
 * Returns top-N running-process records for a list of devices over a time range. Both methods use
 * one DB query: one passes the string cpuUsageTime and the other memoryUsageSize.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.RunProcess;
import com.drarano.dview8.database.service.monitor.RunProcessDBService;
import com.drarano.dview8.webapi.service.monitor.RunProcessMonitorService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RunProcessMonitorServiceImpl implements RunProcessMonitorService {

    @Autowired
    private RunProcessDBService runProcessDBService;

    @Override
    public List<RunProcess> queryCPUMonitorTopN(List<String> deviceIds, Date startTime, Date endTime) {
        // The final null leaves the last argument of queryMonitorTopN unset; only the string
        // differs from the memory variant.
        return runProcessDBService.queryMonitorTopN(deviceIds, "cpuUsageTime",startTime,endTime,null);
    }

    @Override
    public List<RunProcess> queryMemoryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime) {
        return runProcessDBService.queryMonitorTopN(deviceIds, "memoryUsageSize",startTime,endTime,null);
    }
}
