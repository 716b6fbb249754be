/*
 * Declares storage operations for ClusterInfo records, keyed by id, device id or cluster master,
 * with batch add, removal by device ids, migration-data removal and a full drop.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.ClusterInfo;

import java.util.List;

public interface ClusterInfoDBService {
   ClusterInfo add(ClusterInfo info);
   void removeById(String id);
   ClusterInfo queryById(String id);
   ClusterInfo modefyById(String id,ClusterInfo newInfo);
   ClusterInfo queryByDeviceId(String deviceId);
   List<ClusterInfo>  adds(List<ClusterInfo> clusterInfos);
   long deleteByDeviceIds(List<String> deviceIds);
   List<ClusterInfo>  queryAll();
   List<ClusterInfo> queryByClusterMaster(String clusterMaster);
   void removeMigrationData();
   /**
    * A one-argument call binds to the fixed-arity queryByClusterMaster, and the same holds for
    * queryByDeviceId below; only calls that pass ids reach these overloads.
    */
   List<ClusterInfo> queryByClusterMaster(String clusterMaster,String ... ids);
   ClusterInfo queryByDeviceId(String deviceId,String ... ids);
   void dropData();

	List<ClusterInfo> queryByDeviceIds(List<String> switchIds, String... ids);

	List<ClusterInfo> queryByClusterMasters(List<String> switchIds, String... ids);
}
