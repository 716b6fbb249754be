/*
 * Lombok generates the accessors for one monitor view.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@EqualsAndHashCode
public class MonitorViewsOutDto {

    private String monitorViewId;
    private String monitorViewName;
    /**
     * The no-args constructor keeps these 0 defaults; the all-args constructor may pass null.
     */
    private Integer monitorViewType = 0;
    private Integer monitorViewsNum = 0;
    private String description;
}
