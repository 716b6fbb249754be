/*
 * Checks that checkUserRelationSiteAndNetworkData deletes nothing when the organization, site and
 * network it reads all link up, even though the only user's organization tree has no children.
 * Every @Autowired field of a real UpgradeDataConversionImpl is replaced by a mock. Four of the
 * mocks are stubbed to return one org, one site under it, one network under that site and one
 * admin user. The private method is then called by reflection, and the site and network removals
 * must not be reached.
 */
package com.drarano.dview8.database.service.system.impl;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.basic.Site;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.network.SiteDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

/** The user/site/network check of the webapi start, with every data service stood in by a mock. */
class UpgradeDataConversionImplTest {

    @Test
    void aSiteAndNetworkNoUserTreeNamesAreKept() {
        UpgradeDataConversionImpl service = new UpgradeDataConversionImpl();
        // Mocks every injected field by reflection, so dependencies not stubbed below answer with
        // Mockito defaults.
        for (Field field : UpgradeDataConversionImpl.class.getDeclaredFields()) {
            if (field.isAnnotationPresent(Autowired.class)) {
                ReflectionTestUtils.setField(service, field.getName(), mock(field.getType()));
            }
        }
        Organization org = new Organization();
        org.setOrgId("org-1");
        Site site = new Site();
        site.setId("site-1");
        // Site and network point up the chain: net-1 to site-1, and site-1 to org-1.
        site.setOrgId("org-1");
        Network network = new Network();
        network.setNetworkId("net-1");
        network.setSiteId("site-1");
        DataAuthorityTree orgTree = new DataAuthorityTree();
        orgTree.setId("org-1");
        // The admin's tree holds only org-1, with an empty child list, so neither site-1 nor net-1
        // appears in it.
        orgTree.setChildren(new ArrayList<>());
        User admin = new User();
        admin.setPrivilege(new ArrayList<>(Collections.singletonList(orgTree)));
        SiteDBService siteDb = (SiteDBService) ReflectionTestUtils.getField(service, "siteDBService");
        NetworkDBService networkDb = (NetworkDBService) ReflectionTestUtils.getField(service, "networkDBService");
        when(((OrganizationDBService) ReflectionTestUtils.getField(service, "organizationDBService")).queryAll()).thenReturn(Collections.singletonList(org));
        when(siteDb.queryAllSite()).thenReturn(Collections.singletonList(site));
        when(networkDb.queryAll()).thenReturn(Collections.singletonList(network));
        when(((UserInfoDBService) ReflectionTestUtils.getField(service, "userInfoService")).queryAll()).thenReturn(Collections.singletonList(admin));

        // The method is private, so it is invoked by name; renaming it makes this call fail at run
        // time.
        ReflectionTestUtils.invokeMethod(service, "checkUserRelationSiteAndNetworkData");
        // Neither removal may run with any argument, an empty list included.
        verify(siteDb, never()).removeSiteByIds(any());
        verify(networkDb, never()).deleteNetworkByIds(any());
    }
}
