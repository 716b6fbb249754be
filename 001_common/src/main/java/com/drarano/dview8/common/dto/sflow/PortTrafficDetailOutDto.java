package com.drarano.dview8.common.dto.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

//Kind Detailed Traffic for Ports
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PortTrafficDetailOutDto {
    //Entry rate
    private Double inTraffic;
    //Departure rate
    private Double outTraffic;
    /**
     * The time this rate pair belongs to, kept as a Long so it may be null.
     */
    private Long time;

}
