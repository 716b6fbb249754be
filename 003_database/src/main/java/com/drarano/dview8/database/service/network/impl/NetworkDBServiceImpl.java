package com.drarano.dview8.database.service.network.impl;

import com.beust.jcommander.internal.Lists;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.device.DevicePersistence;
import com.drarano.dview8.database.repository.network.NetworkPersistence;
import com.drarano.dview8.database.service.network.NetworkDBService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * All database related operation for network table
 *
 */
@Service
public class NetworkDBServiceImpl implements NetworkDBService {

	//region instance

	@Autowired
	private NetworkPersistence networkPersistence;

	@Autowired
	private DevicePersistence devicePersistence;

	//endregion

	//region network operation

	/**
	 * create new network in database
	 * @param network the new network to be created
	 */
	@Override
	public void createNetwork(Network network) {
		// A null network is ignored and no insert is attempted.
		if (network != null) {
			networkPersistence.createNetwork(network);
		}
	}

	/**
	 * query first network which satisfies the condition
	 * @param condition query conditions
	 * @return the first network satisfies the condition
	 */
	@Override
	public Network queryOneNetwork(String ... condition) {
		return networkPersistence.queryOneNetwork(condition);
	}

	/**
	 * remove the network by id
	 * @param networkId id of network
	 */
	@Override
	public void deleteNetworkById(String networkId) {
		// The delete is skipped when Utils.isEmpty rejects the id.
		if (!Utils.isEmpty(networkId)) {
			networkPersistence.deleteNetworkById(networkId);
		}
	}

	/**
	 * update the network; devices follow a changed network name
	 * @param networkId id of network
	 * @param network new object of network
	 */
	@Override
	public void updateNetworkById(String networkId, Network network) {
		if (null == network) {
			return;
		}
		// The stored record is read by the id inside network, before the update, so its old name
		// can still be compared afterwards.
		Network oldNetwork = this.networkPersistence.queryNetworkById(network.getNetworkId());
		// If no record exists for that id, nothing is written: neither the network nor the
		// devices.
		if(null == oldNetwork){
			return;
		}
		// The update must come after the read above. Reading afterwards would return the new name
		// and hide a rename.
		this.networkPersistence.updateNetworkById(network);
		// network's name must not be null here, because equals is called on it.
		if(!network.getNetworkName().equals(oldNetwork.getNetworkName())) {
			// Devices keep their own copy of the network name, so a rename is pushed to them. An
			// unchanged name skips this second write.
			this.devicePersistence.updateNetworkName(network.getNetworkId(), network.getNetworkName());
		}
	}

	/**
	 * select the network in its simple form
	 * @param networkId id of the network
	 * @return the simple network
	 */
	@Override
	public Network selectSimpleNetworkById(String networkId) {
		return networkPersistence.selectSimpleNetworkById(networkId);
	}

	/**
	 * query all fields of network by id
	 * @param networkId id of network
	 * @return the complete network with requested id
	 */
	@Override
	public Network queryNetworkById(String networkId) {
		// A null id returns null without querying. Other values, including an empty string, are
		// passed through.
		if (null == networkId) {
			return null;
		}
		return networkPersistence.queryNetworkById(networkId);
	}

	/**
	 * create new networks in database
	 * @param networkList the networks to be created
	 */
	@Override
	public void createNetworks(List<Network> networkList) {
		if (!Utils.isEmpty(networkList)) {
			networkPersistence.createNetworks(networkList);
		}
	}

	/**
	 * query all networks
	 * @return all networks
	 */
	@Override
	public List<Network> queryAll() {
		return networkPersistence.queryAll();
	}

	/**
	 * query networks by network name and site name
	 * @param networkName name of network
	 * @param siteName name of site of network
	 * @return networks with the network name and site name
	 */
	@Override
	public List<Network> queryAllByNetworkNameAndSite(String networkName, String siteName) {
		// Both names are required. If either is null, null is returned, not an empty list.
		if (networkName == null || siteName == null) {
			return null;
		}
		return networkPersistence.queryAllByNetworkNameAndSite(networkName, siteName);
	}

	/**
	 * query networks of type site, one page at a time
	 * page size defaults to 10 and page number to 1 when not positive
	 * @param orgId ids of organizations
	 * @return networks belongs to site type
	 */
	@Override
	public List<Network> queryBySiteType(List<String> orgId, String category, String subcategory, String term,
										 Boolean isP2P, Integer pageNum, Integer pageSize){
		// Sizes that are missing, zero or negative fall back to 10, e.g. pageSize -5 becomes 10.
		if(pageSize == null || pageSize <= 0) {
			pageSize = 10;
		}
		// Page numbers start at 1, so 0 or a negative number becomes the first page.
		if(pageNum == null || pageNum <= 0) {
			pageNum = 1;
		}
		return networkPersistence.queryBySiteType(orgId, category, subcategory, term, isP2P, pageNum, pageSize);
	}

