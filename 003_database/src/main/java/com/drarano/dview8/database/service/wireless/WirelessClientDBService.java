package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.WirelessClient;

import java.util.List;
import java.util.Map;

/**
 * Declares storage, paging, counting and grouping operations for WirelessClient records, filtered
 * mostly by a list of device ids plus ssid, band, frequency, status or AP name.
 */
public interface WirelessClientDBService {
    WirelessClient add(WirelessClient wirelessClient);

    List<WirelessClient> adds(List<WirelessClient> wirelessClients);

    long removeByDeviceIds(List<String> deviceIds);

    /**
     * Takes both a String sort and a Map sortMap, and current and size are boxed Integers, so
     * either of them may arrive as null.
     */
    List<WirelessClient> queryClientByPage(String sort, List<String> deviceIds, String ssid, String band,
                                           List<String> frequency, String status, Integer current,
                                           Integer size, Map<String, String> sortMap);

    List<WirelessClient> queryClient(String sort, String ssid, String apName, List<String> deviceIds,
                                     String basType);

    List<WirelessClient> queryClientByDeviceId(String deviceId);

    Map<String, Long> countClientByDeviceIds(List<String> deviceIds);

    /**
     * The frequency filter is named baseTypeFres here, while the paging query names the same kind
     * of list frequency.
     */
    Long countClient(String sort, List<String> deviceIds, String ssid, List<String> baseTypeFres, String basType,
                    String apName);

    Long countClientSumByDevIds(List<String> deviceIds);

    /**
     * Neither group-sum query takes a device filter, unlike the count methods below. Both return
     * raw Map rows, so callers must cast the values.
     */
    List<Map> groupSumBySSID();

    List<Map> groupSumByAPAndSSID();

    List<Map<String, Object>> countClientByAp(List<String> deviceIds);

    List<Map> countClientBySsid(List<String> deviceIds);

    List<Map> countClientOnlyBySsid(List<String> deviceIds);

    List<Map<String, Object>> countClientByType(List<String> deviceIds, String groupField);

    WirelessClient queryClientNewest(String sort, String deviceId);

    void removeMigrationData();

    void dropData();

    List<WirelessClient> queryClientByDeviceIds(List<String> deviceIds);
}
