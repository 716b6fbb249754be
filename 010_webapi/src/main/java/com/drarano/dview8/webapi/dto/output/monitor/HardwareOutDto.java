/*
 * Lombok generates the accessors for this type, which pairs a monitoring time window, given as two
 * timestamps, with the monitor results for that window.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import com.drarano.dview8.common.dto.monitor.BaseMonitorOutDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;

/**
 * 设备硬指标对象
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@EqualsAndHashCode
public class HardwareOutDto {

    private Long startTimeTimestamp;//监控开始时间的时间戳
    private Long endTimeTimestamp;//监控结束时间的时间戳
    /**
     * This stays null after the no-args constructor.
     */
    private List<BaseMonitorOutDto> values;

}