	/**
	 * query all ids of sites of all networks
	 * @return ids of sites
	 */
	@Override
	public List<String> queryAllSiteIds() {
		return networkPersistence.selectAllSiteIds();
	}

	/**
	 * query all networks in the site
	 * @param siteId id of site
	 * @return all networks in the site
	 */
	@Override
	public List<Network> queryAllBySiteId(String siteId) {
		// A null site id gives null rather than an empty list.
		if (null == siteId) {
			return null;
		}
		return networkPersistence.selectAllBySiteId(siteId);
	}

	/**
	 * query all networks in the site
	 *
	 * @param siteName name of site
	 * @return all networks in the site
	 */
	@Override
	public List<Network> queryAllBySiteName(String siteName) {
		if (null == siteName) {
			return null;
		}
		return networkPersistence.selectAllBySiteName(siteName);
	}

	@Override
	public void updateNetwork(Network network) {
		// network must not be null here, because getNetworkId is called before updateNetworkById
		// can check for null.
		this.updateNetworkById(network.getNetworkId(), network);
	}

	/**
	 * query all networks belong to probe
	 * @param probeId id of probe
	 * @return networks of the probe
	 */
	@Override
	public List<Network> queryAllByProbeId(String probeId, List<String> canAccessibleSiteIds) {
		return networkPersistence.queryAllByProbeId(probeId, canAccessibleSiteIds);
	}

	@Override
	public List<Network> queryAllByPrimaryProbeId(String primaryProbeId) {
		return networkPersistence.queryAllByPrimaryProbeId(primaryProbeId);
	}

	@Override
	public List<Network> queryAllByStandbyProbeId(String standbyProbeId) {
		return networkPersistence.queryAllByStandbyProbeId(standbyProbeId);
	}

	/**
	 * query all sites of networks
	 *
	 * @return all sites
	 */
	@Override
	public List<String> queryAllSites() {
		return networkPersistence.selectAllSites();
	}

	@Override
	public List<String> queryAllNetworkIds() {
		return networkPersistence.selectAllNetworkIds();
	}

	@Override
	public List<Network> queryAllNetworksByNetworkIds(List<String> networkIds) {
		// A list rejected by Utils.isEmpty gives null, not an empty list.
		if(Utils.isEmpty(networkIds)) {
			return null;
		}
		return networkPersistence.selectAllNetworksByNetworkIds(networkIds);
	}

	@Override
	public List<Network> queryAllByPrimaryProbeIdAndStandbyProbeId(List<String> probeIds) {
		// Without probe ids the result is null, so callers must handle null.
		if(!Utils.isEmpty(probeIds)) {
			return networkPersistence.queryAllByPrimaryProbeIdAndStandbyProbeId(probeIds);
		}
		return null;
	}

	@Override
	public List<Network> queryAllByPrimaryProbeIdOrStandbyProbeId(String primaryProbeId, List<String> standbyProbeIds) {
		// Only the primary id is checked. standbyProbeIds is passed on as given.
		if(!Utils.isEmpty(primaryProbeId)) {
			return networkPersistence.selectAllByPrimaryProbeIdOrStandbyProbeId(primaryProbeId, standbyProbeIds);
		}
		return null;
	}

	/**
	 * query all networks belong to sites
	 * @param sites sites to be queried
	 * @return networks belong to sites
	 */
	@Override
	public List<Network> queryAllBySiteNames(List<String> sites, String... fields) {
		if(Utils.isEmpty(sites)) {
			return null;
		}
		return networkPersistence.selectAllBySiteNames(sites, fields);
	}

	@Override
	public Long countSiteByNetwork(List<String> networkIds) {
		return networkPersistence.countSiteByNetwork(networkIds);
	}

	@Override
	public List<String> querySiteNameByNetwork(List<String> networkIds) {
		return networkPersistence.selectSiteNameByNetwork(networkIds);
	}

	/**
	 * query id of probe to which the network belongs
	 * @param networkId id of the network
	 * @return id of probe
	 */
	@Override
	public String queryProbeIdByNetworkId(String networkId) {
		if(networkId == null) {
			return null;
		}
		return networkPersistence.queryProbeIdByNetworkId(networkId);
	}

