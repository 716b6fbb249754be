/*
 * Holds one hardware monitor reading for web API output; Lombok generates accessors, equals,
 * hashCode, toString and constructors.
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
public class HardwareMonitorOutDto {
    /**
     * The all-arguments constructor follows this field order, so reordering fields changes its
     * parameters.
     */
    private String id;
    private long unitId;
    private long numberId;
    private long fanNumber;
    private String description;
    /**
     * These boxed readings may be null, while the long fields default to 0.
     */
    private Long value;
    private Long maxValue;
    private Long minValue;
    private String status;
}
