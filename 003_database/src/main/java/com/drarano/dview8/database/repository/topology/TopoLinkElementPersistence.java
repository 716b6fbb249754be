/*
 * Declares storage for TopoLinkElement records on the generic repository with String keys. Links
 * are added and modified in lists, and removed by link ids or by device ids. They are looked up by
 * link id, source with target, or device with port, and listed by network, site, site with level,
 * or user links. Two map-driven calls give a page with its count, and another map-driven call
 * lists links.
 */
package com.drarano.dview8.database.repository.topology;

import com.drarano.dview8.common.model.topology.TopoLinkElement;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

/**
 * Storage of TopoLinkElement documents.
 */
public interface TopoLinkElementPersistence extends DViewPersistenceRepository<TopoLinkElement, String> {

    void addTopoLinkElements(List<TopoLinkElement> topoLinkElements);

    void modifyTopoLinkElements(List<TopoLinkElement> topoLinkElement);

    void removeTopoLinkByDeviceIds(List<String> deviceIds);

    void removeTopoLinkElements(List<String> linkIds);

    TopoLinkElement queryTopoLinkElementByLinkId(String linkId);

    List<TopoLinkElement> queryTopoLinkElementByNetworkId(String networkId);

    /**
     * Takes a source and a target and returns a single link, not a list.
     */
    TopoLinkElement selectTopoLinkBySoureceAndTarget(String source, String target);

    TopoLinkElement selectByDeviceIdAndPort(String deviceId, String portIndex);

    List<TopoLinkElement> selectBySiteIdAndLevel(String siteId, String level);

    /**
     * The variant named with Or matches a network on either end of the link; the one named with
     * And, further down, takes the same single networkId.
     */
    List<TopoLinkElement> selectTopoLinksBySourceOrTargetNetwork(String networkId);

    List<TopoLinkElement> selectTopoLinksBySourceOrTarget(String deviceId);

    List<TopoLinkElement> selectConflictTopoLinksByNetworkId(String networkId);

    List<TopoLinkElement> selectConflictTopoLinksBySite(String siteId);

    List<TopoLinkElement> selectUserTopoLinksBySiteId(String siteId);

    List<TopoLinkElement> queryAllUserTopoLinks();

    /**
     * selectPageCount and selectPageLinks both take a params map, so passing the same map gives a
     * page and its total.
     */
    Long selectPageCount(Map<String, Object> params);

    List<TopoLinkElement> selectPageLinks(Map<String, Object> params);

    List<TopoLinkElement> queryTopoLinkElementBySiteId(String siteId);

    List<TopoLinkElement> selectTopoLinksBySourceAndTargetNetwork(String networkId);

    List<TopoLinkElement> queryTopoLinkElementByNetworkIds(List<String> networkIds);

    /**
     * Takes the same kind of params map as the paged calls and returns a list of links.
     */
    List<TopoLinkElement> selectLinks(Map<String, Object> params);
}
