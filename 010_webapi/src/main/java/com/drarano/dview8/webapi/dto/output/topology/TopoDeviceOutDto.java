/*
 * Holds one device's topology output fields, with Lombok generating accessors, equality, toString,
 * and both a no-argument and an all-field constructor.
 */
package com.drarano.dview8.webapi.dto.output.topology;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public
class TopoDeviceOutDto {
    protected String sysObjectId;
    private String id;

    private String status;
    private String macAddr;
    private String siteName;
    private String networkId;
    private String networkName;
    private String probeId;
    private String ipAddr;
    private Integer discoveryStatus;
    private List<String> interfaceIps;
    private String deviceTemId;
    private String description;
    private String probeName;
    /**
     * The no-argument constructor keeps this default, but the all-field constructor replaces it
     * with whatever is passed, even null.
     */
    private String deviceRunType = "0";
    private String moduleType;
    private String sysName;
    /**
     * Devices left uncategorised read as "Other" in both category and type.
     */
    private String deviceCategory = "Other";
    private String deviceType = "Other";
}
