/*
 * Declares storage operations for ManagedAPVAPStatus records: add, remove, query and modify by id;
 * batch add; a list lookup by switch id and AP id; deletion by device ids; migration cleanup; and
 * a full drop.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatus;

import java.util.List;

public interface ManagedAPVAPStatusDBService {
	ManagedAPVAPStatus add(ManagedAPVAPStatus managedAPVAPStatus);
	void removeById(String id);
	ManagedAPVAPStatus queryById(String id);
	ManagedAPVAPStatus modefyById(String id, ManagedAPVAPStatus managedAPVAPStatus) ;
	List<ManagedAPVAPStatus>  queryBySwitchIdAndApId(String switchId, String apId);
	List<ManagedAPVAPStatus> adds(List<ManagedAPVAPStatus> managedAPVAPStatusList);
	long deleteByDeviceIds(List<String> deviceIds);
	void removeMigrationData();
	void dropData();
}
