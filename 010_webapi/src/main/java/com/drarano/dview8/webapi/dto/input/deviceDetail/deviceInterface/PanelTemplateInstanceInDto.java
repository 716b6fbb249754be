/*
 * Lombok value object bundling an interface monitor instance ID, ifIndex, a type string, event
 * conditions and whether monitoring is needed.
 */
package com.drarano.dview8.webapi.dto.input.deviceDetail.deviceInterface;

import com.drarano.dview8.common.model.template.EventCondition;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PanelTemplateInstanceInDto {
    @Transient
    private static final long serialVersionUID = 1L;
    private String interfaceMonitorInstanceId;
    private int ifIndex;
    private String type;
    private List<EventCondition> eventConditions;
    /**
     * Lombok generates isNeedMonitor() and setNeedMonitor() for this primitive flag.
     */
    private boolean isNeedMonitor;
}
