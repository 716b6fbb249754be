/*
 * Declares storage calls for Network records: create, update, modify and delete by id or in bulk,
 * and many lookups by site, probe or network ids. Paging and counting by site type share the same
 * filter arguments, and several queries take varargs field names that narrow what each returned
 * Network carries.
 */
package com.drarano.dview8.database.service.network;

import com.drarano.dview8.common.model.network.Network;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for Network records.
 */
public interface NetworkDBService {

	void createNetwork(Network network);

	Network queryOneNetwork(String... condition);

	void deleteNetworkById(String networkId);

	/**
	 * Takes the id apart from the Network, while updateNetwork takes only the Network and
	 * modifyNetwork takes a map of field values.
	 */
	void updateNetworkById(String networkId, Network network);

	Network selectSimpleNetworkById(String networkId);

	Network queryNetworkById(String networkId);

	void createNetworks(List<Network> networkList);

	List<Network> queryAll();

	List<Network> queryAllByNetworkNameAndSite(String networkName, String siteName);

	/**
	 * Pairs with countBySiteType: both take org ids, category, subcategory, a term and the isP2P
	 * flag, so the same values must go to both for a page and its total to agree.
	 */
	List<Network> queryBySiteType(List<String> orgId, String category, String subcategory, String term, Boolean isP2P, Integer pageNum, Integer pageSize);

	List<String> queryAllSiteIds();

	List<Network> queryAllBySiteId(String siteId);

	List<Network> queryAllBySiteName(String siteName);

	void updateNetwork(Network network);

	/**
	 * Besides the probe id, takes a list of site ids as a second filter on the result.
	 */
	List<Network> queryAllByProbeId(String probeId, List<String> canAccessibleSiteIds);

	List<Network> queryAllByPrimaryProbeId(String primaryProbeId);

	List<Network> queryAllByStandbyProbeId(String standbyProbeId);

	List<String> queryAllSites();

	List<String> queryAllNetworkIds();

	List<Network> queryAllNetworksByNetworkIds(List<String> networkIds);

	List<Network> queryAllByPrimaryProbeIdAndStandbyProbeId(List<String> probeIds);

	List<Network> queryAllByPrimaryProbeIdOrStandbyProbeId(String primaryProbeId, List<String> standbyProbeIds);

	List<Network> queryAllBySiteNames(List<String> sites, String... fields);

	Long countSiteByNetwork(List<String> networkIds);

	List<String> querySiteNameByNetwork(List<String> networkIds);

	String queryProbeIdByNetworkId(String networkId);

	List<Network> queryAllBySiteIds(List<String> siteIds);

	long countBySiteId(String siteId);

	List<String> queryNetworkIdsBySiteId(String siteId);

	List<String> queryNetworkIdsBySiteIds(List<String> siteIds);

	Long countBySiteType(List<String> orgIds, String category, String subcategory, String terms, Boolean isP2P);

	List<String> queryNetworkIdsBySiteIdsAndProbeId(List<String> siteIds, String probeId);

	List<Network> queryByProbeId(String probeId, String... fields);

	void modifyNetwork(String networkId, Map<String, Object> map);

	List<Network> queryNetworksByNetworkIds(List<String> networkIds, String... fields);

	void deleteNetworkByIds(List<String> networkIds);

	Network queryById(String id, List<String> fields);

	void removeMigrationData();

	void modifyProbeId(List<String> networkIds, String probeId);
}
