/*
 * One conversation row naming source, destination, application, protocol and DSCP name, with the
 * traffic as a double that Lombok's all-args constructor takes last.
 */
package com.drarano.dview8.common.dto.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ConvertionOutDto {

    private String source;
    private String destination;
    private String application;
    private String protocol;
    private String dscpName;
    private double traffic;
}
