/*
 * Declares storage for SflowInterface records on top of the generic DViewPersistenceRepository
 * with String keys. Interfaces are created and updated in lists, and removed by device ids.
 * Lookups go by id, by device with interface index, by IP with index, by a list of IPs, by link
 * status, by device id or by network ids. Counts go by IP with index or by device ids.
 */
package com.drarano.dview8.database.repository.sflow;

import com.drarano.dview8.common.model.sflow.SflowInterface;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of SflowInterface documents.
 */
public interface SflowInterfacePersistence extends DViewPersistenceRepository<SflowInterface, String> {

    SflowInterface queryDeviceInterfaceByIpAndIndex(String deviceId, String ifIndex);

    void createDeviceInterfaces(List<SflowInterface> deviceInterfaces);

    SflowInterface selectDeviceInterfaceById(String id);

    void updateDeviceInterfaces(List<SflowInterface> sflowInterfaces);

    long queryCount(String deviceIp, String index);

    List<SflowInterface> queryDevices(String linkStatus);

    long queryDeviceCount(List<String> deviceIds);

    SflowInterface queryInterfaceByIpAndIndex(String ipAddr, String inf_index);

    List<SflowInterface> querySflowInterfacesInIps(List<String> ips);

    List<SflowInterface> queryByDeviceId(String deviceId);

    void removeSfowDevice(List<String> deviceIds);

    /**
     * Takes three separate lists at once: device ids, interface indexes and keys.
     */
    List<SflowInterface> queryByDeviceIdsOrIfIndexs(List<String> deviceIds, List<String> ifindexs, List<String> keys);

    /**
     * Overload of queryByDeviceId that adds fields varargs. A call with the device id alone
     * resolves to the one-argument overload, because Java prefers a match without varargs.
     */
    List<SflowInterface> queryByDeviceId(String deviceId, String... fileds);

    /**
     * The fields varargs can be left out, leaving only the network id list.
     */
    List<SflowInterface> queryIdsByNetworkIds(List<String> networkIds, String... fileds);
}
