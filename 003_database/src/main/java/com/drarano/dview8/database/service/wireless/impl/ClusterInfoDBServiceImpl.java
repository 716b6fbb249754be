/*
 * Spring service that forwards ClusterInfo reads and writes to ClusterInfoPersistence. Lookups by
 * device id, the batch lookups, single inserts and deletes by id pass through unchecked. The
 * update, the batch delete and both queryByClusterMaster overloads stop early on a missing
 * argument. Each field-restricted overload forwards its field names for the persistence layer to
 * apply.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.ClusterInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.ClusterInfoPersistence;
import com.drarano.dview8.database.service.wireless.ClusterInfoDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ClusterInfoDBServiceImpl implements ClusterInfoDBService {

    @Autowired
    private ClusterInfoPersistence clusterInfoPersistence;

    @Override
    public ClusterInfo add(ClusterInfo info) {
        return clusterInfoPersistence.insert(info);
    }

    @Override
    public void removeById(String id) {
        clusterInfoPersistence.deleteById(id);
    }

    @Override
    public ClusterInfo queryById(String id) {
        return clusterInfoPersistence.selectById(id);
    }

    @Override
    public ClusterInfo modefyById(String id, ClusterInfo model) {
        // A null id or model returns null and no update is issued.
        if (id == null || model == null) {
            return null;
        }
        return clusterInfoPersistence.updateById(id, model);
    }

    @Override
    public ClusterInfo queryByDeviceId(String clusterId) {
        // clusterId is passed as the device id key, with no empty check.
        return clusterInfoPersistence.selectByDeviceId(clusterId);
    }

    @Override
    public List<ClusterInfo> adds(List<ClusterInfo> packets) {
        return clusterInfoPersistence.batchInsert(packets);
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        // Returns 0 for an empty id list and skips the delete.
        if (Utils.isEmpty(deviceIds)) {
            return 0;
        }
        return clusterInfoPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public List<ClusterInfo> queryAll() {
        return clusterInfoPersistence.selectAll();
    }

    @Override
    public List<ClusterInfo> queryByClusterMaster(String clusterMaster) {
        if (Utils.isEmpty(clusterMaster)) {
            // An empty master key returns null, not an empty list.
            return null;
        }
        return clusterInfoPersistence.selectByClusterMaster(clusterMaster);
    }

    @Override
    public void removeMigrationData() {
        clusterInfoPersistence.removeMigrationData();
    }

    @Override
    public List<ClusterInfo> queryByClusterMaster(String clusterMaster, String... fields) {
        if (Utils.isEmpty(clusterMaster)) {
            // This overload returns null on an empty key, the same as the overload without fields.
            return null;
        }
        return clusterInfoPersistence.queryByClusterMaster(clusterMaster, fields);
    }

    @Override
    public ClusterInfo queryByDeviceId(String clusterId, String... fields) {
        return clusterInfoPersistence.queryByDeviceId(clusterId, fields);
    }

    @Override
    public void dropData() {
        clusterInfoPersistence.dropData();
    }

    @Override
    public List<ClusterInfo> queryByDeviceIds(List<String> deviceIds, String... fields) {
        // No guard: a null or empty id list and the field names go straight to persistence.
        return clusterInfoPersistence.queryByDeviceIds(deviceIds, fields);
    }

    @Override
    public List<ClusterInfo> queryByClusterMasters(List<String> clusterMasters, String... fields) {
        // No guard on the master list either; persistence alone handles null or empty input.
        return clusterInfoPersistence.queryByClusterMasters(clusterMasters, fields);
    }

}
