/*
 * Lombok data holder for a network detail view: names, IP range strings, and boxed Long totals for
 * sites, networks and devices, offline/online/unknown states and info/warning/critcal levels.
 */
package com.drarano.dview8.webapi.dto.output.network;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class OrgSiteNetworkDetailOutDto {
    private String name;

    private String orgName;

    private String siteName;

    private List<String> ipRanges;

    /**
     * Because these counts are boxed, an unset value stays null rather than 0.
     */
    private Long siteCount;

    private Long networkCount;

    private Long deviceCount;

    private Long offlineCount;

    private Long onlineCount;

    private Long unknownCount;

    private Long infoCount;

    private Long warningCount;

    private Long critcalCount;
}
