/*
 * Declares storage operations for ManagedAPVAPStatistics records: adding one or many; removing,
 * querying and modifying by id; listing by switch id and AP id together; deleting by device ids;
 * removing migration data; and dropping all data.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatistics;

import java.util.List;

public interface ManagedAPVAPStatisticsDBService {
	 ManagedAPVAPStatistics add(ManagedAPVAPStatistics managedAPVAPStatistics);
	 void removeById(String id);
	 ManagedAPVAPStatistics queryById(String id);
	 ManagedAPVAPStatistics modefyById(String id, ManagedAPVAPStatistics managedAPVAPStatistics);
	 List<ManagedAPVAPStatistics> queryBySwitchIdAndApId(String switchId, String apId);
	 List<ManagedAPVAPStatistics> adds(List<ManagedAPVAPStatistics> managedAPVAPStatisticsList);
	 long deleteByDeviceIds(List<String> deviceIds);
	 void removeMigrationData();
    void dropData();
}
