/*
 * One monitoring sample: a named value at a point in time together with a max value, each with its
 * own unit string.
 */
package com.drarano.dview8.common.dto.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BaseMonitorOutDto {

    private String name;
    private Long time;
    private Double value;
    private Double valueMax;
    private String unit;
    private String unitMax;
}
