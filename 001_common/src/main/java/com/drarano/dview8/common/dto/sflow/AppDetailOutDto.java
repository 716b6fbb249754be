/*
 * Mutable Lombok data holder for one source/destination pair's addresses, ports, protocol, traffic
 * and start time.
 */
package com.drarano.dview8.common.dto.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class AppDetailOutDto {
    private String sourceIp;
    private String destinationIp;
    private String sourcePort;
    private String destinationPort;
    private String protocol;
    private double traffic;
    /**
     * Boxed Long, so unlike the primitive traffic it can be null.
     */
    private Long startTime;
}
