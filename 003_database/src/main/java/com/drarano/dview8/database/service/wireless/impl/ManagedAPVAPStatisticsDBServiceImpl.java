/*
 * Spring service that stores and reads ManagedAPVAPStatistics records by handing each call to the
 * injected ManagedAPVAPStatisticsPersistence, which is its only state. Most methods pass their
 * arguments straight through. modefyById, queryBySwitchIdAndApId and deleteByDeviceIds first
 * reject missing input and return null or 0 without calling the persistence layer, so a caller can
 * get a null or zero result even though no query ran.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatistics;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.ManagedAPVAPStatisticsPersistence;
import com.drarano.dview8.database.service.wireless.ManagedAPVAPStatisticsDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ManagedAPVAPStatisticsDBServiceImpl implements ManagedAPVAPStatisticsDBService {

    /**
     * Injected by Spring; every method reads it, so the service is usable only once the container
     * has set it.
     */
    @Autowired
    private ManagedAPVAPStatisticsPersistence managedAPVAPStatisticsPersistence;

    @Override
    public ManagedAPVAPStatistics add(ManagedAPVAPStatistics statistics) {
        return managedAPVAPStatisticsPersistence.insert(statistics);
    }

    @Override
    public void removeById(String id) {
        managedAPVAPStatisticsPersistence.deleteById(id);
    }

    @Override
    public ManagedAPVAPStatistics queryById(String id) {
        return managedAPVAPStatisticsPersistence.selectById(id);
    }

    @Override
    public ManagedAPVAPStatistics modefyById(String id, ManagedAPVAPStatistics statistics) {
        // The update runs only when both id and record are non-null; otherwise the caller gets
        // null, the same shape of answer a failed lookup would give.
        if (id != null && statistics != null) {
            return managedAPVAPStatisticsPersistence.updateById(id, statistics);
        }
        return null;
    }

    @Override
    public List<ManagedAPVAPStatistics> queryBySwitchIdAndApId(String switchId, String apId) {
        // A missing switch or AP id yields null, not an empty list, so callers must null-check
        // before iterating.
        if (switchId == null || apId == null) {
            return null;
        }
        return managedAPVAPStatisticsPersistence.selectBySwitchIdAndApId(switchId, apId);
    }

    @Override
    public List<ManagedAPVAPStatistics> adds(List<ManagedAPVAPStatistics> statisticsList) {
        return managedAPVAPStatisticsPersistence.batchInsert(statisticsList);
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        // An id list that Utils.isEmpty rejects short-circuits to 0 deleted, so the persistence
        // delete never runs with no ids.
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }
        return managedAPVAPStatisticsPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void removeMigrationData() {
        managedAPVAPStatisticsPersistence.removeMigrationData();
    }

    @Override
    public void dropData() {
        managedAPVAPStatisticsPersistence.dropData();
    }

}
