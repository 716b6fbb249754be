/*
 * Holds a named monitor reading with its time, text value and unit; Lombok generates accessors and
 * constructors.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@ToString
@AllArgsConstructor
@Data
@NoArgsConstructor
public class NewestMonitorOutDto {
    private String name;
    private Long time;
    private String value;
    private String unit;
}
