/*
 * Declares the storage contract for TopoDefaultMap records: batch create, update and delete,
 * lookups by id or network id, listing all, removeMigrationData, and dropData.
 */
package com.drarano.dview8.database.service.topology;

import com.drarano.dview8.common.model.topology.TopoDefaultMap;

import java.util.List;

/**
 * Storage operations for TopologyDefaultMap records.
 */
public interface TopologyDefaultMapDBService {

	/**
	 * Takes an id, then field names as varargs; queryTopologyDisplayById takes only the id.
	 */
	TopoDefaultMap selectTopoById(String id, String... fieldNames);

	void createTopologyDisplays(List<TopoDefaultMap> topoDisplays);

	void updateTopologyDisplays(List<TopoDefaultMap> topoDisplays);

	List<TopoDefaultMap> queryTopologyDefaultAll();

	void deleteTopologyDisplays(List<String> ids);

	TopoDefaultMap queryTopologyDisplayById(String id);

	TopoDefaultMap queryTopologyDisplayByNetworkId(String networkId);

	void removeMigrationData();

	void dropData();
}
