/*
 * Declares storage operations for ManagedAPStatistics records. Unlike the radio and VAP services,
 * its lookup by switch id plus AP id returns one record rather than a list.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.ManagedAPStatistics;

import java.util.List;

public interface ManagedAPStatisticsDBService {
	 ManagedAPStatistics add(ManagedAPStatistics managedAPStatistics);
	 void removeById(String id);
     ManagedAPStatistics queryById(String id);
     ManagedAPStatistics modefyById(String id, ManagedAPStatistics managedAPStatistics);
     ManagedAPStatistics queryBySwitchIdAndApId(String switchId, String apId);
     List<ManagedAPStatistics> adds(List<ManagedAPStatistics> managedAPStatisticsList);
     long deleteByDeviceIds(List<String> deviceIds);
     void removeMigrationData();
	 void dropData();
}
