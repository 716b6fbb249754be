/*
 * Holds one wireless SSID's monitoring values for output, with Lombok-generated accessors and an
 * all-args constructor whose parameters follow the field order.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class WirelessSSIDOutDto {

    private String deviceId;

    private String ssidName;

    private String ssid;

    private String ssidMac;

    private String ssidIp;

    private String channel;

    private String dotOneOneProtocol;

    private String authenticationMode;

    private String status;

    /**
     * Primitive long, so an unset client count reads 0, not null.
     */
    private long client;

}
