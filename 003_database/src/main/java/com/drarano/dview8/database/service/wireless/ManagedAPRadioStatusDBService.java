/*
 * Declares storage operations for ManagedAPRadioStatus records with the same set as the
 * radio-statistics service, plus a single-record lookup by AP id and bandRadio.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatus;

import java.util.List;

public interface ManagedAPRadioStatusDBService {
	ManagedAPRadioStatus add(ManagedAPRadioStatus managedAPRadioStatus);
	void removeById(String id) ;
	ManagedAPRadioStatus queryById(String id);
	ManagedAPRadioStatus modefyById(String id, ManagedAPRadioStatus managedAPRadioStatus) ;
	List<ManagedAPRadioStatus>  queryBySwitchIdAndApId(String switchId, String apId);
	List<ManagedAPRadioStatus> adds(List<ManagedAPRadioStatus> managedAPRadioStatusList);
	long deleteByDeviceIds(List<String> deviceIds);
	void removeMigrationData();

	/**
	 * bandRadio is a boxed Integer, so null can be passed, and escape may be left out entirely.
	 */
	ManagedAPRadioStatus queryByApId(String apId, Integer bandRadio, String... escape);

	void dropData();
}
