package com.drarano.dview8.webapi.dto.output.system;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description ScheduleRangeAlarmReference
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ScheduleRangeAlarmReference {
    /**
     * 成员
     */
    private String member;
    /**
     * 类型
     */
    private String type;
}
