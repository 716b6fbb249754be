/*
 * Spring service that forwards ManagedAPRadioStatistics operations to
 * ManagedAPRadioStatisticsPersistence. Only the update and the batch delete check their arguments;
 * every other method, including the switch and AP lookup, passes its input straight through.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatistics;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.ManagedAPRadioStatisticsPersistence;
import com.drarano.dview8.database.service.wireless.ManagedAPRadioStatisticsDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 已管理的ap射频口流量统计信息 业务接口
 */
@Service
public class ManagedAPRadioStatisticsDBServiceImpl implements ManagedAPRadioStatisticsDBService {

    @Autowired
    private ManagedAPRadioStatisticsPersistence managedAPRadioStatisticsPersistence;

    @Override
    public ManagedAPRadioStatistics add(ManagedAPRadioStatistics info) {
        return managedAPRadioStatisticsPersistence.insert(info);
    }

    @Override
    public void removeById(String id) {
        managedAPRadioStatisticsPersistence.deleteById(id);
    }

    @Override
    public ManagedAPRadioStatistics queryById(String id) {
        return managedAPRadioStatisticsPersistence.selectById(id);
    }

    @Override
    public ManagedAPRadioStatistics modefyById(String id, ManagedAPRadioStatistics model) {
        // A null id or model returns null before updateById runs, so null here means nothing was
        // written.
        if (id == null || model == null) {
            return null;
        }
        return managedAPRadioStatisticsPersistence.updateById(id, model);
    }

    @Override
    public List<ManagedAPRadioStatistics> queryBySwitchIdAndApId(String switchId, String apId) {
        // Neither key is checked, so null or empty ids reach selectBySwitchIdAndApId unchanged.
        return managedAPRadioStatisticsPersistence.selectBySwitchIdAndApId(switchId, apId);
    }

    @Override
    public List<ManagedAPRadioStatistics> adds(List<ManagedAPRadioStatistics> managedAPRadioStatisticsList) {
        return managedAPRadioStatisticsPersistence.batchInsert(managedAPRadioStatisticsList);
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        // An empty device id list returns 0 and no delete is sent.
        if(Utils.isEmpty(deviceIds)){
            return 0;
        }
        return managedAPRadioStatisticsPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void removeMigrationData() {
        // Forwards with no arguments; all of the work happens in the persistence layer.
        managedAPRadioStatisticsPersistence.removeMigrationData();
    }

    @Override
    public void dropData() {
        managedAPRadioStatisticsPersistence.dropData();
    }
}
