/*
 * Month-level memory-utilisation records are read, batch-added and removed here by passing each
 * call straight to MemoryUtiliMonthPersistence, the only collaborator and the only state.
 * removeByDeviceIds is the one method with logic of its own, an early return on empty input. Every
 * other method forwards its arguments unchanged, so the persistence layer alone interprets time
 * ranges, extra filters and top-N limits.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.MemoryUtiliMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.MemoryUtiliMonthPersistence;
import com.drarano.dview8.database.service.monitor.MemoryUtiliMonthDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MemoryUtiliMonthDBServiceImpl implements MemoryUtiliMonthDBService{

    @Autowired
    private MemoryUtiliMonthPersistence memoryUtiliMonthPersistence;

    @Override
    public List<MemoryUtiliMonth> queryMemoryByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return memoryUtiliMonthPersistence.selectMemoryByDeviceIdAndTime(deviceId,startTime,endTime);
    }

    @Override
    public List<MemoryUtiliMonth> queryMemoryGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        return memoryUtiliMonthPersistence.selectMemoryGroupDeviceIdAndUnitId(deviceId,startTime,endTime);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // When Utils.isEmpty reports the id list empty, the method answers 0 removed rows without
        // calling the persistence delete; for example, removeByDeviceIds on an empty list returns
        // 0.
        if (Utils.isEmpty(deviceIds)){
            return 0;
        }
        return memoryUtiliMonthPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void adds(List<MemoryUtiliMonth> list) {
        memoryUtiliMonthPersistence.adds(list);
    }

    @Override
    public void removeMigrationData() {
        memoryUtiliMonthPersistence.removeMigrationData();
    }

    @Override
    public List<MemoryUtiliMonth> queryMonitor(List<String> list, Date startTime, Date endTime, String... strings) {
        // The varargs array is handed on as received, so any extra criteria it carries are read by
        // the persistence query.
        return memoryUtiliMonthPersistence.queryMonitor(list,startTime,endTime,strings);
    }

    @Override
    public void dropData() {
        memoryUtiliMonthPersistence.dropData();
    }

    @Override
    public List<MemoryUtiliMonth> selectMonitorTopN(List<String> chainId, Date startTime, Date endTime, Integer topN) {
        return memoryUtiliMonthPersistence.selectMonitorTopN(chainId,startTime,endTime, topN);
    }
}
