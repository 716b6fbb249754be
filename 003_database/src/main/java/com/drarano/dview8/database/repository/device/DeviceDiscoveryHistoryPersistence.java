/*
 * Declares an append-and-read store of discovery count history records: insert one record, or read
 * all records for a network id.
 */
package com.drarano.dview8.database.repository.device;

import com.drarano.dview8.common.model.history.DeviceDiscoveryNumberHistory;

import java.util.List;

/**
 * Storage of DeviceDiscoveryNumberHistory documents.
 */
public interface DeviceDiscoveryHistoryPersistence {

    void insertOne(DeviceDiscoveryNumberHistory deviceDiscoveryNumberHistory);

    List<DeviceDiscoveryNumberHistory> selectByNetworkId(String networkId);
}
