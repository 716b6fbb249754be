/*
 * Declares the storage contract for TopoLinkElement records, the links between topology nodes. It
 * covers batch add, modify and remove, removal by device ids, and lookups by link id, network,
 * site, source and target, or device and port. It also offers conflict and user-link queries,
 * paging through a parameter map, and dropData. updateDevIntfByLink combines links, user links, a
 * node map and a device map into a map of Interface values.
 */
package com.drarano.dview8.database.service.topology;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.topology.TopoLinkElement;
import com.drarano.dview8.common.model.topology.TopoNodeElement;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for TopoLinkElement records.
 */
public interface TopoLinkElementDBService {

	/**
	 * Takes discovered links and user links as separate lists, plus node and device maps keyed by
	 * String, and returns Interface objects keyed by String.
	 */
	Map<String, Interface> updateDevIntfByLink(List<TopoLinkElement> links, List<TopoLinkElement> userLinks, Map<String, TopoNodeElement> nodeMap, Map<String, Device> deviceMap);

	void addTopoLinkElements(List<TopoLinkElement> topoLinks);

	void modifyTopoLinkElements(List<TopoLinkElement> topoLinks);

	void removeTopoLinkByDeviceIds(List<String> deviceIds);

	void removeTopoLinkElements(List<String> ids);

	TopoLinkElement queryTopoLinkElementByLinkId(String linkId);

	List<TopoLinkElement> queryTopoLinkElementByNetworkId(String networkId);

	/**
	 * Takes a source id and a target id and returns one link; queryTopoLinkBySoureceOrTarget takes
	 * a single device id and returns a list.
	 */
	TopoLinkElement queryTopoLinkBySoureceAndTarget(String sourceId, String targetId);

	List<TopoLinkElement> queryTopoLinkBySoureceOrTarget(String deviceId);

	/**
	 * Takes a device id and a port index as strings and returns one link.
	 */
	TopoLinkElement queryByDeviceIdAndPort(String deviceId, String portIndex);

	/**
	 * Takes a network id and a level string.
	 */
	List<TopoLinkElement> queryTopoLinkElementsBySiteAndLevel(String networkId, String level);

	/**
	 * Looks up conflict links by network id; queryConflictTopoLinksBySite does the same by site
	 * id.
	 */
	List<TopoLinkElement> queryConflictTopoLinksByNetworkId(String networkId);

	List<TopoLinkElement> queryConflictTopoLinksBySite(String siteId);

	List<TopoLinkElement> queryUserTopoLinksBySiteId(String siteId);

	List<TopoLinkElement> queryTopoLinksBySourceOrTargetNetwork(String netId);

	List<TopoLinkElement> queryAllUserTopoLinks();

	/**
	 * Takes a loose String-to-Object parameter map; pageCount takes the same map type for the
	 * matching total, returned as a Long.
	 */
	List<TopoLinkElement> pageLinks(Map<String, Object> paramsMap);

	Long pageCount(Map<String, Object> paramsMap);

	List<TopoLinkElement> queryTopoLinkElementBySiteId(String siteId);

	List<TopoLinkElement> queryTopoLinksBySourceAndTargetNetwork(String networkId);

	List<TopoLinkElement> queryTopoLinkElementByNetworkIds(List<String> networkIds);

	/**
	 * Takes the same parameter map type as pageLinks.
	 */
	List<TopoLinkElement> queryLinks(Map<String, Object> paramsMap);

	void dropData();
}
