/*
 * Spring service that fronts WirelessClientPersistence for current wireless-client records: it
 * adds, deletes, pages, counts and groups them, and clears the store. Most methods pass their
 * arguments straight through. A few screen their input first and return the input, zero or a new
 * empty list without calling persistence when Utils.isEmpty reports it empty. The paging and plain
 * query methods also fill in paging and sort defaults before the persistence call. The service
 * holds no state of its own beyond the injected persistence bean.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.beust.jcommander.internal.Lists;
import com.drarano.dview8.common.model.monitor.WirelessClient;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WirelessClientPersistence;
import com.drarano.dview8.database.service.wireless.WirelessClientDBService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WirelessClientDBServiceImpl implements WirelessClientDBService {

    /**
     * Injected by Spring; every method of the service delegates to it.
     */
    @Autowired
    private WirelessClientPersistence persistence;

    @Override
    public WirelessClient add(WirelessClient wc) {
        // A null client is returned as null, so persistence.insert is never called with null.
        if (wc == null) {
            return wc;
        }
        return persistence.insert(wc);
    }

    /**
     * 添加无线终端
     *
     * @param wcs 待添加的无线终端列表
     */
    @Override
    public List<WirelessClient> adds(List<WirelessClient> wcs) {
        // A list that Utils.isEmpty reports empty is handed back unchanged and no batch insert
        // runs.
        if (Utils.isEmpty(wcs)) {
            return wcs;
        }
        return persistence.batchInsert(wcs);
    }

    /**
     * 删除无线终端
     *
     * @param deviceIds 待删除的无线终端对应的deviceId列表
     */
    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // Returns 0, meaning no rows removed, and skips the delete entirely for an empty id list.
        if (Utils.isEmpty(deviceIds)) {
            return 0;
        }
        return persistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public List<WirelessClient> queryClientByPage(String mac, List<String> deviceIds, String ssid, String radio, List<String> rssiList, String associatedAp, Integer pageNum, Integer pageSize, Map<String, String> orderMap) {
        // Defaults apply per argument: a pageSize that is null, 0 or negative becomes 10, and
        // pageNum likewise becomes 1, so a call with pageSize null and pageNum -3 asks for page 1
        // of size 10. Page numbering here starts at 1.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }
        // With no ordering given, sort by mac ascending. Only the local reference is replaced, so
        // the caller's map is not modified. LinkedMap keeps insertion order, so keys put into it
        // iterate in the order they were added.
        if (orderMap == null || orderMap.isEmpty()) {
            orderMap = new LinkedMap<>();
            orderMap.put("mac", "ASC");
        }
        return persistence.selectClientByPage(mac, deviceIds, ssid, radio, rssiList, associatedAp, pageNum, pageSize, orderMap);
    }

    /**
     * Unlike queryClientByPage, this takes keyword, bands and macAddress filters and applies no
     * defaults; all six arguments go to persistence as given.
     */
    @Override
    public Long countClient(String keyword, List<String> deviceIds, String ssid, List<String> rssi, String bands, String macAddress) {
        return persistence.countClient(keyword, deviceIds, ssid, rssi, bands, macAddress);
    }

    @Override
    public List<Map> groupSumBySSID() {
        return persistence.groupSumBySSID();
    }

    @Override
    public Long countClientSumByDevIds(List<String> devIds) {
        return persistence.countClientSumByDevIds(devIds);
    }

    @Override
    public List<Map<String, Object>> countClientByAp(List<String> deviceIds) {
        return persistence.countClientByAp(deviceIds);
    }

    @Override
    public List<Map> countClientBySsid(List<String> deviceIds) {
        return persistence.countClientBySsid(deviceIds);
    }

    @Override
    public List<Map> countClientOnlyBySsid(List<String> deviceIds) {
        return persistence.countClientOnlyBySsid(deviceIds);
    }

    @Override
    public List<Map<String, Object>> countClientByType(List<String> deviceIds, String brand) {
        return persistence.countClientByType(deviceIds, brand);
    }

    /**
     * 根据设备id查询一组无线终端数据
     *
     * @param deviceId 设备ID
     * @return List<WirelessClient> 无线终端
     */
    @Override
    public List<WirelessClient> queryClientByDeviceId(String deviceId) {
        return persistence.selectClientByDeviceId(deviceId);
    }

    /**
     * 查询无线终端
     *
     * @param mac                    无线终端mac
     * @param ssid                   无线终端WIFI SSID信息
     * @param rssi                   无线终端信号强度
     * @param type                   无线终端手机类型
     * @param associatedAccessPoints 无线终端关联的接入点名称
     */
    @Override
    public List<WirelessClient> queryClient(String mac, String ssid, String rssi, List<String> type, String associatedAccessPoints) {
        // A raw LinkedMap with one entry: results are always requested sorted by ssid descending,
        // and callers cannot change the order.
        Map orderMap = new LinkedMap();
        orderMap.put("ssid", "DESC");
        return persistence.selectClient(mac, ssid, rssi, type, associatedAccessPoints, orderMap);
    }

    @Override
    public WirelessClient queryClientNewest(String mac, String ssid) {
        return persistence.selectClientNewest(mac, ssid);
    }

    @Override
    public Map<String, Long> countClientByDeviceIds(List<String> deviceIds) {
        return persistence.countClientByDeviceIds(deviceIds);
    }

    @Override
    public List<Map> groupSumByAPAndSSID() {
        return persistence.groupSumByAPAndSSID();
    }

    @Override
    public void removeMigrationData() {
        persistence.removeMigrationData();
    }

    @Override
    public void dropData() {
        persistence.dropData();
    }

    @Override
    public List<WirelessClient> queryClientByDeviceIds(List<String> deviceIds) {
        // An empty id list yields a new empty list rather than a persistence query.
        if (Utils.isEmpty(deviceIds)) {
            return Lists.newArrayList();
        }
        return persistence.queryClientByDeviceIds(deviceIds);
    }
}
