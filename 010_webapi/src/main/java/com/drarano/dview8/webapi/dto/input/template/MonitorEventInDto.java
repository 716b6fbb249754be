/*
 * Lombok input naming the devices and the monitor category for a monitor-event request; deviceIds
 * stays null, not empty, until it is set.
 */
package com.drarano.dview8.webapi.dto.input.template;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <pre>
 *  监控事件
 * </pre>
 */

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MonitorEventInDto extends DViewDto {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    private List<String> deviceIds;

    private String monitorCategory;

}
