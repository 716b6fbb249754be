/*
 * Stores and reads topology default map records through the topology display persistence layer,
 * mapping create, update and delete to its add, modify and remove calls. Id and network-id lookups
 * return null for empty keys, batch writes skip empty lists, and the migration-data and drop calls
 * pass straight through.
 */
package com.drarano.dview8.database.service.topology.impl;

import com.drarano.dview8.common.model.topology.TopoDefaultMap;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.topology.TopologyDisplayPersistence;
import com.drarano.dview8.database.service.topology.TopologyDefaultMapDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TopologyDefaultMapDBServiceImpl implements TopologyDefaultMapDBService {

	@Autowired
	private TopologyDisplayPersistence topologyDisplayPersistence;

	/**
	 * An empty id returns null; otherwise fieldNames is forwarded as given, so an empty varargs
	 * array also reaches the persistence call.
	 */
	@Override
	public TopoDefaultMap selectTopoById(String id, String... fieldNames) {
		if(!Utils.isEmpty(id))
			return topologyDisplayPersistence.selectTopoById(id, fieldNames);
		return null;
	}
	
	@Override
	public void createTopologyDisplays(List<TopoDefaultMap> topoDisplays) {
		if(!Utils.isEmpty(topoDisplays))
			topologyDisplayPersistence.addTopologyDisplays(topoDisplays);
	}

	@Override
	public void updateTopologyDisplays(List<TopoDefaultMap> topoDisplays) {
		if(!Utils.isEmpty(topoDisplays))
			topologyDisplayPersistence.modifyTopologyDisplays(topoDisplays);
	}

	@Override
	public List<TopoDefaultMap> queryTopologyDefaultAll() {
		// Forwards with no filter or guard.
		return topologyDisplayPersistence.queryTopologyAll();
	}

	@Override
	public void deleteTopologyDisplays(List<String> ids) {
		if(!Utils.isEmpty(ids))
			topologyDisplayPersistence.removeTopologyDisplays(ids);
	}

	@Override
	public TopoDefaultMap queryTopologyDisplayById(String id) {
		// Unlike selectTopoById, this lookup takes no field list and delegates to
		// queryTopologyDisplayById.
		if(Utils.isEmpty(id))
			return null;
		return topologyDisplayPersistence.queryTopologyDisplayById(id);
	}

	@Override
	public TopoDefaultMap queryTopologyDisplayByNetworkId(String networkId) {
		if(Utils.isEmpty(networkId))
			return null;
		return topologyDisplayPersistence.queryTopologyDisplayByNetworkId(networkId);
	}

	@Override
	public void removeMigrationData() {
		topologyDisplayPersistence.removeMigrationData();	
	}

	@Override
	public void dropData() {
		topologyDisplayPersistence.dropData();	
	}
}
