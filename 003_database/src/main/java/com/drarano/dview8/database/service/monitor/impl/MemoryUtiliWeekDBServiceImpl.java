/*
 * Week-level memory-utilisation records are stored, fetched, ranked and deleted by forwarding each
 * call to MemoryUtiliWeekPersistence. removeByDeviceIds skips the persistence layer when its id
 * list is empty and reports 0. All other methods return exactly what the persistence layer
 * returns, so the meaning of startTime and endTime bounds and of topN is set there.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.MemoryUtiliWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.MemoryUtiliWeekPersistence;
import com.drarano.dview8.database.service.monitor.MemoryUtiliWeekDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MemoryUtiliWeekDBServiceImpl implements MemoryUtiliWeekDBService{

    @Autowired
    private MemoryUtiliWeekPersistence memoryUtiliWeekPersistence;

    @Override
    public List<MemoryUtiliWeek> queryMemoryByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return memoryUtiliWeekPersistence.selectMemoryByDeviceIdAndTime(deviceId,startTime,endTime);
    }

    @Override
    public List<MemoryUtiliWeek> queryMemoryGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        return memoryUtiliWeekPersistence.selectMemoryGroupDeviceIdAndUnitId(deviceId,startTime,endTime);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // Guard: an empty list gives 0 at once and no delete is issued.
        if (Utils.isEmpty(deviceIds)){
            return 0;
        }
        return memoryUtiliWeekPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void adds(List<MemoryUtiliWeek> list) {
        memoryUtiliWeekPersistence.adds(list);
    }

    @Override
    public void removeMigrationData() {
        memoryUtiliWeekPersistence.removeMigrationData();
    }

    @Override
    public List<MemoryUtiliWeek> queryMonitor(List<String> list, Date startTime, Date endTime, String... strings) {
        return memoryUtiliWeekPersistence.queryMonitor(list,startTime,endTime,strings);
    }

    @Override
    public void dropData() {
        memoryUtiliWeekPersistence.dropData();
    }

    @Override
    public List<MemoryUtiliWeek> selectMonitorTopN(List<String> chainId, Date startTime, Date endTime, Integer topN) {
        // The chainId list, time window and topN pass through as given; a null topN is handed on
        // unchanged.
        return memoryUtiliWeekPersistence.selectMonitorTopN(chainId,startTime,endTime, topN);
    }
}
