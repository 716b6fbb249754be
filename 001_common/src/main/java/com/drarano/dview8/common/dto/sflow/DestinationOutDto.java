/*
 * Lombok data holder for a destination, its alias and host name, with numeric traffic and percent
 * values.
 */
package com.drarano.dview8.common.dto.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DestinationOutDto {
    private String destination;
    private String ipAlias;
    private String destinationHost;
    private double traffic;
    private double percent;
}
