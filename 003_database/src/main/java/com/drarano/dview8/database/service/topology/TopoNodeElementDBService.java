/*
 * Declares the storage contract for TopoNodeElement records: batch add, modify and remove by id
 * list, lookup by node id or network id, and dropData.
 */
package com.drarano.dview8.database.service.topology;

import com.drarano.dview8.common.model.topology.TopoNodeElement;

import java.util.List;

/**
 * Storage operations for TopoNodeElement records.
 */
public interface TopoNodeElementDBService {

	void addTopoNodeElements(List<TopoNodeElement> topoNodes);

	void modifyTopoNodeElements(List<TopoNodeElement> topoNodes);

	void removeTopoNodeElements(List<String> ids);

	TopoNodeElement queryTopoNodeElementByNodeId(String nodeId);

	List<TopoNodeElement> queryTopoNodeElementByNetworkId(String networkId);

	void dropData();
}
