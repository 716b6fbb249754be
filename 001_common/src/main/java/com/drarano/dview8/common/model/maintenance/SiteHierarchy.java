/*
 * Flat value object with site, network, group, module, profile and device fields, ids and names
 * side by side, not mapped to a collection.
 */
package com.drarano.dview8.common.model.maintenance;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SiteHierarchy {

    private String site;

    private String siteId;

    private String networkId;

    private String networkName;

    private String groupId;

    private String groupName;

    private String moduleName;

    private String profileName;

    private String deviceId;

}
