/*
 * Declares storage for TopologyInfo records on the generic repository with String keys. Records
 * are created, updated and deleted in lists. Lookups go by node id, by IP address with network id,
 * or by MAC address with network id, and listings go by site id, network id or all.
 */
package com.drarano.dview8.database.repository.topology;

import com.drarano.dview8.common.model.topology.TopologyInfo;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of TopologyInfo documents.
 */
public interface TopologyInfoPersistence extends DViewPersistenceRepository<TopologyInfo, String> {

	void createTopologyInfos(List<TopologyInfo> topologyInfo);

	void updateTopologyInfos(List<TopologyInfo> topologyInfo);

	void deleteTopologyInfos(List<String> nodeIds);

	TopologyInfo selectTopologyInfoById(String nodeId);

	List<TopologyInfo> selectTopologyInfoBySiteId(String siteId);

	List<TopologyInfo> selectTopologyInfoByNetworkId(String networkId);

	List<TopologyInfo> selectAllTopologyInfos();

	/**
	 * Needs both the IP address and the network id, and returns one TopologyInfo.
	 */
	TopologyInfo selectTopologyInfoByIpAddrAndNetworkId(String ipAddr, String networkId);

	TopologyInfo selectTopologyInfoByMacAndNetworkId(String mac, String networkId);
}
