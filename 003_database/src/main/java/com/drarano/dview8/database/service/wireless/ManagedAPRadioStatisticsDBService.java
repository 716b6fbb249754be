/*
 * Declares storage operations for ManagedAPRadioStatistics records: adding one or many; removing,
 * querying and modifying by id; listing by switch id and AP id together; deleting by device ids;
 * removing migration data; and dropping all data.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatistics;

import java.util.List;

public interface ManagedAPRadioStatisticsDBService {
	 ManagedAPRadioStatistics add(ManagedAPRadioStatistics managedAPRadioStatistics);
	 void removeById(String id);
	 ManagedAPRadioStatistics queryById(String id);
	 ManagedAPRadioStatistics modefyById(String id, ManagedAPRadioStatistics managedAPRadioStatistics);
	 List<ManagedAPRadioStatistics>  queryBySwitchIdAndApId(String switchId, String apId);
	 List<ManagedAPRadioStatistics> adds(List<ManagedAPRadioStatistics> managedAPRadioStatisticsList);
	 long deleteByDeviceIds(List<String> deviceIds);
	 void removeMigrationData();
	 void dropData();
}
