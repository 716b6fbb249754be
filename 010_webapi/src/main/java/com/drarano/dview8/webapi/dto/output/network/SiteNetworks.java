/*
 * Carries a site's id and name together with that site's list of network probes.
 */
package com.drarano.dview8.webapi.dto.output.network;

import java.util.List;

import lombok.Data;

@Data
public class SiteNetworks {
    private String siteId;
    private String siteName;
    private List<NetworkProbe> networks;

    public SiteNetworks() {
    }

    public SiteNetworks(String siteId, String siteName, List<NetworkProbe> networks) {
        this.siteId = siteId;
        this.siteName = siteName;
        // Keeps the caller's list reference, so later changes to that list show through here.
        this.networks = networks;
    }
}
