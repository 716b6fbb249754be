/*
 * Carries one device's wireless discovery input: a device id, sets of IP addresses and VLAN ids,
 * and a status; Lombok generates accessors, equality and constructors.
 */
package com.drarano.dview8.webapi.dto.input.deviceDetail;

import java.io.Serializable;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Transient;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class WirelessDiscoveryInDto implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;
    private String deviceId;
    /**
     * Sets collapse duplicate addresses, so repeated IPs count once.
     */
    private Set<String> ips;
    private Set<String> vlanIds;
    private String status;
}
