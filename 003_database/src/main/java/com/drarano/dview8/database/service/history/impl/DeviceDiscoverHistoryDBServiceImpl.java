/*
 * Implements discovery history storage by delegating to DeviceDiscoverHistoryPersistence. Only
 * per-user removal has its own logic: a record is shared by a list of user ids and is deleted only
 * once none remain, otherwise it is kept with the shortened list.
 */
package com.drarano.dview8.database.service.history.impl;

import com.drarano.dview8.common.model.history.DiscoverHistory;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.history.DeviceDiscoverHistoryPersistence;
import com.drarano.dview8.database.service.history.DeviceDiscoverHistoryDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceDiscoverHistoryDBServiceImpl implements DeviceDiscoverHistoryDBService {
	@Autowired
	private DeviceDiscoverHistoryPersistence discoverHistoryPersistence;

	@Override
	public void createOne(DiscoverHistory discoverHistory) {
		// A null record is skipped silently instead of reaching the persistence layer.
		if (discoverHistory != null)
			discoverHistoryPersistence.insertOne(discoverHistory);
	}

	@Override
	public void modifyById(String id, DiscoverHistory discoverHistory) {
		discoverHistoryPersistence.updateOneById(id, discoverHistory);
	}

	@Override
	public DiscoverHistory queryByNetworkId(String networkId) {
		return discoverHistoryPersistence.selectByNetworkId(networkId);
	}

	@Override
	public List<DiscoverHistory> queryByUserId(String userId) {
		return discoverHistoryPersistence.selectByUserId(userId);
	}

	@Override
	public void removeByUserId(String userId) {
		// Each loaded record loses this user id from its userIds list: [u1, u2] minus u1 leaves
		// [u2] and the record is kept, while [u1] becomes empty and the record is deleted by id.
		// The whole loaded list is then written back in one updates call.
		List<DiscoverHistory> discoverHistorys = discoverHistoryPersistence.selectByUserId(userId);
		if (!(Utils.isEmpty(discoverHistorys))) {
			for (DiscoverHistory discover: discoverHistorys) {
				List<String> userIds = discover.getUserIds();
				userIds.remove(userId);
				if (Utils.isEmpty(userIds)) {
					discoverHistoryPersistence.deleteOneById(discover.getId());
				} else {
					discover.setUserIds(userIds);
				}
			}
			discoverHistoryPersistence.updates(discoverHistorys);
		}
	}

	@Override
	public void removeMigrationData() {
		discoverHistoryPersistence.removeMigrationData();
	}
}
