/*
 * sFlow alarm as handed to callers: alarm and device ids, name, level, category, source and
 * message. Here lastUpdate is a Long value, not text as in SflowAlarmExport.
 */
package com.drarano.dview8.common.dto.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SflowAlarmOutDto {

    private String sflowAlarmId;
    private String sflowAlertName;
    private String deviceId;
    private String level;
    private String category;
    private String source;
    private String message;
    private Long lastUpdate;
}
