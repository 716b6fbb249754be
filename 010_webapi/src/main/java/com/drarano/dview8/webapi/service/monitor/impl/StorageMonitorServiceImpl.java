/*
 * Returns top-N storage records for a list of devices over a time range through one DB query,
 * called with two different flag values.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.Storage;
import com.drarano.dview8.database.service.monitor.StorageDBService;
import com.drarano.dview8.webapi.service.monitor.StorageMonitorService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StorageMonitorServiceImpl implements StorageMonitorService {
    @Autowired
    private StorageDBService storageDBService;
    @Override
    public List<Storage> queryLeastMonitorTopN(List<String> deviceIds, Date startTime, Date endTime) {
        // The least variant passes true and the most variant passes false as the last argument;
        // that flag is the only difference between them.
        return storageDBService.queryMonitorTopN(deviceIds,startTime,endTime,true);
    }

    @Override
    public List<Storage> queryMostMonitorTopN(List<String> deviceIds, Date startTime, Date endTime) {
        return storageDBService.queryMonitorTopN(deviceIds,startTime,endTime,false);
    }
}
