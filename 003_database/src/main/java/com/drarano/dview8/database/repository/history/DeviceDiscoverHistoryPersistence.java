/*
 * Declares the storage calls for network discovery history: insert, update and delete by id,
 * lookup by network or by user, batch update, and a bulk removal.
 */
package com.drarano.dview8.database.repository.history;

import com.drarano.dview8.common.model.history.DiscoverHistory;

import java.util.List;

public interface DeviceDiscoverHistoryPersistence{

	void insertOne(DiscoverHistory entity);

	void deleteOneById(String id);

	void updateOneById(String id, DiscoverHistory data);

	DiscoverHistory selectByNetworkId(String id);

	List<DiscoverHistory> selectByUserId(String userId);
	
	void updates(List<DiscoverHistory> dataList);

	void removeMigrationData();
}
