/*
 * Declares storage for TopoUserLinkElement records: list adds, modifies and removes by link ids,
 * lookup by link id, listing by network id, a full listing, and a map-driven page with its count.
 */
package com.drarano.dview8.database.repository.topology;

import com.drarano.dview8.common.model.topology.TopoUserLinkElement;

import java.util.List;
import java.util.Map;

/**
 * Storage of TopoUserLinkElement documents.
 */
public interface TopoUserLinkPersistence {

	void addTopoLinkElements(List<TopoUserLinkElement> topoLinkElements);

	void modifyTopoLinkElements(List<TopoUserLinkElement> topoLinkElement);

	void removeTopoLinkElements(List<String> linkIds);

	TopoUserLinkElement queryTopoLinkElementByLinkId(String linkId);

	List<TopoUserLinkElement> queryTopoLinkElementByNetworkId(String networkId);

	List<TopoUserLinkElement> selectAll();

	/**
	 * selectPageCount takes the same params map, so one map gives the page and its total.
	 */
	List<TopoUserLinkElement> selectPageLinks(Map<String, Object> params);

	Long selectPageCount(Map<String, Object> params);
}
