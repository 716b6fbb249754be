/*
 * Spring service over the injected SSID persistence that checks input and fills defaults before
 * delegating. The paged query defaults page size, page number and sort order, and the unpaged
 * querySSID always sorts by createTime descending. Lookups with an empty key return without
 * touching persistence, but the single-argument lookups return null while the varargs overloads
 * return a new empty list, so callers must handle both. upsertByDevIdSsidMac and
 * removeByDevIdSsidName pass their lists through unchecked.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.WirelessSSID;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WirelessSSIDPersistence;
import com.drarano.dview8.database.service.wireless.WirelessSSIDDBService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * WirelessSSID服务的实现类
 *
 */
@Service
public class WirelessSSIDDBServiceImpl implements WirelessSSIDDBService {

    /**
     * 注入SSID表的持久层
     */
    @Autowired
    private WirelessSSIDPersistence ssidPersistence;

    @Override
    public WirelessSSID add(WirelessSSID ssid) {
        if (ssid == null) {
            // A null SSID is returned as null and nothing is inserted.
            return ssid;
        }

        return ssidPersistence.insert(ssid);
    }

    @Override
    public List<WirelessSSID> adds(List<WirelessSSID> ssids) {
        if (Utils.isEmpty(ssids)) {
            // An empty input hands back the caller's own list, not an insert result, and nothing
            // is written.
            return ssids;
        }
        List<WirelessSSID> result = ssidPersistence.batchInsert(ssids);
        return result;
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty device list answers 0 rows deleted without a persistence call.
        if (Utils.isEmpty(deviceIds)) {
            return 0;
        }

        return ssidPersistence.deleteByDeviceIds(deviceIds);
    }


    @Override
    public List<WirelessSSID> querySSIDByPage(List<String> deviceIds, String ssidName, String apId, List<String> macs, Integer pageNum, Integer pageSize, Map<String, String> orderBy) {
        // A missing or non-positive size becomes 10 and a missing or non-positive page becomes 1,
        // so pageNum=0 with pageSize=-5 is sent as page 1 of size 10.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }
        // Default ordering is ssidName ascending, applied only when the caller gives none;
        // LinkedMap keeps keys in insertion order.
        if (orderBy == null || orderBy.isEmpty()) {
            orderBy = new LinkedMap();
            orderBy.put("ssidName", "ASC");
        }
        return ssidPersistence.selectSSIDByPage(deviceIds, ssidName, apId, macs, pageNum, pageSize, orderBy);
    }

    @Override
    public Long countSSID(List<String> deviceIds, String ssidName, String apId, List<String> macs) {
        // Uses the same four filters as querySSIDByPage but without paging, sort or defaults.
        return ssidPersistence.countSSID(deviceIds, ssidName, apId, macs);
    }

    @Override
    public List<Map> groupSumByDeviceId() {
        return ssidPersistence.groupSumByDeviceId();
    }


    @Override
    public List<WirelessSSID> queryByDeviceId(String deviceId) {
        // An empty deviceId yields null rather than an empty list, unlike the varargs overload
        // below.
        if (Utils.isEmpty(deviceId)) {
            return null;
        }

        return ssidPersistence.selectByDeviceId(deviceId);
    }

    @Override
    public List<WirelessSSID> queryByAPId(String apId) {
        if (Utils.isEmpty(apId)) {
            return null;
        }

        return ssidPersistence.selectByAPId(apId);
    }

    @Override
    public List<WirelessSSID> querySSID(String deviceId, String ssidName, String apId, List<String> macs) {
        // Ordering is fixed to newest createTime first, and callers cannot change it.
        Map orderBy = new LinkedMap();
        orderBy.put("createTime", "DESC");
        return ssidPersistence.selectSSID(deviceId, ssidName, apId, macs, orderBy);
    }

    @Override
    public void removeMigrationData() {
        ssidPersistence.removeMigrationData();
    }

    @Override
    public List<WirelessSSID> queryByDeviceId(String deviceId, String... ssids) {
        // An empty deviceId yields a new empty list, so callers can iterate without a null check.
        if (Utils.isEmpty(deviceId)) {
            return new ArrayList<>();
        }
        return ssidPersistence.queryByDeviceId(deviceId, ssids);
    }

    @Override
    public List<WirelessSSID> queryByAPId(String apId, String... ssids) {
        if (Utils.isEmpty(apId)) {
            return new ArrayList<>();
        }
        return ssidPersistence.queryByAPId(apId, ssids);
    }

    @Override
    public List<WirelessSSID> queryByDeviceIds(List<String> deviceIds, String... ssids) {
        // An empty device list yields a new empty list without a persistence call.
        if (Utils.isEmpty(deviceIds)) {
            return new ArrayList<>();
        }

        return ssidPersistence.queryByDeviceIds(deviceIds, ssids);
    }

    @Override
    public long upsertByDevIdSsidMac(List<WirelessSSID> ssids) {
        // No emptiness check here; the returned count comes straight from persistence.
        return ssidPersistence.upsertByDevIdSsidMac(ssids);
    }

    @Override
    public long removeByDevIdSsidName(List<WirelessSSID> ssids) {
        return ssidPersistence.removeByDevIdSsidName(ssids);
    }

    @Override
    public void dropData() {
        ssidPersistence.dropData();
    }

    @Override
    public void removeByAcIdAndApIds(String acId, List<String> apIds) {
        // Returns early only when both acId and apIds are empty; if either one is present,
        // persistence is called even though the other may be empty.
        if (Utils.isEmpty(acId) && Utils.isEmpty(apIds)) {
            return;
        }
        ssidPersistence.removeByAcIdAndApIds(acId, apIds);
    }

}
