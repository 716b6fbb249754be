/*
 * Forwards topology info operations to the topology info persistence layer, renaming add, modify
 * and remove to create, update and delete. Batch writes skip empty lists. Single-key lookups by
 * id, site and network return null only for a null key. The two combined lookups, by IP or MAC
 * together with network id, are checked on both values.
 */
package com.drarano.dview8.database.service.topology.impl;

import com.drarano.dview8.common.model.topology.TopologyInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.topology.TopologyInfoPersistence;
import com.drarano.dview8.database.service.topology.TopologyInfoDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TopologyInfoDBServiceImpl implements TopologyInfoDBService {
	
	@Autowired
	private TopologyInfoPersistence topologyInfoPersistence;
	
	@Override
	public void addTopologyInfos(List<TopologyInfo> topologyInfos) {
		if(!Utils.isEmpty(topologyInfos)) 
			topologyInfoPersistence.createTopologyInfos(topologyInfos);
	}

	@Override
	public void modifyTopologyInfos(List<TopologyInfo> topologyInfos) {
		if(!Utils.isEmpty(topologyInfos)) 
			topologyInfoPersistence.updateTopologyInfos(topologyInfos);
	}

	@Override
	public void removeTopologyInfos(List<String> topologyInfoIds) {
		if(!Utils.isEmpty(topologyInfoIds)) 
			topologyInfoPersistence.deleteTopologyInfos(topologyInfoIds);
	}

	@Override
	public TopologyInfo queryTopologyInfoById(String id) {
		// Only null is rejected; an empty id is passed to selectTopologyInfoById.
		if(id == null) 
			return null;
		return topologyInfoPersistence.selectTopologyInfoById(id);
	}
	
	@Override
	public List<TopologyInfo> queryTopologyInfosBySiteId(String siteId) {
		if(siteId == null) 
			return null;
		return topologyInfoPersistence.selectTopologyInfoBySiteId(siteId);
	}

	@Override
	public List<TopologyInfo> queryTopologyInfoByNetworkId(String networkId) {
		if(networkId == null) 
			return null;
		return topologyInfoPersistence.selectTopologyInfoByNetworkId(networkId);
	}

	@Override
	public List<TopologyInfo> queryAllTopologyInfos() {
		return topologyInfoPersistence.selectAllTopologyInfos();
	}

	@Override
	public TopologyInfo queryTopologyInfoByIpAddrAndNetworkId(String deviceIp, String networkId) {
		// The query is skipped only when the IP and the network id are both empty; if one of them
		// is present, both are passed on as given.
		if(Utils.isEmpty(deviceIp) && Utils.isEmpty(networkId))
			return null;
		return topologyInfoPersistence.selectTopologyInfoByIpAddrAndNetworkId(deviceIp, networkId);
	}

	@Override
	public TopologyInfo queryTopologyInfoByMacAndNetworkId(String deviceMac, String networkId) {
		// Same rule as the IP lookup: null comes back only when the MAC and the network id are
		// both empty.
		if(Utils.isEmpty(deviceMac) && Utils.isEmpty(networkId))
			return null;
		return topologyInfoPersistence.selectTopologyInfoByMacAndNetworkId(deviceMac, networkId);
	}

	@Override
	public void dropData() {
		// Has no guard and is forwarded directly.
		topologyInfoPersistence.dropData();
	}
}
