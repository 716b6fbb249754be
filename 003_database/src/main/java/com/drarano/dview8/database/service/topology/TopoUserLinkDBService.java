/*
 * Declares the storage contract for TopoUserLinkElement records: batch add, modify and remove,
 * lookup by link id or network id, listing all, and paging driven by a parameter map.
 */
package com.drarano.dview8.database.service.topology;

import com.drarano.dview8.common.model.topology.TopoUserLinkElement;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for TopoUserLink records.
 */
public interface TopoUserLinkDBService {

	void addTopoUserLinks(List<TopoUserLinkElement> topoLinks);

	void modifyTopoUserLinks(List<TopoUserLinkElement> topoLinks);

	void removeTopoUserLinks(List<String> ids);

	TopoUserLinkElement queryTopoUserLinkByLinkId(String linkId);

	List<TopoUserLinkElement> queryTopoUserLinkByNetworkId(String networkId);

	List<TopoUserLinkElement> queryAll();

	/**
	 * Takes a String-to-Object parameter map; pageCount takes the same map type and returns a
	 * Long.
	 */
	List<TopoUserLinkElement> pageLinks(Map<String, Object> paramsMap);

	Long pageCount(Map<String, Object> paramsMap);
}
