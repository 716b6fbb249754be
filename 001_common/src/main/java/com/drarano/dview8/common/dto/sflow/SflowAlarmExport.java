/*
 * Flat sFlow alarm row for export, with every column as a string, lastUpdate included. Lombok
 * names the accessor getAlarm_Name, keeping the underscore.
 */
package com.drarano.dview8.common.dto.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SflowAlarmExport {

    private String alarm_Name;
    private String level;
    private String category;
    private String source;
    private String message;
    private String lastUpdate;
}
