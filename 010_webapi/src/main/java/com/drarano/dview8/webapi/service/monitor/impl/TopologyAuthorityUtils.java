/*
 * Narrows topology access to the ids a user is authorised for. It intersects network id lists,
 * filters topology user mappings by access level, and decides write permission for admin,
 * organization, site or network levels. For a site, it looks up the site's networks through the
 * injected network database service.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.topology.TopoUserMap;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TopologyAuthorityUtils {

	@Autowired
	private NetworkDBService networkDbService;
	
	
	/**
	 * Keeps only the ids present in both lists. It copies readNetworkIds, strips userNetworkIds
	 * from the copy, then removes what is left from readNetworkIds, which is changed in place and
	 * returned. Example: read [a,b,c] and user [b,c,d] leave the copy as [a], so read becomes
	 * [b,c].
	 */
	public List<String> getAuthorityNetworkIds(List<String> readNetworkIds, List<String> userNetworkIds) {
		List<String> readNetworkIdsTemp = Lists.newArrayList();
		readNetworkIdsTemp.addAll(readNetworkIds);
		readNetworkIdsTemp.removeAll(userNetworkIds);
		readNetworkIds.removeAll(readNetworkIdsTemp);
		return readNetworkIds;
	}

	public List<TopoUserMap> getAuthorityTopoMap(List<TopoUserMap> topologyUsers, Integer level, List<String> userOrgSiteIds,
			List<String> userNetworkIds, String orgId) {
		List<TopoUserMap> userMaps = Lists.newArrayList();
		// Levels 1 and 2 see every mapping and get the input list back as is.
		if(level != null && (level == 1 || level == 2)) {
			return topologyUsers;
		}
		
		List<String> userOrgSiteIdsCheck = null;
		// Only level 3 enables the org-site check. For any other level, only the network id check
		// below can add entries.
		if(level != null && level == 3) {
			userOrgSiteIdsCheck = userOrgSiteIds;
		}
		
		for(TopoUserMap topologyUser:topologyUsers) {
			// A site match is skipped when the entry's levelId equals orgId.
			if(!Utils.isEmpty(userOrgSiteIdsCheck) && userOrgSiteIdsCheck.contains(topologyUser.getLevelId()) && !topologyUser.getLevelId().equals(orgId)) {
				userMaps.add(topologyUser);
			}
			if(!Utils.isEmpty(userNetworkIds) && userNetworkIds.contains(topologyUser.getLevelId())) {
				userMaps.add(topologyUser);
			}
			
		}
		
		return userMaps;
	}

	public boolean checkWriteUserTopoAuthority(String level, String levelId, List<String> readAuthorities) {
		if(level == null) {
			return true;
		}
		// Admin and organization levels pass when readAuthorities holds at least one entry.
		if("admin".equalsIgnoreCase(level)||"organization".equalsIgnoreCase(level)) {
			if(!Utils.isEmpty(readAuthorities)) {
				return true;
			}else {
				return false;
			}
		}
		
		if("site".equalsIgnoreCase(level)) {
			// A site passes as soon as one of its network ids appears in readAuthorities.
			List<Network> networks = networkDbService.queryAllBySiteId(levelId);
			if(!Utils.isEmpty(networks)) {
				for(Network network:networks) {
					String networkId = network.getNetworkId();
					if(this.checkUserWriteAuthority(networkId, readAuthorities)) {
						return true;
					}
				}
				return false;
			}
		}
		
		if("network".equalsIgnoreCase(level)) {
			if(this.checkUserWriteAuthority(levelId, readAuthorities)) {
				return true;
			}else {
				return false;
			}
		}
		
		// Level strings not matched above are allowed.
		return true;
	}

	private Boolean checkUserWriteAuthority(String networkId, List<String> writeAuthorities) {
		// Membership uses the elements' equals in a linear scan.
		boolean found = writeAuthorities.indexOf(networkId) >= 0;
		if(found) {
			return Boolean.TRUE;
		}else {
			return Boolean.FALSE;
		}
	}
}
