/*
 * Declares the storage operations for device discovery history records: create, update by id,
 * lookup by network or user, per-user removal and migration cleanup.
 */
package com.drarano.dview8.database.service.history;

import com.drarano.dview8.common.model.history.DiscoverHistory;

import java.util.List;

/** 设备发现历史记录数据库操作
 * */
public interface DeviceDiscoverHistoryDBService {
	void createOne(DiscoverHistory discoverHistory);
	void modifyById(String id, DiscoverHistory discoverHistory);
	DiscoverHistory queryByNetworkId(String networkId);
	List<DiscoverHistory> queryByUserId(String userId);
	void removeByUserId(String userId);
	void removeMigrationData();
}
