/*
 * Declares storage calls for WirelessSSID records, which are keyed by device id, AP id, SSID name
 * and mac. Lookups by device id or AP id are overloaded with optional SSID names as varargs.
 * Writes cover single and batch inserts and an upsert on device id, SSID and mac. Removals go by
 * device ids, by device id and SSID name, or by an AC id with its AP ids, and groupSumByDeviceId
 * returns raw maps.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.WirelessSSID;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for WirelessSSID records.
 */
public interface WirelessSSIDDBService {

    WirelessSSID add(WirelessSSID ssid);

    List<WirelessSSID> adds(List<WirelessSSID> ssids);

    long removeByDeviceIds(List<String> deviceIds);

    /**
     * querySSIDByPage and countSSID take the same four filters, so a page and its total are asked
     * for with matching arguments; the page also takes a page number, size and ordering map.
     */
    List<WirelessSSID> querySSIDByPage(List<String> deviceIds, String ssidName, String apId, List<String> macs, Integer pageNum, Integer pageSize, Map<String, String> orderBy);

    Long countSSID(List<String> deviceIds, String ssidName, String apId, List<String> macs);

    List<Map> groupSumByDeviceId();

    List<WirelessSSID> queryByDeviceId(String deviceId);

    List<WirelessSSID> queryByAPId(String apId);

    List<WirelessSSID> querySSID(String deviceId, String ssidName, String apId, List<String> macs);

    void removeMigrationData();

    List<WirelessSSID> queryByDeviceId(String deviceId, String... ssids);

    List<WirelessSSID> queryByAPId(String apId, String... ssids);

    List<WirelessSSID> queryByDeviceIds(List<String> deviceIds, String... ssids);

    long upsertByDevIdSsidMac(List<WirelessSSID> ssids);

    long removeByDevIdSsidName(List<WirelessSSID> ssids);

    void dropData();

    void removeByAcIdAndApIds(String acId, List<String> apIds);
}
