/*
 * Report row for one destination, with traffic and percentage already formatted as strings.
 */
package com.drarano.dview8.common.dto.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DestinationRepOutDto {

    private String destination;
    private String traffic;
    private String percentage;
}
