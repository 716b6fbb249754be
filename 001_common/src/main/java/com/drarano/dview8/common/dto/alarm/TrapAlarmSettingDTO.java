/*
 * Describes an SNMP trap alarm rule for one device: the trap version, generic type and trap OID,
 * whether the OID must match, an event configuration, thresholds for each level and curb schedule
 * ids.
 */
package com.drarano.dview8.common.dto.alarm;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.alarm.EventConfig;
import com.drarano.dview8.common.model.alarm.EventThresholdV2;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class TrapAlarmSettingDTO extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String id;
    private String deviceId;
    private String name;
    private String description;
    private Boolean isOpen;
    private String version;
    private String genericType;
    private String trapOid;
    private Boolean isMatchOid;
    private EventConfig eventConfig;
    /**
     * The per-level thresholds use the same EventThresholdV2 type as SyslogAlarmSettingDTO.
     */
    private EventThresholdV2 infoCond;
    private EventThresholdV2 warningCond;
    private EventThresholdV2 criticalCond;
    private List<String> curbScheduleIds;
}
