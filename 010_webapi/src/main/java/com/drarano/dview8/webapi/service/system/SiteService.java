/*
 * Declares creating a site for an organisation and listing a network's sites.
 */
package com.drarano.dview8.webapi.service.system;

import com.drarano.dview8.webapi.dto.output.network.SiteOutDto;

import java.util.List;

public interface SiteService {
	
	SiteOutDto addSite(String orgId);
	
	List<SiteOutDto> getOrgSite(String networkId);
}
