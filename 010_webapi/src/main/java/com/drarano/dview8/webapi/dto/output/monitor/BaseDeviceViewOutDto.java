/*
 * Lombok data holder of device fields: ids, network and site, addresses, status, uptime, per-level
 * counts and times, mostly as nullable wrapper types.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BaseDeviceViewOutDto {

    /**
     * Protected, so subclasses can read it directly; because it is a Boolean wrapper, Lombok names
     * its getter getIsOnlyPingReachable.
     */
    protected Boolean isOnlyPingReachable;

    private String id;

    private String networkId;

    private String networkName;

    private Boolean autoManaged;

    private String ipAddr;

    private String macAddr;

    /**
     * The no-args constructor keeps "N/A", but the all-args constructor overwrites it, even with
     * null.
     */
    private String sysName="N/A";

    private String status;

    private String upTime;

    private Long upTimeStamp;

    private String category;

    private Long infoNumber;

    private Long warningNumber;

    private Long criticalNumber;

    private String categoryImage;

    private String siteName;

    private String siteId;

    private String deviceTypeName;

    private Long updateTime;

    private Date lastSeen;

    private Long lastSeenTimestamp;

    private Date discoveredTime;

    private Long discoveredTimestamp;
}
