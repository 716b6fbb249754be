/*
 * Describes a schedule range: a start and end time period, the valid weeks, a detail string, an
 * owner, a shard flag, a time zone, effective and expiration times, and a list of ids.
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
public class ScheduleRangeDto extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    private StartEndTimeDto timePeriod;
    private List<String> validWeeks;
    private String scheduleDetail;
    private String userId;
    private Boolean shard;
    private String timeZone;
    private Date effectiveTime;
    private long effectiveTimestamp;
    /**
     * Expiration exists only as a primitive timestamp, with no Date twin like the one
     * effectiveTime has.
     */
    private long expirationTimestamp;
    private long createTimestamp;
    private long updateTimestamp;
    private List<String> ids;
}
