/*
 * Declares the storage calls for RougeAP records: single and batch inserts, removal by device ids,
 * a paged search with a matching count, lookups by switch or by AP fields, grouping, and clean-up
 * of migration or all data.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.RougeAP;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for RougeAP records.
 */
public interface RougeAPDBService {

    RougeAP add(RougeAP rougeAP);

    List<RougeAP> adds(List<RougeAP> rougeAPList);

    long removeByDeviceIds(List<String> deviceIds);

    List<RougeAP> queryByPage(List<String> chainIds, String ssid, String bssid, String status, Integer pageNum, Integer pageSize, Map<String, String> order);

    long countRougeAP(List<String> apInfos, String bssid, String ssid, String status);

    List<RougeAP> queryBySwitch(String switchId);

    List<String> groupRogueAP();

    List<RougeAP> queryRougeAP(String apMac, String ssid, String ethMac, String channel);

    void removeMigrationData();

    void dropData();
}
