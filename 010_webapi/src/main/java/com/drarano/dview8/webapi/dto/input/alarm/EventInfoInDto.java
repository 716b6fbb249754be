/*
 * Input naming an alarm and event, flagged as historical or not.
 */
package com.drarano.dview8.webapi.dto.input.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor // 有参
@NoArgsConstructor // 无参
public class EventInfoInDto {

    private String alarmId;

    private String eventId;

    /**
     * Boolean wrapper, so null means unset, not false.
     */
    private Boolean isHistorical;
}
