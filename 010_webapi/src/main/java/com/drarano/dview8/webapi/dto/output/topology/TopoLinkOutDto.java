/*
 * Extends the common topology link element with text metrics, alarm counts, per-end alarm levels
 * and managed flags, and can nest other links of its own type. Lombok's equals and hashCode also
 * compare the inherited fields.
 */
package com.drarano.dview8.webapi.dto.output.topology;

import com.drarano.dview8.common.model.topology.KeyValue;
import com.drarano.dview8.common.model.topology.TopoLinkElement;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Data
public class TopoLinkOutDto extends TopoLinkElement {
    private static final long serialVersionUID = 1L;
    /**
     * These initial values apply only through the no-args constructor. The all-args constructor
     * overwrites every field with its argument, including null.
     */
    private String speed = "0";
    private double speedDouble = 0;
    private String utilization = "0";
    private Boolean isMultiple = false;
    private Integer linkNum = 1;
    private String txRate = "0";
    private String rxRate = "0";
    private String errors = "0";
    private String discard = "0";
    private List<KeyValue> alarmCount;
    /**
     * Null by default, with isMultiple false and linkNum 1. Callers must set them together when
     * grouping links.
     */
    private List<TopoLinkOutDto> multipleLinks = null;

    private String sourceAlarmLevel;
    private String targetAlarmLevel;

    /**
     * These are wrapper Booleans with no initialiser, so they stay null until set, and unboxing
     * them would throw.
     */
    private Boolean sourceManaged;
    private Boolean targetManaged;

}
