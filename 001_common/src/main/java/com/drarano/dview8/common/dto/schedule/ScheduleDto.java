/*
 * Describes a schedule: its name, whether it is a single or periodic plan, an on flag, owner,
 * shard flag and time zone, its effective and expiration times, and the tasks it holds by count
 * and ids.
 */
package com.drarano.dview8.common.dto.schedule;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Date;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ScheduleDto extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    private Boolean isSinglePlan;
    private PeriodicPlanDto periodicPlan;
    private Boolean isOpen;
    private String userId;
    private Boolean shard;
    private String timeZone;
    private Date createTime;
    /**
     * Each time is both a Date and a primitive long; an unset timestamp reads 0, while an unset
     * Date is null.
     */
    private long createTimestamp;
    private Date updateTime;
    private long updateTimestamp;
    private Date effectiveTime;
    private long effectiveTimestamp;
    private Date expirationTime;
    private long expirationTimestamp;
    private Integer taskCount;
    private List<String> taskIds;
}
