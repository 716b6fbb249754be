/*
 * Persists a schedule in DView8_Schedule with an embedded PeriodicPlan, a time zone name with an
 * Integer interval, and effective and expiration dates.
 */
package com.drarano.dview8.common.model.schedule;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_Schedule")
public class Schedule {
	@Id
	private String id;
	private String name;
	private String description;
	private String userId;
	/**
	 * isOpen, isSinglePlan and shard are Boolean wrappers, so each may also be null.
	 */
	private Boolean isOpen;
	private Boolean isSinglePlan;
	private Boolean shard;
	private String timeZone;
	private Integer timeZoneInterval;
	private PeriodicPlan periodicPlan;
	private Date effectiveTime;
	private Date expirationTime;
	private Date createTime;
	private Date updateTime;
}
