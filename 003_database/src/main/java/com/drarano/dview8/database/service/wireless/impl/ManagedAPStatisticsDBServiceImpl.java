/*
 * Spring service that forwards ManagedAPStatistics operations to ManagedAPStatisticsPersistence.
 * Only the update and the batch delete check their input; the rest pass straight through.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.ManagedAPStatistics;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.ManagedAPStatisticsPersistence;
import com.drarano.dview8.database.service.wireless.ManagedAPStatisticsDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 已管理的ap流量统计信息 业务接口
 */
@Service
public class ManagedAPStatisticsDBServiceImpl implements ManagedAPStatisticsDBService {

    @Autowired
    private ManagedAPStatisticsPersistence managedAPStatisticsPersistence;

    @Override
    public ManagedAPStatistics add(ManagedAPStatistics info) {
        return managedAPStatisticsPersistence.insert(info);
    }

    @Override
    public void removeById(String id) {
        managedAPStatisticsPersistence.deleteById(id);
    }

    @Override
    public ManagedAPStatistics queryById(String id) {
        return managedAPStatisticsPersistence.selectById(id);
    }

    @Override
    public ManagedAPStatistics modefyById(String id, ManagedAPStatistics model) {
        // A null id or model returns null and no update is made.
        if (id == null || model == null) {
            return null;
        }
        return managedAPStatisticsPersistence.updateById(id, model);
    }

    @Override
    public ManagedAPStatistics queryBySwitchIdAndApId(String switchId, String apId) {
        // Both keys go to selectBySwitchId, which yields a single record; there is no null or
        // empty check on either key.
        return managedAPStatisticsPersistence.selectBySwitchId(switchId, apId);
    }

    @Override
    public List<ManagedAPStatistics> adds(List<ManagedAPStatistics> managedAPStatisticsList) {
        return managedAPStatisticsPersistence.batchInsert(managedAPStatisticsList);
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        // An empty device id list returns 0 without a delete.
        if(Utils.isEmpty(deviceIds)){
            return 0;
        }
        return managedAPStatisticsPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void removeMigrationData() {
        managedAPStatisticsPersistence.removeMigrationData();
    }

    @Override
    public void dropData() {
        managedAPStatisticsPersistence.dropData();
    }
}
