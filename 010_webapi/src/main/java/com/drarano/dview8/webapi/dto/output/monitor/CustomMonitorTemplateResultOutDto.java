/*
 * Holds one device's monitor results over a time window as a Lombok data holder.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes fields in declaration order, so reordering them changes its
 * signature for every caller.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CustomMonitorTemplateResultOutDto {

    private String deviceId;
    private long startTimeTimestamp;
    private long endTimeTimestamp;
    private String unit;
    /**
     * Each result is a key-value map, and the keys are not fixed by this type.
     */
    private List<Map<String, Object>> values;
    private String typeDescription;
    private String monitorDescription;
    private Integer monitorInterval;

}
