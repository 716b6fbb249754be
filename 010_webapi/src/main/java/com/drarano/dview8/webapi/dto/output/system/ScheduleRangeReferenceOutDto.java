/*
 * Lombok-generated data holder for a schedule range's id, name, type and business id, plus a list
 * of alarm references.
 */
package com.drarano.dview8.webapi.dto.output.system;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * @Description 调度范围引用对象
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ScheduleRangeReferenceOutDto {
    /**
     * 调度范围ID
     */
    private String id;
    /**
     * 调度范围名称
     */
    private String name;
    /**
     * 调度范围类型
     */
    private String type;
    /**
     * 业务Id
     */
    private String businessId;

    /**
     * Each entry holds a member and type string; the all-args constructor takes this list last,
     * after id, name, type and businessId.
     */
    private List<ScheduleRangeAlarmReference> alarmReferences;
}
