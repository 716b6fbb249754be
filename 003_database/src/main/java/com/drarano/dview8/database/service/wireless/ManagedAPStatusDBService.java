/*
 * Declares storage operations for ManagedAPStatus records: CRUD by id; batch add; deletion by
 * device ids; lookups by switch id, AP id, MAC or status; projections to device ids and AP ids;
 * and a count over acIds.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.ManagedAPStatus;

import java.util.List;

public interface ManagedAPStatusDBService {
	 ManagedAPStatus add(ManagedAPStatus managedAPStatus) ;
	 void removeById(String id);
	 ManagedAPStatus queryById(String id);
	 ManagedAPStatus modefyById(String id, ManagedAPStatus managedAPStatus);
	 List<ManagedAPStatus>  queryBySwitchId(String switchId,Boolean managed);

	 List<ManagedAPStatus> adds(List<ManagedAPStatus> managedAPStatusList);
	 long deleteByDeviceIds(List<String> deviceIds);
	 ManagedAPStatus  queryBySwitchIdAndApId(String switchId,String apId);
	 List<ManagedAPStatus> queryBySwitchIdAndMacs(String switchId, List<String> macs);
	 List<String> queryDeviceIdsBySwitchIds(List<String> switchIdlist);
	 Long countManagedApBtAcIds(List<String> acIds);
	 void removeMigrationData();
	 /**
	  * A two-argument call binds to the fixed-arity queryBySwitchIdAndApId above. A one-argument
	  * queryBySwitchId("x") binds to the varargs overload below, because the other overload needs
	  * a Boolean.
	  */
	 ManagedAPStatus queryBySwitchIdAndApId(String switchId,String apId,String ... ids);
	 List<ManagedAPStatus> queryBySwitchId(String switchId,String ... ids);
	List<String> queryAPIdByStatus(String status);
	List<String> queryAPIdByNoStatus(List<String> nostatus);
	List<ManagedAPStatus> queryByMac(String mac);

    List<ManagedAPStatus> queryByAPId(String deviceId);

	void dropData();
}
