/*
 * Holds one row of a DSCP report, with traffic and percentage kept as strings, through Lombok
 * accessors.
 */
package com.drarano.dview8.common.dto.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DscpRepOutDto {
    //Service Class
    private String dscp;
    //Sets of bytes
    private String traffic;
    //proportion
    private String percentage;

}
