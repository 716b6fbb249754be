/*
 * Declares the storage contract for TopologyInfo records. It covers batch add, modify and remove,
 * and lookups by id, site id or network id, or listing all. It also offers a single match by
 * device IP or MAC within a network, and dropData.
 */
package com.drarano.dview8.database.service.topology;

import com.drarano.dview8.common.model.topology.TopologyInfo;

import java.util.List;

/**
 * Storage operations for TopologyInfo records.
 */
public interface TopologyInfoDBService {

	void addTopologyInfos(List<TopologyInfo> topologyInfos);

	void modifyTopologyInfos(List<TopologyInfo> topologyInfos);

	void removeTopologyInfos(List<String> topologyInfoIds);

	TopologyInfo queryTopologyInfoById(String id);

	List<TopologyInfo> queryTopologyInfosBySiteId(String siteId);

	List<TopologyInfo> queryTopologyInfoByNetworkId(String networkId);

	List<TopologyInfo> queryAllTopologyInfos();

	/**
	 * Takes a device IP and a network id and returns one record;
	 * queryTopologyInfoByMacAndNetworkId uses a MAC in the IP's place.
	 */
	TopologyInfo queryTopologyInfoByIpAddrAndNetworkId(String deviceIp, String networkId);

	TopologyInfo queryTopologyInfoByMacAndNetworkId(String deviceMac, String networkId);

	void dropData();
}
