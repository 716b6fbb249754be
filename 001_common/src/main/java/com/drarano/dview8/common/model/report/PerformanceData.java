/*
 * Holds one reading with its time, tied to fan, unit and temperature ids.
 */
package com.drarano.dview8.common.model.report;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PerformanceData {
    private long fanId;
    private long unitId;
    /**
     * Boxed, so it may be null when no reading exists.
     */
    private Double vaule;
    private long time;
    private long temperatureId;
    private long tempUnitId;
}
