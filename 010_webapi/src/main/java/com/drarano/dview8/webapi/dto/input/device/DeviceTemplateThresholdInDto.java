/*
 * Lombok-generated bean that groups the target device ids, a category id and name, a list of event
 * conditions, and one MonitorThreshold for each of four severity levels.
 */
package com.drarano.dview8.webapi.dto.input.device;

import com.drarano.dview8.common.model.template.EventCondition;
import com.drarano.dview8.common.model.template.MonitorThreshold;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 
 * Request object for threshold
 * changes (Normal/Information/Warning/Critical) on a device template
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor

public class DeviceTemplateThresholdInDto {

    private List<String> deviceIds;

    private String categoryId;

    private String categoryName;

    /**
     * Event conditions are held as a list, apart from the four per-level threshold fields below.
     */
    private List<EventCondition> eventConditions;

    /**
     * The no-args constructor assigns no defaults, so any threshold that is never set stays null.
     */
    private MonitorThreshold normalThreshold;

    private MonitorThreshold infoThreshold;

    private MonitorThreshold warningThreshold;

    private MonitorThreshold criticalThreshold;

}
