/*
 * Carries one interface's status, addressing and traffic figures as a Lombok data object with
 * getters, setters, equals and hashCode. Text fields start as "N/A" and numeric fields start at
 * zero, so an unfilled field still has a value.
 */
package com.drarano.dview8.webapi.dto.output.deviceDetail;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Transient;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceInfoOutDto {
    @Transient
    private static final long serialVersionUID = -2399478209319270994L;

    /**
     * These defaults only hold with the no-args constructor. The all-args constructor replaces
     * every field with the passed value, including null.
     */
    private String adminStatus = "N/A";

    private String operStatus = "N/A";

    private String interfaceName = "N/A";

    private String parentName = "N/A";

    private Integer portIndex = 0;

    private Integer ifIndex = 0;

    private String ipAddress = "N/A";

    private String macAddress = "N/A";

    private String type = "N/A";

    private String description = "N/A";

    /**
     * The bandwidth, traffic, packet-rate and packet-size figures are kept as text, so "N/A" fits
     * in them like any other value.
     */
    private String  interfacebandwidth = "N/A";

    private String  currentTrafficReceive = "N/A";

    private String  currentTrafficTransmit = "N/A";

    private String  packetsPerSecondReceive = "N/A";

    private String  packetsPerSecondTransmit = "N/A";

    private String  averagePackEtSizeReceive = "N/A";

    private String  averagePackEtSizeTransmit = "N/A";

    /**
     * The utilization figures start at 0.0 rather than null, so an unset value reads as zero.
     */
    private Double  percentUtilization = 0.0;

    private Double  currentErrorUtilization = 0.0;

    private Double  currentDiscardUtilization = 0.0;


}
