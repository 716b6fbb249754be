/*
 * Quarter-level memory-utilisation records are queried, inserted, removed and cleared through
 * MemoryUtiliQuarterPersistence, which is the single injected dependency. Apart from the
 * empty-list guard in removeByDeviceIds, each method is a one-line delegation, so the rules for
 * time windows, grouping and top-N selection all live in the persistence layer. The public method
 * set matches the week and month variants, so callers can switch granularity by switching the
 * service.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.MemoryUtiliQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.MemoryUtiliQuarterPersistence;
import com.drarano.dview8.database.service.monitor.MemoryUtiliQuarterDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MemoryUtiliQuarterDBServiceImpl implements MemoryUtiliQuarterDBService{

    @Autowired
    private MemoryUtiliQuarterPersistence memoryUtiliQuarterPersistence;

    @Override
    public List<MemoryUtiliQuarter> queryMemoryByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return memoryUtiliQuarterPersistence.selectMemoryByDeviceIdAndTime(deviceId,startTime,endTime);
    }

    @Override
    public List<MemoryUtiliQuarter> queryMemoryGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        return memoryUtiliQuarterPersistence.selectMemoryGroupDeviceIdAndUnitId(deviceId,startTime,endTime);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty device-id list short-circuits to 0, so no delete runs and callers can treat the
        // result as the removed-row count in both paths.
        if (Utils.isEmpty(deviceIds)){
            return 0;
        }
        return memoryUtiliQuarterPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void removeMigrationData() {
        memoryUtiliQuarterPersistence.removeMigrationData();
    }

    @Override
    public void adds(List<MemoryUtiliQuarter> list) {
        memoryUtiliQuarterPersistence.adds(list);
    }

    @Override
    public void dropData() {
        memoryUtiliQuarterPersistence.dropData();
    }

    @Override
    public List<MemoryUtiliQuarter> queryMonitor(List<String> list, Date startTime, Date endTime, String... strings) {
        // The strings varargs and the id list travel together to the persistence query unchanged.
        return memoryUtiliQuarterPersistence.queryMonitor(list,startTime,endTime,strings);
    }

    @Override
    public List<MemoryUtiliQuarter> selectMonitorTopN(List<String> chainId, Date startTime, Date endTime, Integer topN) {
        return memoryUtiliQuarterPersistence.selectMonitorTopN(chainId,startTime,endTime, topN);
    }
}
