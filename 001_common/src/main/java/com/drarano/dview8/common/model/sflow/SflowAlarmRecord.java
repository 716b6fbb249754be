/*
 * Pairs an sFlow alarm date with its alarm count.
 */
package com.drarano.dview8.common.model.sflow;

import lombok.Data;

import java.util.Date;

/**
 * sflow alarm
 *
 */
@Data
public class SflowAlarmRecord {
	private Date alarmDate;
	private Integer alarmCount;
}
