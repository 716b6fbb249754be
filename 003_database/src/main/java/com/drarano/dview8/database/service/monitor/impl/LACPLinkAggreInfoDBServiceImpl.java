/*
 * Spring service that stores and reads link-aggregation records per device through
 * LACPLinkAggreInfoPersistence. Methods guard empty input and then make one persistence call, but
 * their empty results differ. Single inserts hand back null and batch inserts hand back the given
 * list. Deletions return 0, the plain device queries return null and the filtered overload returns
 * a new empty list.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.LACPLinkAggreInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.LACPLinkAggreInfoPersistence;
import com.drarano.dview8.database.service.monitor.LACPLinkAggreInfoDBService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LACPLinkAggreInfoDBServiceImpl implements LACPLinkAggreInfoDBService {
	
	@Autowired
	private LACPLinkAggreInfoPersistence lacpLinkAggreInfoPersistence;

	@Override
	public LACPLinkAggreInfo add(LACPLinkAggreInfo lacpLinkAggreInfo) {
		// Returns the null argument itself; nothing is inserted.
		if(lacpLinkAggreInfo == null) {
			return lacpLinkAggreInfo;
		}
		return lacpLinkAggreInfoPersistence.insert(lacpLinkAggreInfo);
	}
	
	@Override
	public List<LACPLinkAggreInfo> adds(List<LACPLinkAggreInfo> lacpLinkAggreInfoList) {
		if(Utils.isEmpty(lacpLinkAggreInfoList)) {
			return lacpLinkAggreInfoList;
		}
		return lacpLinkAggreInfoPersistence.batchInsert(lacpLinkAggreInfoList);
	}

	@Override
	public long deleteByDeviceIds(List<String> deviceIdList) {
		if(Utils.isEmpty(deviceIdList)) {
			return 0;
		}
		return lacpLinkAggreInfoPersistence.deleteByDeviceIds(deviceIdList);
	}

	@Override
	public List<LACPLinkAggreInfo> queryByDeviceId(String deviceId) {
		if(Utils.isEmpty(deviceId)) {
			return null;
		}
		return lacpLinkAggreInfoPersistence.selectByDeviceId(deviceId);
	}

	@Override
	public void removeMigrationData() {
		// Runs unguarded; which rows count as migration data is decided in the persistence layer.
		lacpLinkAggreInfoPersistence.removeMigrationData();
	}

	@Override
	public List<LACPLinkAggreInfo> queryByDeviceIds(List<String> deviceIds) {
		if(Utils.isEmpty(deviceIds)) {
			return null;
		}
		return lacpLinkAggreInfoPersistence.selectByDeviceIds(deviceIds);
	}
	
	@Override
	public List<LACPLinkAggreInfo> queryByDeviceIds(List<String> deviceIds, String... filterFields) {
		// An empty id list yields a new empty ArrayList, so callers of this overload can iterate
		// without a null check; filterFields is passed on as given.
		if(Utils.isEmpty(deviceIds)) {
			return new ArrayList<>();
		}
		return lacpLinkAggreInfoPersistence.queryByDeviceIds(deviceIds, filterFields);
	}

	@Override
	public void dropData() {
		lacpLinkAggreInfoPersistence.dropData();
	}

}
