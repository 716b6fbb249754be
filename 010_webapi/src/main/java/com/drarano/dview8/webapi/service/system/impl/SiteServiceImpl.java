/*
 * Creates a site for the caller's organization and lists an organization's sites that the caller
 * has authority over. Both methods take the current user, organization and site authority from
 * methods inherited from AbstractAuthorityService. Creation is idempotent by name within the
 * organization: a second call with the same name returns the existing site's id instead of
 * inserting a new row.
 */
package com.drarano.dview8.webapi.service.system.impl;

import com.drarano.dview8.common.model.basic.Site;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.network.SiteDBService;
import com.drarano.dview8.webapi.dto.output.network.SiteOutDto;
import com.drarano.dview8.webapi.service.system.SiteService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The type Site service.
 */
@Service
public class SiteServiceImpl extends AbstractAuthorityService implements SiteService {
	@Autowired
	private SystemInfoConfig systemInfoConfig;

	@Autowired
	private SiteDBService siteDBService;

	@Override
	public SiteOutDto addSite(String name) {
		// The visitor-access check runs first, before the name lookup or insert.
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());

		SiteOutDto outDto = new SiteOutDto();
		// The lookup is scoped to the caller's organization, so the same name may exist in other
		// organizations. If it matches, the stored id is reused and createSite is skipped.
		Site site = siteDBService.querySiteByName(this.getOrgId(), name);
		if(site == null) {
			site = new Site();
			site.setId(Utils.getUUID());
			site.setName(name);
			site.setOrgId(this.getOrgId());
			siteDBService.createSite(site);
		}

		outDto.setName(name);
		outDto.setSiteId(site.getId());

		return outDto;
	}

	@Override
	public List<SiteOutDto> getOrgSite(String orgId) {
		List<SiteOutDto> outDto = new ArrayList<>();

		// An empty organization id short-circuits to an empty list without any database query.
		if(Utils.isEmpty(orgId)) {
			return outDto;
		}

		SiteOutDto out = null;
		List<Site> siteList = siteDBService.querySiteByOrgId(orgId);
		List<String> siteAuthority = getUserOrgSiteAuthority();

		// If the organization has no sites or the user holds no site authority, the result is
		// empty.
		if(!Utils.isEmpty(siteList) && !Utils.isEmpty(siteAuthority)) {
			for(Site site : siteList) {
				// This is a membership test. For example, with authority [a, b] and sites a and c,
				// only a is returned.
				if(siteAuthority.lastIndexOf(site.getId()) >= 0) {
					out = new SiteOutDto();
					out.setSiteId(site.getId());
					out.setName(site.getName());

					outDto.add(out);
				}
			}
		}

		return outDto;
	}
}
