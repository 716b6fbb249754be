/*
 * Carries a switch's monitoring view as a Lombok data object that adds CPU, memory, hardware,
 * firmware and protocol-status fields to the shared device view fields inherited from
 * BaseDeviceViewOutDto.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality and hash codes also cover the inherited device view fields, because callSuper is true.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class BaseDeviceViewSwitchOutDto extends BaseDeviceViewOutDto {

    private Integer cpu;
    private Integer memory;
    /**
     * The "Not Supported" defaults apply only through the no-argument constructor; the
     * all-arguments constructor overwrites them, so passing null leaves null.
     */
    private String vendor = "Not Supported";
    private String modelName = "Not Supported";
    private String hwVersion = "Not Supported";
    private String fwVersion = "Not Supported";
    private String flash = "Not Supported";
    private String trapStatus = "Not Supported";
    private String dhcpStatus = "Not Supported";
    private String syslogStatus = "Not Supported";
    private String sntpStatus = "Not Supported";
    private String sshStatus = "Not Supported";
    private String spanningTree = "Not Supported";
    private String lldpStatus = "Not Supported";
    private String lacpStatus = "Not Supported";
    private String rmonStatus = "Not Supported";
    private String safeguardEngineStatus = "Not Supported";
    private String serialNumber = "Not Supported";
    private String poeStatus = "Not Supported";
    private String probeId;
    private String probeName = "Not Supported";
    private Integer interfaceNumber;
    private String snmpPrivilege;

}
