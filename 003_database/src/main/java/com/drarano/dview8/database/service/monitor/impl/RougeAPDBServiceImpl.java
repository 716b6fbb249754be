/*
 * Rogue access-point records are inserted, paged, counted, grouped and searched through
 * RougeAPPersistence. queryByPage fills in defaults for missing paging and sort values before
 * querying. queryRougeAP always sorts by updateTime descending. The lookup and delete methods
 * return early on empty input: queryBySwitch gives null for a blank switch id, and
 * removeByDeviceIds gives 0 for an empty list. The insert methods return their own argument when
 * there is nothing to insert.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.RougeAP;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.RougeAPPersistence;
import com.drarano.dview8.database.service.monitor.RougeAPDBService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RougeAPDBServiceImpl implements RougeAPDBService {

    @Autowired
    private RougeAPPersistence rougeAPPersistence;

    @Override
    public RougeAP add(RougeAP rougeAP) {
        // A null record is returned as null and nothing is inserted.
        if (rougeAP == null){return rougeAP;}
        return rougeAPPersistence.insert(rougeAP);
    }

    @Override
    public List<RougeAP> adds(List<RougeAP> rougeAPList) {
        // An empty list comes back as the same reference, with no batch insert.
        if (Utils.isEmpty(rougeAPList)){ return rougeAPList;}
        return rougeAPPersistence.batchInsert(rougeAPList);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)){
            // An empty id list removes nothing and reports 0.
            return 0;
        }
        return rougeAPPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public List<RougeAP> queryByPage(List<String> chainIds, String ssid, String bssid, String status, Integer pageNum, Integer pageSize, Map<String, String> order) {
        // Missing or non-positive paging values fall back to defaults; for example, pageNum 0 and
        // pageSize -5 become page 1 with 10 rows per page.
        if (pageSize == null || pageSize <= 0){
            pageSize = 10;
        }
        if (pageNum == null || pageNum <= 0){
            pageNum = 1;
        }
        // LinkedMap keeps insertion order, so sort keys reach the persistence layer in the order
        // they were put; the default sorts newest updateTime first.
        if (order == null || order.isEmpty()){
            order = new LinkedMap<>();
            order.put("updateTime","DESC");
        }
        return this.rougeAPPersistence.selectByPage(chainIds,ssid,bssid,status,pageNum,pageSize,order);
    }

    @Override
    public long countRougeAP(List<String> apInfos, String bssid, String ssid, String status) {
        // Arguments go on in declared order, bssid before ssid, which is the reverse of
        // queryByPage's ssid-then-bssid order, so call sites must match this signature.
        return this.rougeAPPersistence.countRougeAP(apInfos,bssid,ssid,status);
    }

    @Override
    public List<RougeAP> queryBySwitch(String switchId) {
        if (Utils.isEmpty(switchId)){
            // A blank switch id gives null rather than an empty list.
            return null;
        }
        return this.rougeAPPersistence.selectBySwitch(switchId);
    }

    @Override
    public List<String> groupRogueAP() {
        return this.rougeAPPersistence.groupRogueAP();
    }

    @Override
    public List<RougeAP> queryRougeAP(String apMac, String ssid, String ethMac, String channel) {
        // The sort order is fixed to updateTime descending; callers have no way to change it
        // through this method.
        Map orders = new LinkedMap();
        orders.put("updateTime","DESC");
        return this.rougeAPPersistence.selectRougeAP(apMac,ssid,ethMac,channel,orders);
    }

    @Override
    public void removeMigrationData() {
        rougeAPPersistence.removeMigrationData();
    }

    @Override
    public void dropData() {
        rougeAPPersistence.dropData();
    }

}
