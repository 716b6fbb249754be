/*
 * Describes one PoE port of a device: its power limit, time range, priority, class and state, the
 * state to set, an attached schedule range and a date stamp.
 */
package com.drarano.dview8.common.dto.monitor;

import com.drarano.dview8.common.dto.schedule.ScheduleRangeDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PoePortInfoDTO {

    private String deviceId;
    private Integer portIndex;
    private String powerLimit;
    private String timeRange;
    private String priority;
    private String aClass;
    private String state;
    /** 计划任务要设置的状态，无计划时与state一致 */
    private String setState;

    private ScheduleRangeDto scheduleRangeDto;
    private Long specificDatestamp;
}
