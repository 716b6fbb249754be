/*
 * Stores a schedule range in DView8_ScheduleRange: valid weeks as a string list, one embedded
 * StartEndTime period, a time zone, and effective and expiration dates.
 */
package com.drarano.dview8.common.model.schedule;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_ScheduleRange")
public class ScheduleRange {
	@Id
	private String id;
	private String name;
	private String description;
	private String userId;
	private Boolean shard;
	private String timeZone;
	private Integer timeZoneInterval;
	private List<String> validWeeks;
	private StartEndTime timePeriod;
	/**
	 * scheduleDetail is a single free string beside the structured fields; nothing here ties it to
	 * them.
	 */
	private String scheduleDetail;
	private Date effectiveTime;
	private Date expirationTime;
	private Date createTime;
	private Date updateTime;
}
