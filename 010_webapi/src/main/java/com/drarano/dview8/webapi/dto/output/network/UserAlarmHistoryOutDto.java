/*
 * Output record of one user-facing alarm: its id, message, device IP, level, timestamps and read
 * state.
 */
package com.drarano.dview8.webapi.dto.output.network;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserAlarmHistoryOutDto {
    private String alarmId;
    private String message;
    private String deviceIp;
    private String level;
    private Long createTime;
    private Long updateTime;
    /**
     * Boxed Boolean, so it stays null when unset, unlike a primitive boolean.
     */
    private Boolean isRead;
}
