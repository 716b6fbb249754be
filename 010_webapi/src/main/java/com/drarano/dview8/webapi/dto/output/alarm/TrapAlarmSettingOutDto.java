/*
 * Carries a trap alarm setting out of the web API as a Lombok data bean, with generated accessors,
 * equals, hashCode, toString, a no-argument constructor and an all-field constructor.
 */
package com.drarano.dview8.webapi.dto.output.alarm;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.alarm.EventConfig;
import com.drarano.dview8.common.model.alarm.EventThresholdV2;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TrapAlarmSettingOutDto extends DViewDto {
    private static final long serialVersionUID = 1L;

    /**
     * The all-field constructor takes these fields in declaration order, so reordering or
     * inserting fields changes its parameter list for every caller.
     */
    private String id;
    private String name;
    private String description;
    private Boolean isOpen;
    private String version;
    private String genericType;
    private String trapOid;
    private Boolean isMatchOid;
    private EventConfig eventConfig;
    private EventThresholdV2 infoCond;
    private EventThresholdV2 warningCond;
    private EventThresholdV2 criticalCond;
    private List<String> curbScheduleIds;
    private List<String> configedLevels;
}
