/*
 * Declares Network storage on the shared repository. It covers create, update and delete, lookups
 * and id listings by site id, site name and probe id, a filtered paged query with a matching
 * count, and targeted updates by a field map or by probe id. queryBySiteType and countBySiteType
 * take the same five filter parameters in the same order, and paging is added only to the query.
 */
package com.drarano.dview8.database.repository.network;

import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

/**
 * Storage of Network documents.
 */
public interface NetworkPersistence extends DViewPersistenceRepository<Network, String> {

    void createNetwork(Network network);

    void deleteNetworkById(String networkId);

    void updateNetworkById(Network network);

    Network queryNetworkById(String networkId);

    List<Network> queryAll();

    List<Network> selectAllBySite(String site);

    void createNetworks(List<Network> networkList);

    List<Network> queryAllByNetworkNameAndSite(String siteId, String networkName);

    List<String> selectAllSites();

    /**
     * page and pageSize are boxed Integers, and autoManaged is a boxed Boolean, so it admits null
     * as a third state besides true and false.
     */
    List<Network> queryBySiteType(List<String> networkId, String site, String networkName, String discoveryRange, Boolean autoManaged, Integer page, Integer pageSize);

    List<Network> selectAllBySiteId(String siteId);

    List<String> selectAllSiteIds();

    List<Network> selectAllBySiteName(String site);

    List<Network> queryAllByProbeId(String probeId, List<String> networkIdList);

    List<Network> queryAllByPrimaryProbeId(String primaryProbeId);

    List<Network> queryAllByStandbyProbeId(String standbyProbeId);

    List<Network> selectAllBySiteNames(List<String> siteNames, String... extras);

    List<String> selectAllNetworkIds();

    List<Network> selectAllNetworksByNetworkIds(List<String> networkIds);

    List<Network> queryAllByPrimaryProbeIdAndStandbyProbeId(List<String> enbShadowProbeId);

    List<Network> selectAllByPrimaryProbeIdOrStandbyProbeId(String probeId, List<String> networkIdList);

    /**
     * Returns a boxed Long, while countBySiteId returns a primitive long, so only this count can
     * come back as null.
     */
    Long countSiteByNetwork(List<String> networkIds);

    List<String> selectSiteNameByNetwork(List<String> networkIds);

    String queryProbeIdByNetworkId(String networkId);

    List<Network> selectAllBySiteIds(List<String> siteIds);

    List<String> selectNetworkIdsBySiteId(String siteId);

    List<String> selectNetworkIdsBySiteIds(List<String> siteIds);

    long countBySiteId(String siteId);

    Long countBySiteType(List<String> networkId, String site, String networkName, String discoveryRange, Boolean autoManaged);

    List<String> selectNetworkIdsBySiteIdsAndProbeId(List<String> siteIds, String probeId);

    /**
     * The update map is String to Object, so the compiler checks neither field names nor value
     * types.
     */
    void updateNetwork(String networkId, Map<String, Object> updateMap);

    List<Network> queryNetworksByNetworkIds(List<String> networkIds, String... extras);

    /**
     * Takes only field names to exclude and no filter, so which Network is returned is left
     * entirely to the implementation.
     */
    Network queryOneNetwork(String... excludeFields);

    Network selectSimpleNetworkById(String networkId);

    Network queryById(String networkId, List<String> fields);

    void removeMigrationData();

    void updateProbeId(List<String> networkIdList, String probeId);

    List<Network> queryByProbeId(String probeId, String... extras);
}
