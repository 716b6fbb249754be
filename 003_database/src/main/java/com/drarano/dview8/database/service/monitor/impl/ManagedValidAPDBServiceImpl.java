/*
 * Spring service for managed access-point records through ManagedValidAPPersistence: single and
 * batch inserts, batch updates, lookup by switch id, per-device counts, and removal by id, by
 * device ids or in full. Guarded methods return their argument, null or 0 on empty input instead
 * of calling the persistence layer.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.ManagedValidAP;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.ManagedValidAPPersistence;
import com.drarano.dview8.database.service.monitor.ManagedValidAPDBService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ManagedValidAPDBServiceImpl implements ManagedValidAPDBService {
	
	@Autowired
	private ManagedValidAPPersistence managedValidAPPersistence;
	
	@Override
	public void removeById(String id) {
		// No guard: the id goes to deleteById even when it is null or empty.
		managedValidAPPersistence.deleteById(id);
	}

	@Override
	public ManagedValidAP add(ManagedValidAP managedValidAP) {
		if(managedValidAP == null) {
			return managedValidAP;
		}
		return managedValidAPPersistence.insert(managedValidAP);
	}
	
	@Override
	public List<ManagedValidAP> adds(List<ManagedValidAP> managedValidAPList) {
		if(Utils.isEmpty(managedValidAPList)) {
			return managedValidAPList;
		}
		return managedValidAPPersistence.batchInsert(managedValidAPList);
	}
	
	@Override
	public long removeByDeviceIds(List<String> switchIdList) {
		if(Utils.isEmpty(switchIdList)) {
			return 0;
		}
		return managedValidAPPersistence.deleteByDeviceIds(switchIdList);
	}

	@Override
	public List<ManagedValidAP> queryBySwitchId(String switchId) {
		if(Utils.isEmpty(switchId)) {
			return null;
		}
		return managedValidAPPersistence.selectBySwitchId(switchId);
	}

	@Override
	public List<Map<String, Object>> countManagedApByDevice(List<String> deviceIds) {
		// Returns null rather than an empty list when there are no device ids.
		if(Utils.isEmpty(deviceIds)) {
			return null;
		}
		return managedValidAPPersistence.countManagedApByDevice(deviceIds);
	}
	
	@Override
	public int updates(List<ManagedValidAP> managedValidAPList) {
		// With nothing to update, returns 0 and skips the call.
		if(Utils.isEmpty(managedValidAPList)) {
			return 0;
		}
		return managedValidAPPersistence.updates(managedValidAPList);
	}

	@Override
	public void dropData() {
		managedValidAPPersistence.dropData();
	}

}
