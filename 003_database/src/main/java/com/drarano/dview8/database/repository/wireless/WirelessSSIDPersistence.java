/*
 * Declares WirelessSSID storage on the generic String-keyed repository. It offers paged and
 * unpaged filtered selects, a count, lookups by device or AP id, bulk upsert and removal that
 * return longs, and deletion by device ids.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WirelessSSID;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

/**
 * Storage of WirelessSSID documents.
 */
public interface WirelessSSIDPersistence extends DViewPersistenceRepository<WirelessSSID, String> {

    long deleteByDeviceIds(List<String> deviceIds);

    /**
     * Paired with countSSID, which takes the same device, MAC, name and state filters. The unpaged
     * selectSSID takes a single device id instead of a list.
     */
    List<WirelessSSID> selectSSIDByPage(List<String> deviceIds, String ssidMac, String ssidName, List<String> ssidStates, Integer pageNo, Integer pageSize, Map<String, String> sortKey);

    Long countSSID(List<String> deviceIds, String ssidMac, String ssidName, List<String> ssidStates);

    List<Map> groupSumByDeviceId();

    List<WirelessSSID> selectByDeviceId(String deviceId);

    List<WirelessSSID> selectByAPId(String apId);

    List<WirelessSSID> selectSSID(String deviceId, String ssidMac, String ssidName, List<String> ssidStates, Map<String, String> sortKey);

    void removeMigrationData();

    /**
     * The query methods take optional field names alongside device or AP ids; the select methods
     * with the same keys do not.
     */
    List<WirelessSSID> queryByDeviceId(String deviceId, String... includeFields);

    List<WirelessSSID> queryByAPId(String apId, String... includeFields);

    List<WirelessSSID> queryByDeviceIds(List<String> deviceIds, String... includeFields);

    long upsertByDevIdSsidMac(List<WirelessSSID> wirelessSSIDS);

    long removeByDevIdSsidName(List<WirelessSSID> wirelessSSIDS);

    /**
     * Removes the entries for one device id that match a list of AP ids.
     */
    void removeByAcIdAndApIds(String deviceId, List<String> apId);
}
