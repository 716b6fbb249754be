/*
 * Carries one schedule range to web API output; Lombok generates its accessors, equals, hashCode,
 * toString and both constructors.
 */
package com.drarano.dview8.webapi.dto.output.event;

import com.drarano.dview8.common.model.schedule.StartEndTime;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ScheduleRangeOutDto {
    
    @Id
    private String id;

    private String name;

    private String description;

    private StartEndTime timePeriod;

    private List<String> validWeeks;

    private String timeZone;

    private List<String> taskIds;

    private String scheduleDetail;

    private Date effectiveTime;

    private Date expirationTime;

    private Date createTime;

    private Date updateTime;

    /**
     * Unlike the Date fields, these primitive longs read 0 rather than null when never set.
     */
    private long effectiveTimestamp;

    private long expirationTimestamp;

    private long count;

    private String userId;

    private Boolean shard;

}
