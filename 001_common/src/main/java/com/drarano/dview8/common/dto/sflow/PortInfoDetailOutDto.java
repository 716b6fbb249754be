/*
 * Carries one device interface's traffic as summary and per-time detail lists, with start and end
 * times held as epoch-style Long values.
 */
package com.drarano.dview8.common.dto.sflow;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Interface details
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PortInfoDetailOutDto {
    //Device IP
    private String deviceIp;
    //Port Location
    private String ifIndex;
    private List<PortTrafficOutDto> portTrafficOutDtos;
    /**
     * Each detail entry pairs in and out rates with its own time value.
     */
    private List<PortTrafficDetailOutDto> portTrafficDetailOutDtos;
    //start time
    private Long startTime;
    //end time
    private Long endTime;

}