	/**
	 * query the networks by site ids
	 * @param siteIds ids of sites
	 * @return networks of the site
	 */
	@Override
	public List<Network> queryAllBySiteIds(List<String> siteIds) {
		// Only null is caught here. An empty list still reaches the persistence call.
		if(siteIds == null) {
			return null;
		}
		return networkPersistence.selectAllBySiteIds(siteIds);
	}

	/**
	 * how many networks belongs to the site
	 * @param siteId id of site
	 * @return number of networks belonging to the site
	 */
	@Override
	public long countBySiteId(String siteId) {
		return networkPersistence.countBySiteId(siteId);
	}

	/**
	 * query ids of networks in the site
	 * @param siteId id of site
	 * @return ids of networks in the site
	 */
	@Override
	public List<String> queryNetworkIdsBySiteId(String siteId) {
		if(!Utils.isEmpty(siteId)) {
			return networkPersistence.selectNetworkIdsBySiteId(siteId);
		}
		return null;
	}

	/**
	 * query ids of networks in sites
	 * @param siteIds ids of sites
	 * @return ids of networks in the sites
	 */
	@Override
	public List<String> queryNetworkIdsBySiteIds(List<String> siteIds) {
		if(!Utils.isEmpty(siteIds)) {
			return networkPersistence.selectNetworkIdsBySiteIds(siteIds);
		}
		return null;
	}

	/**
	 * query the count of networks of site type
	 * @param orgIds ids which need to be queried.
	 * @param category category
	 * @param subcategory subcategory
	 * @return count of networks
	 */
	@Override
	public Long countBySiteType(List<String> orgIds, String category, String subcategory, String terms, Boolean isP2P) {
		return networkPersistence.countBySiteType(orgIds, category, subcategory, terms, isP2P);
	}

	/**
	 * query network ids of sites which are belong to probe
	 */
	@Override
	public List<String> queryNetworkIdsBySiteIdsAndProbeId(List<String> siteIds, String probeId) {
		// Both the site ids and the probe id are required, otherwise null is returned.
		if(!Utils.isEmpty(siteIds) && !Utils.isEmpty(probeId)) {
			return networkPersistence.selectNetworkIdsBySiteIdsAndProbeId(siteIds, probeId);
		}
		return null;
	}

	/**
	 * query all networks belong to probe
	 */
	@Override
	public List<Network> queryByProbeId(String probeId, String ... fields) {
		// Unlike most queries here, a missing probe id gives an empty list rather than null.
		if(Utils.isEmpty(probeId)) {
			return new ArrayList<Network>();
		}
		return networkPersistence.queryByProbeId(probeId, fields);
	}

	/**
	 * modify network
	 */
	@Override
	public void modifyNetwork(String networkId, Map<String, Object> map) {
		// Nothing is written unless there is both an id and at least what Utils.isEmpty accepts as
		// a non-empty change map.
		if(Utils.isEmpty(networkId) || Utils.isEmpty(map)) {
			return ;
		}
		networkPersistence.updateNetwork(networkId, map);
	}

	/**
	 * query networks by network ids
	 */
	@Override
	public List<Network> queryNetworksByNetworkIds(List<String> networkIds, String ... fields) {
		// A missing id list gives an empty list, so callers can iterate without a null check.
		if(Utils.isEmpty(networkIds)) {
			return Lists.newArrayList();
		}
		return networkPersistence.queryNetworksByNetworkIds(networkIds, fields);
	}

	/**
	 * delete networks
	 */
	@Override
	public void deleteNetworkByIds(List<String> networkIds) {
		if(!Utils.isEmpty(networkIds)) {
			networkPersistence.deleteAll(networkIds);
		}
	}

	/**
	 * get network by id
	 */
	@Override
	public Network queryById(String id, List<String> fields) {
		// A missing id returns null without querying.
		if(Utils.isEmpty(id)) {
			return null;
		}
		return networkPersistence.queryById(id, fields);
	}

	/**
	 * remove migration data
	 */
	@Override
	public void removeMigrationData() {
		networkPersistence.removeMigrationData();
	}

	/**
	 * modify probe id for networks
	 */
	@Override
	public void modifyProbeId(List<String> networkIds, String probeId) {
		// Both the network ids and the target probe id are required, otherwise no update happens.
		if(Utils.isEmpty(networkIds) || Utils.isEmpty(probeId)) {
			return ;
		}
		networkPersistence.updateProbeId(networkIds, probeId);
	}

	//endregion

}
