/*
 * Serves sFlow interface records through SflowInterfacePersistence: lookups by IP and index,
 * device id, network ids and IP lists, plus counts, writes and removal. Several methods return
 * early on empty input instead of querying. The early result differs by method: null for some, an
 * empty list for one, and no write for the write and remove calls.
 */
package com.drarano.dview8.database.service.sflow.impl;

import com.drarano.dview8.common.model.sflow.SflowInterface;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.sflow.SflowInterfacePersistence;
import com.drarano.dview8.database.service.sflow.SflowInterfaceDBService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SflowInterfaceDBServiceImpl implements SflowInterfaceDBService {

    @Autowired
    private SflowInterfacePersistence sflowInterfacePersistence;

    @Override
    public SflowInterface queryDeviceInterfaceByIpAndIndex(String ip, String index) {
        // Returns null only when ip is empty and index is null together; either one alone still
        // reaches the persistence query.
        if (Utils.isEmpty(ip) && index == null) return null;
        return sflowInterfacePersistence.queryDeviceInterfaceByIpAndIndex(ip, index);
    }

    @Override
    public void addDeviceInterfaces(List<SflowInterface> sflowInterfaces) {
        // An empty or null list skips the write, as modifyDeviceInterfaces and removeSfowDevice
        // also do.
        if(Utils.isEmpty(sflowInterfaces)) return;
        sflowInterfacePersistence.createDeviceInterfaces(sflowInterfaces);
    }


    @Override
    public void modifyDeviceInterfaces(List<SflowInterface> sflowInterfaces) {
        if(Utils.isEmpty(sflowInterfaces)) return;
        sflowInterfacePersistence.updateDeviceInterfaces(sflowInterfaces);
    }

	@Override
	public long queryCount(String queryIp, String qureyIfName) {
		return sflowInterfacePersistence.queryCount(queryIp, qureyIfName);
	}

	@Override
	public List<SflowInterface> queryDevices(String queryIp) {
		return sflowInterfacePersistence.queryDevices(queryIp);
	}

	@Override
	public long queryDeviceCount(List<String> queryIps) {
		return sflowInterfacePersistence.queryDeviceCount(queryIps);
	}

	@Override
	public SflowInterface queryInterfaceByIpAndIndex(String ip, String index) {
		return sflowInterfacePersistence.queryInterfaceByIpAndIndex(ip, index);
	}

	@Override
	public List<SflowInterface> querySflowInterfacesInIps(List<String> ips) {
		return sflowInterfacePersistence.querySflowInterfacesInIps(ips);
	}

	@Override
	public List<SflowInterface> queryByDeviceId(String deviceId) {
		// An empty deviceId returns null here, while the overload that takes include fields
		// returns an empty list for the same input.
		if(Utils.isEmpty(deviceId)) return null;
		return sflowInterfacePersistence.queryByDeviceId(deviceId);
	}

	@Override
	public void removeSfowDevice(List<String> deviceIds) {
		if(Utils.isEmpty(deviceIds)) return;
		sflowInterfacePersistence.removeSfowDevice(deviceIds);
	}

	@Override
	public List<SflowInterface> queryByDeviceIdsOrIfIndexs(List<String> deviceIds, List<String> ifIndexes, List<String> ifAlias) {
		// Returns null only when both deviceIds and ifIndexes are empty. ifAlias is not part of
		// the check, so a call with only aliases returns null.
		if(Utils.isEmpty(deviceIds) && Utils.isEmpty(ifIndexes)) return null;
		return sflowInterfacePersistence.queryByDeviceIdsOrIfIndexs(deviceIds, ifIndexes, ifAlias);
	}

	@Override
	public List<SflowInterface> queryByDeviceId(String deviceId, String... include) {
		// Returns an empty list rather than null, so callers can iterate the result without a null
		// check.
		if(Utils.isEmpty(deviceId)) return new ArrayList<SflowInterface>();
		return sflowInterfacePersistence.queryByDeviceId(deviceId, include);
	}

	@Override
	public void dropData() {
		sflowInterfacePersistence.dropData();
	}

	@Override
	public List<SflowInterface> queryIdsByNetworkIds(List<String> networkIds, String... include) {
		return sflowInterfacePersistence.queryIdsByNetworkIds(networkIds, include);
	}

}
