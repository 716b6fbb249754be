/*
 * Exposes user-defined topology links through methods named for user links. Each forwards to the
 * user-link persistence layer, whose methods carry the general link-element names. Empty batches
 * are skipped, null ids and null parameter maps return null, and queryAll forwards with no filter.
 */
package com.drarano.dview8.database.service.topology.impl;

import com.drarano.dview8.common.model.topology.TopoUserLinkElement;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.topology.TopoUserLinkPersistence;
import com.drarano.dview8.database.service.topology.TopoUserLinkDBService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TopoUserLinkDBServiceImpl implements TopoUserLinkDBService {

	@Autowired
	private TopoUserLinkPersistence topoUserLinkPersistence;

	@Override
	public void addTopoUserLinks(List<TopoUserLinkElement> topoLinks) {
		// Add, modify and remove map onto addTopoLinkElements, modifyTopoLinkElements and
		// removeTopoLinkElements of the user-link persistence object held here.
		if(!Utils.isEmpty(topoLinks))
			topoUserLinkPersistence.addTopoLinkElements(topoLinks);
	}

	@Override
	public void modifyTopoUserLinks(List<TopoUserLinkElement> topoLinks) {
		if(!Utils.isEmpty(topoLinks))
			topoUserLinkPersistence.modifyTopoLinkElements(topoLinks);
	}

	@Override
	public void removeTopoUserLinks(List<String> ids) {
		if(!Utils.isEmpty(ids))
			topoUserLinkPersistence.removeTopoLinkElements(ids);
	}

	@Override
	public TopoUserLinkElement queryTopoUserLinkByLinkId(String linkId) {
		// Only null is rejected; an empty link id is still passed to the persistence query.
		if(linkId == null)
			return null;
		return topoUserLinkPersistence.queryTopoLinkElementByLinkId(linkId);
	}

	@Override
	public List<TopoUserLinkElement> queryTopoUserLinkByNetworkId(String networkId) {
		if(networkId == null)
			return null;
		return topoUserLinkPersistence.queryTopoLinkElementByNetworkId(networkId);
	}
	
	@Override
	public List<TopoUserLinkElement> queryAll() {
		return topoUserLinkPersistence.selectAll();
	}
	
	@Override
	public List<TopoUserLinkElement> pageLinks(Map<String, Object> paramsMap) {
		// An empty parameter map is allowed and forwarded; pageCount applies the same null check,
		// so a null map gives null from both.
		if(paramsMap == null)
			return null;
		return topoUserLinkPersistence.selectPageLinks(paramsMap);
	}
	
	@Override
	public Long pageCount(Map<String, Object> paramsMap) {
		if(paramsMap == null)
			return null;
		return topoUserLinkPersistence.selectPageCount(paramsMap);
	}
}
