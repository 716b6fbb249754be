/*
 * Describes one device in a group listing, with its identity, addresses, location names and the
 * network ids it belongs to, as a Lombok data holder.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeviceInfoByGroupDto {

    private String id;
    private String status;
    private String sysName;
    private String ipAddr;
    private String macAddr;
    private String networkName;
    private String siteName;
    private String moduleType;
    private String deviceType;
    /**
     * Generated equals and hashCode include this list and compare it element by element.
     */
    private List<String> networkIds;
}
