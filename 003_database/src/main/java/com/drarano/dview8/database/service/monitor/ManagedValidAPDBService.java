/*
 * Declares storage for ManagedValidAP records: removal by sn or by device list, single and batch
 * add, batch update, lookup by switch, a per-device count returned as column maps, and a full
 * drop.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.ManagedValidAP;

import java.util.List;
import java.util.Map;

public interface ManagedValidAPDBService {

	void removeById(String sn);

	ManagedValidAP add(ManagedValidAP stdPortStatInfo);

	List<ManagedValidAP> adds(List<ManagedValidAP> managedValidAPs);
	
	long removeByDeviceIds(List<String> deviceIds);
	
	List<ManagedValidAP> queryBySwitchId(String switchId);
	
	List<Map<String,Object>> countManagedApByDevice(List<String> deviceIds);
	
	int updates(List<ManagedValidAP> managedValidAPs);
	
	void dropData();
}
