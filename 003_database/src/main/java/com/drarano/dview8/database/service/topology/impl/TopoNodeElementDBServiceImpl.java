/*
 * Forwards topology node element operations to the node persistence layer with light guards. Batch
 * add, modify and remove do nothing for an empty list, the id lookups return null for a null id,
 * and dropData is passed through without checks.
 */
package com.drarano.dview8.database.service.topology.impl;

import com.drarano.dview8.common.model.topology.TopoNodeElement;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.topology.TopoNodeElementPersistence;
import com.drarano.dview8.database.service.topology.TopoNodeElementDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TopoNodeElementDBServiceImpl implements TopoNodeElementDBService {

	@Autowired
	private TopoNodeElementPersistence topoNodeElementPersistence;

	@Override
	public void addTopoNodeElements(List<TopoNodeElement> topoNodes) {
		if(!Utils.isEmpty(topoNodes))
			topoNodeElementPersistence.addTopoNodeElements(topoNodes);
	}

	@Override
	public void modifyTopoNodeElements(List<TopoNodeElement> topoNodes) {
		if(!Utils.isEmpty(topoNodes))
			topoNodeElementPersistence.modifyTopoNodeElements(topoNodes);
	}

	@Override
	public void removeTopoNodeElements(List<String> ids) {
		if(!Utils.isEmpty(ids))
			topoNodeElementPersistence.removeTopoNodeElements(ids);
	}

	@Override
	public TopoNodeElement queryTopoNodeElementByNodeId(String nodeId) {
		// Only null is rejected, so an empty node id still reaches the persistence query.
		if(nodeId == null)
			return null;
		return topoNodeElementPersistence.queryTopoNodeElementByNodeId(nodeId);
	}

	@Override
	public List<TopoNodeElement> queryTopoNodeElementByNetworkId(String networkId) {
		if(networkId == null)
			return null;
		// The network lookup follows the same rule: a null network id returns null, and any other
		// value is forwarded.
		return topoNodeElementPersistence.queryTopoNodeElementByNetworkId(networkId);
	}

	@Override
	public void dropData() {
		topoNodeElementPersistence.dropData();
	}
}
