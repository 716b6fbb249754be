/*
 * Carries one device interface's status, type, duplex, speeds and utilization for a sampling
 * window, with Lombok generating accessors, equality and both constructors.
 */
package com.drarano.dview8.webapi.dto.output.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes fields in declaration order, so reordering them changes its
 * signature.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PortInfoOutDto {

    private String deviceIp;
    private String index;
    private String status;
    private String interfaceType;
    private Double utilization;
    private Double ifSpeed;
    private String duplexType;
    private Double inSpeed;
    private Double outSpeed;
    private String sampleType;
    private Long startTime;
    private Long endTime;

}
