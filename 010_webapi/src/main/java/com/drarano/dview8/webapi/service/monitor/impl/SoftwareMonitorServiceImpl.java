/*
 * Returns top-N software records as untyped maps for a list of devices over a time range,
 * delegating straight to the DB service.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.database.service.monitor.SoftwareDBService;
import com.drarano.dview8.webapi.service.monitor.SoftwareMonitorService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SoftwareMonitorServiceImpl implements SoftwareMonitorService {

    @Autowired
    private SoftwareDBService softwareDBService;

    @Override
    public List<Map> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime) {
        // Null fills the DB method's fourth argument; the keys in each map come from the DB query.
        return softwareDBService.queryMonitorTopN(deviceIds,startTime,endTime,null);
    }

}
