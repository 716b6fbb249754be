/*
 * Appends discovery-count history entries one at a time and reads them back per network id; this
 * interface has no removal or update.
 */
package com.drarano.dview8.database.service.device;

import com.drarano.dview8.common.model.history.DeviceDiscoveryNumberHistory;

import java.util.List;

/**
 * Storage operations for DeviceDiscoveryHistory records.
 */
public interface DeviceDiscoveryHistoryDBService {

    void addOne(DeviceDiscoveryNumberHistory deviceDiscoveryHistory);

    List<DeviceDiscoveryNumberHistory> queryByNetworkId(String networkId);
}
